package com.dravitor.android.testing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import com.dravitor.android.R;
import com.dravitor.android.billing.StoreBilling;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.network.models.SendPrescription;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.ui.prescriber.script.ScriptFragment;
import com.dravitor.android.ui.prescriber.script.ScriptSignatureActivity;
import com.dravitor.android.ui.prescriber.web.PrescriberWebViewFragment;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import butterknife.internal.DebouncingOnClickListener;
import roboguice.RoboGuice;

import static com.dravitor.android.testing.SignInSupport.click;
import static com.dravitor.android.testing.SignInSupport.idle;
import static com.dravitor.android.testing.SignInSupport.shown;
import static com.dravitor.android.testing.SignInSupport.waitUntil;
import static com.dravitor.android.testing.TestBackend.call;
import static org.robolectric.Shadows.shadowOf;

/** Prescriber-app test helpers: accounts, the main screen, paid purchases, the script's steps. */
public final class PrescriberTestSupport {

    private PrescriberTestSupport() {
    }

    /** Token and Account header of the doctor, for {@link TestBackend#call}. */
    public static String[] as(Doctor doctor) {
        return new String[]{doctor.getAuthenticationToken(), "Doctor/" + doctor.getId()};
    }

    /** Signs in and stores the session as LoginActivity does; the Doctor keeps its token. */
    public static Doctor signIn(String email, String password) throws IOException {
        Doctor doctor = GsonUtil.getGson().fromJson(call("POST", "/api/prescribers/login", null,
                "{\"api_prescriber\":{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}}"), Doctor.class);
        PreferenceUtil prefs = SignInSupport.preferences();
        prefs.setAuthToken(doctor.getAuthenticationToken());
        prefs.setDoctorId(doctor.getId());
        prefs.setPatientId(0);
        return doctor;
    }

    /** A new prescriber with a clinic of its own (no prescriptions remaining), signed in. */
    public static Doctor signUp(String tag) throws IOException {
        String email = tag + "." + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        call("POST", "/api/prescribers", null, "{\"api_prescriber\":{\"first_name\":\"Pat\",\"last_name\":\"" + tag
                + "\",\"email\":\"" + email + "\",\"password\":\"pw\",\"clinic_attributes\":{\"name\":\"" + tag
                + "\",\"address\":{\"street\":\"1 Main St\",\"city\":\"Springfield\",\"state\":\"IL\",\"zip\":\"62701\"}}}}");
        return signIn(email, "pw");
    }

    /** The doctor as the back end has it now. */
    public static Doctor doctorNow(Doctor doctor) throws IOException {
        return GsonUtil.getGson().fromJson(call("GET", "/api/doctors/" + doctor.getId(), as(doctor), null), Doctor.class);
    }

    /** A patient born 03/09/1970 in Springfield, whose request to be the doctor's was accepted. */
    public static Patient linkedPatient(Doctor doctor, String first, String last, Integer pharmacyId) throws IOException {
        JsonObject patient = patientAsking(doctor, first, last, "\"date_of_birth\":\"1970-03-09\",\"default_pharmacy_id\":" + pharmacyId
                + ",\"address\":{\"street\":\"9 Elm St\",\"city\":\"Springfield\",\"state\":\"IL\",\"zip\":\"62702\"}");
        call("POST", "/api/doctor_requests/accept/" + patient.get("id").getAsInt(), as(doctor), "{}");
        return GsonUtil.getGson().fromJson(patient, Patient.class);
    }

    /**
     * A patient who signed up and asks the doctor to accept them, the request left waiting; the
     * patient's login, with the request's id under "request".
     */
    public static JsonObject patientAsking(Doctor doctor, String first, String last) throws IOException {
        return patientAsking(doctor, first, last, "\"date_of_birth\":\"1970-01-02\","
                + "\"address\":{\"street\":\"2 Oak St\",\"city\":\"Springfield\",\"state\":\"IL\",\"zip\":\"62702\"}");
    }

    private static JsonObject patientAsking(Doctor doctor, String first, String last, String fields) throws IOException {
        String email = first + "." + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        JsonObject patient = TestBackend.signUp("patient", email, "pw",
                "\"first_name\":\"" + first + "\",\"last_name\":\"" + last + "\"," + fields);
        JsonElement request = call("POST", "/api/doctors/" + doctor.getId() + "/doctor_requests", PatientTestSupport.as(patient), "{}");
        patient.add("request", request.getAsJsonObject().get("id"));
        return patient;
    }

