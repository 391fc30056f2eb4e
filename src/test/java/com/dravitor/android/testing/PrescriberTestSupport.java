package com.dravitor.android.testing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import com.dravitor.android.R;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.network.models.SendPrescription;
import com.dravitor.android.ui.prescriber.script.ScriptSignatureActivity;

import com.dravitor.android.billing.StoreBilling;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Date;

import roboguice.RoboGuice;

import static org.robolectric.Shadows.shadowOf;

/**
 * Prescriber-app test helpers: accounts on the back-end stand-in, the signed-in main screen, paid
 * purchases, and waiting for the app's network tasks.
 */
public final class PrescriberTestSupport {

    private PrescriberTestSupport() {
    }

    /** Calls the stand-in directly (test set-up only) and returns the answer's body. */
    public static String call(String method, String path, String token, String account, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", "application/json");
        if (token != null) {
            c.setRequestProperty("Authorization", "Token token=" + token);
            c.setRequestProperty("Account", account);
        }
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        String body = in == null ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        if (status >= 300) {
            throw new IOException(method + " " + path + " answered " + status + ": " + body);
        }
        return body;
    }

    public static JsonObject callJson(String method, String path, Doctor doctor, String json) throws IOException {
        return new JsonParser().parse(call(method, path, doctor.getAuthenticationToken(), "Doctor/" + doctor.getId(), json)).getAsJsonObject();
    }