    /** Written earlier by the signed-in doctor, with the birth date typed (null: the patient's). */
    public static Prescription prescribe(Patient patient, String drugName, Integer pharmacyId, Date birthDate) {
        Drug drug = new Drug((Integer) null);
        drug.setName(drugName);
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
        call("POST", "/api/prescribed_medications/" + prescription.getId() + "/refills",
                new String[]{patient.getAuthenticationToken(), "Patient/" + patient.getId()}, "{}");
    }

    /** Opens the main screen as the login screen does. */
    public static PrescriberMainActivity start(Doctor doctor) {
        Application app = RuntimeEnvironment.getApplication();
        GoogleAnalytics.getInstance(app).setDryRun(true);
        // ButterKnife's static click debounce, re-armed by a post that a failed test may have lost.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        Intent intent = new Intent(app, PrescriberMainActivity.class)
                .putExtra(PrescriberMainActivity.DOCTOR_KEY, GsonUtil.getGson().toJson(doctor));
        // Shown before it resumes, as on a device: answers to onResume's requests find it on view.
        PrescriberMainActivity activity = Robolectric.buildActivity(PrescriberMainActivity.class, intent)
                .create().start().postCreate(null).visible().resume().get();
        idle();
        return activity;
    }

    /** A store answer that pays, each purchase with a receipt of its own. */
    public static StoreBilling.Answer paid() {
        return (store, sku) -> {
            String token = UUID.randomUUID().toString();
            return new StoreBilling.Purchase(sku, "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}",
                    "signature", "receipt-" + token, "user");
        };
    }

    /** Buys a pack through the app, paid, and waits for the new count. */
    public static void buy(PrescriberMainActivity activity, String sku) throws Exception {
        int before = remaining(activity.getDoctor());
        StoreBilling.setAnswer(paid());
        try {
            activity.purchasePrescriptions(sku);
            waitUntil(() -> remaining(activity.getDoctor()) > before);
        } finally {
            StoreBilling.setAnswer(null);
        }
    }

    public static int remaining(Doctor doctor) {
        return doctor.getClinic().getSubscription().getPrescriptionsRemaining();
    }

    public static ScriptFragment script(PrescriberMainActivity activity) {
        return (ScriptFragment) activity.findFragment(ScriptFragment.TAG);
    }

    /** Picks the patient, types a drug, signs if asked to and sends: the pharmacy dialog. */
    public static Dialog writeFor(PrescriberMainActivity activity, String typed) throws Exception {
        ScriptFragment script = script(activity);
        pick(script.mPatientNameEditText, typed);
        script.mDrugNameEditText.setText("Keflex");
        if (script.signButtonLayout.getVisibility() == View.VISIBLE) {
            drawSignature(activity, R.id.script_sign_button);
        }
        return send(activity);
    }

    public static void writeAndKeep(PrescriberMainActivity activity, String typed) throws Exception {
        keep(writeFor(activity, typed));
    }

    /** Keeps the patient's pharmacy once it has loaded. */
    public static void keep(Dialog dialog) throws Exception {
        waitUntil(() -> dialog.findViewById(R.id.pharmacyDialog_keepButton).isShown());
        click(dialog.findViewById(R.id.pharmacyDialog_keepButton));
    }

    public static Dialog send(PrescriberMainActivity activity) {
        click(activity.findViewById(R.id.script_sendButton));
        return ShadowDialog.getLatestDialog();
    }

    /** The prescription page that opens after a send. */
    public static PrescriberWebViewFragment page(PrescriberMainActivity activity) throws Exception {
        return shown(activity, PrescriberWebViewFragment.TAG);
    }

    /** That page's prescription, as the back end has it. */
    public static JsonObject sent(Doctor doctor, PrescriberMainActivity activity) throws Exception {
        String url = shadowOf(page(activity).mWebView).getLastLoadedUrl();
        return call("GET", url.replaceAll(".*(/api/prescriptions/\\d+)/fax.html", "$1"), as(doctor), null).getAsJsonObject();
    }

    /** Types, waits for the suggestions and taps the first. */
    public static void pick(AutoCompleteTextView field, String typed) throws Exception {
        field.setText(typed);
        waitUntil(() -> field.getAdapter().getCount() > 0);
        click(field.getAdapter().getView(0, null, new FrameLayout(field.getContext())));
    }

    /** Opens the signature screen, draws a stroke and saves it. */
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
}