    /** Signs a prescriber in and stores the session as LoginActivity does; the Doctor keeps its token. */
    public static Doctor signIn(String email, String password) throws IOException {
        String out = call("POST", "/api/prescribers/login", null, null,
                "{\"api_prescriber\":{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}}");
        Doctor doctor = GsonUtil.getGson().fromJson(out, Doctor.class);
        PreferenceUtil prefs = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PreferenceUtil.class);
        prefs.setAuthToken(doctor.getAuthenticationToken());
        prefs.setDoctorId(doctor.getId());
        prefs.setPatientId(0);
        return doctor;
    }

    /** A new prescriber with a clinic of its own (no prescriptions remaining), signed in. */
    public static Doctor signUp(String tag) throws IOException {
        String email = tag + "." + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        call("POST", "/api/prescribers", null, null, "{\"api_prescriber\":{\"first_name\":\"Pat\",\"last_name\":\"" + tag
                + "\",\"email\":\"" + email + "\",\"password\":\"pw-" + tag + "\",\"npi\":\"1234567890\",\"phone\":\"5550100\","
                + "\"fax\":\"5550101\",\"clinic_attributes\":{\"name\":\"" + tag + " Clinic\",\"address\":{\"street\":\"1 Main St\","
                + "\"city\":\"Springfield\",\"state\":\"IL\",\"zip\":\"62701\"}}}}");
        return signIn(email, "pw-" + tag);
    }

    /** Opens the prescriber main screen as the login screen does, with the doctor as JSON. */
    public static PrescriberMainActivity start(Doctor doctor) {
        Application app = RuntimeEnvironment.getApplication();
        GoogleAnalytics.getInstance(app).setDryRun(true);
        // ButterKnife's click debounce is a static flag that a post re-arms; a test that stopped
        // between the two must not leave the next one's clicks dead.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        Intent intent = new Intent(app, PrescriberMainActivity.class)
                .putExtra(PrescriberMainActivity.DOCTOR_KEY, GsonUtil.getGson().toJson(doctor));
        // Shown before it resumes: each lifecycle step runs the looper, and an answer to a request
        // made in onResume must find its screen on view, as on a device.
        PrescriberMainActivity activity = Robolectric.buildActivity(PrescriberMainActivity.class, intent)
                .create().start().postCreate(null).visible().resume().get();
        idle();
        return activity;
    }

    /** A store answer that pays, each purchase with a receipt of its own. */
    public static StoreBilling.Answer paid() {
        return new StoreBilling.Answer() {
            @Override
            public StoreBilling.Purchase answer(StoreBilling.Store store, String sku) {
                String token = UUID.randomUUID().toString();
                return new StoreBilling.Purchase(sku, "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}",
                        "signature-" + token, "receipt-" + token, "user-1");
            }
        };
    }

    /** Buys a pack through the app with a paid store answer, and waits until the new count shows. */
    public static void buy(final PrescriberMainActivity activity, String sku) throws Exception {
        final int before = remaining(activity.getDoctor());
        StoreBilling.setAnswer(paid());
        try {
            activity.purchasePrescriptions(sku);
            waitUntil(() -> remaining(activity.getDoctor()) > before);
        } finally {
            StoreBilling.setAnswer(null);
        }
    }

    /** The doctor as the back end has it now. */
    public static Doctor doctorNow(Doctor doctor) throws IOException {
        return GsonUtil.getGson().fromJson(callJson("GET", "/api/doctors/" + doctor.getId(), doctor, null), Doctor.class);
    }

    public static int remaining(Doctor doctor) {
        return doctor.getClinic().getSubscription().getPrescriptionsRemaining();
    }

    /**
     * A patient who signed up, asked to be this doctor's patient and was accepted. The given
     * default pharmacy may be null.
     */
    public static Patient linkedPatient(Doctor doctor, String first, String last, Integer pharmacyId) throws IOException {
        String email = first + "." + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        call("POST", "/api/patients", null, null, "{\"api_patient\":{\"email\":\"" + email + "\",\"password\":\"pw\","
                + "\"first_name\":\"" + first + "\",\"last_name\":\"" + last + "\",\"date_of_birth\":\"1970-03-09\","
                + "\"default_pharmacy_id\":" + pharmacyId + ",\"address\":{\"street\":\"9 Elm St\",\"city\":\"Springfield\","
                + "\"state\":\"IL\",\"zip\":\"62702\"}}}");
        JsonObject login = new JsonParser().parse(call("POST", "/api/patients/login", null, null,
                "{\"api_patient\":{\"email\":\"" + email + "\",\"password\":\"pw\"}}")).getAsJsonObject();
        String patientId = login.get("id").getAsString();
        call("POST", "/api/doctors/" + doctor.getId() + "/doctor_requests", login.get("authentication_token").getAsString(),
                "Patient/" + patientId, "{}");
        callJson("POST", "/api/doctor_requests/accept/" + patientId, doctor, "{}");
        return GsonUtil.getGson().fromJson(login, Patient.class);
    }

    /**
     * A prescription this doctor wrote for the patient earlier (set-up through the app's own
     * NetworkClient, with the patient's date of birth as the prescriber typed it).
     */
    public static Prescription prescribe(Patient patient, String drugName, Integer pharmacyId, Date birthDate) {
        Drug drug = new Drug((Integer) null);
        drug.setName(drugName);
        drug.setDosage("10");
        drug.setDosageUnits("mg");
        ArrayList<Drug> drugs = new ArrayList<>();
        drugs.add(drug);
        Prescription prescription = new Prescription(pharmacyId, patient.getFullName(), birthDate, null, null, null, drugs);
        Result<Prescription> result = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(NetworkClient.class)
                .postPrescription(new SendPrescription(prescription, String.valueOf(patient.getId())));
        if (result.getError() != null) {
            throw result.getError();
        }
        return result.getModel();
    }

    /** The patient asks for a refill of that prescription. */
    public static void requestRefill(Patient patient, Prescription prescription) throws IOException {
        call("POST", "/api/prescribed_medications/" + prescription.getId() + "/refills", patient.getAuthenticationToken(),
                "Patient/" + patient.getId(), "{}");
    }

    /** Taps a view the way ButterKnife's click bindings expect (their debounce is re-armed by the looper). */
    public static void click(View view) {
        if (!view.performClick()) {
            throw new AssertionError("not clickable: " + view);
        }
        idle();
    }

    /** Types into a search field, waits for the suggestions and taps the first one. */
    public static void pick(AutoCompleteTextView field, String typed) throws Exception {
        field.setText(typed);
        waitUntil(() -> field.getAdapter().getCount() > 0);
        click(field.getAdapter().getView(0, null, new FrameLayout(field.getContext())));
    }

    /** Opens the signature screen from the script, draws a stroke there and saves it. */
    public static void drawSignature(PrescriberMainActivity activity, int signButtonId) {
        click(activity.findViewById(signButtonId));
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ScriptSignatureActivity signing = Robolectric.buildActivity(ScriptSignatureActivity.class, intent).setup().get();
        long t = SystemClock.uptimeMillis();
        signing.mSignatureView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signing.mSignatureView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 80, 0));
        click(signing.findViewById(R.id.signature_save_button));
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(signing).getResultIntent());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network tasks post their results to it). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            // The clock moves too, for work that other threads' loopers delay (image loading).
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }
}
