package com.dravitor.android.testing;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dravitor.android.R;
import com.dravitor.android.billing.StoreBilling;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.ApiUser;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.network.models.SendPrescription;
import com.dravitor.android.network.models.login.DoctorLogin;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;
import java.util.UUID;

import roboguice.RoboGuice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the prescriber app's patients, favourites, messages and profile tests: accounts on
 * the back-end stand-in, a prescriber signed in as LoginActivity signs in, and waiting for the
 * network tasks' results on the main looper.
 */
public final class PrescriberSocialTestSupport {
    public static final String PASSWORD = "secret-7b";

    private PrescriberSocialTestSupport() {
    }

    /** A call to the stand-in as the given login and account (both may be null); fails unless 2xx. */
    public static JsonObject call(String method, String path, String token, String account, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        if (token != null) {
            c.setRequestProperty("Authorization", "Token token=" + token);
        }
        if (account != null) {
            c.setRequestProperty("Account", account);
        }
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        assertTrue(method + " " + path + " answered " + status, status < 300);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            String body = s.hasNext() ? s.next() : "{}";
            return body.trim().startsWith("{") ? new JsonParser().parse(body).getAsJsonObject() : new JsonObject();
        }
    }

    /** Signs up a prescriber with a clinic of its own; returns the doctor's id. */
    public static int signUpPrescriber(String email, String first, String last) throws IOException {
        return call("POST", "/api/prescribers", null, null, "{\"api_prescriber\":{\"first_name\":\"" + first
                + "\",\"last_name\":\"" + last + "\",\"email\":\"" + email + "\",\"password\":\"" + PASSWORD
                + "\",\"npi\":\"1234567893\",\"phone\":\"2175550100\",\"fax\":\"2175550101\","
                + "\"clinic_attributes\":{\"name\":\"" + last + " Clinic\",\"address\":{\"street\":\"1 Main St\","
                + "\"city\":\"Springfield\",\"state\":\"IL\",\"zip\":\"62701\"}}}}").get("id").getAsInt();
    }

    /**
     * Signs up a patient who asks the given prescriber to accept them; returns the patient's login,
     * with the request's id under "request".
     */
    public static JsonObject patientAsking(int doctorId, String email, String first, String last) throws IOException {
        call("POST", "/api/patients", null, null, "{\"api_patient\":{\"email\":\"" + email + "\",\"password\":\""
                + PASSWORD + "\",\"first_name\":\"" + first + "\",\"last_name\":\"" + last
                + "\",\"date_of_birth\":\"1970-01-02\",\"address\":{\"street\":\"2 Oak St\",\"city\":\"Springfield\","
                + "\"state\":\"IL\",\"zip\":\"62702\"}}}");
        JsonObject patient = call("POST", "/api/patients/login", null, null,
                "{\"api_patient\":{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}}");
        patient.add("request", call("POST", "/api/doctors/" + doctorId + "/doctor_requests", token(patient),
                account("Patient", patient), "{}").get("id"));
        return patient;
    }

    public static String token(JsonObject login) {
        return login.get("authentication_token").getAsString();
    }

    public static String account(String kind, JsonObject login) {
        return kind + "/" + login.get("id").getAsInt();
    }

    /** Signs in as LoginActivity does (token and account stored) and opens the prescriber main screen. */
    public static PrescriberMainActivity signIn(String email) {
        return signIn(email, PASSWORD);
    }

    public static PrescriberMainActivity signIn(String email, String password) {
        Application app = RuntimeEnvironment.getApplication();
        GoogleAnalytics.getInstance(app).setDryRun(true);
        Result<Doctor> login = RoboGuice.getInjector(app).getInstance(NetworkClient.class)
                .doctorLogin(new DoctorLogin(new ApiUser(email, password)));
        assertNull("sign-in failed", login.getError());
        Doctor doctor = login.getModel();
        PreferenceUtil prefs = RoboGuice.getInjector(app).getInstance(PreferenceUtil.class);
        prefs.setAuthToken(doctor.getAuthenticationToken());
        prefs.setDoctorId(doctor.getId());
        prefs.setPatientId(0);
        Intent intent = new Intent(app, PrescriberMainActivity.class);
        intent.putExtra(PrescriberMainActivity.DOCTOR_KEY, GsonUtil.getGson().toJson(doctor));
        PrescriberMainActivity activity = Robolectric.buildActivity(PrescriberMainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Buys a pack through the activity's purchase path, the store answering paid, and waits for the credit. */
    public static void buyPrescriptions(PrescriberMainActivity activity, String sku) throws Exception {
        StoreBilling.setAnswer((store, product) -> new StoreBilling.Purchase(product, "{\"productId\":\"" + product
                + "\",\"purchaseToken\":\"" + UUID.randomUUID() + "\"}", "signature", null, null));
        try {
            activity.purchasePrescriptions(sku);
            waitForToast(activity.getString(R.string.prescriptions_purchased));
        } finally {
            StoreBilling.setAnswer(null);
        }
    }

    /** Sends a one-drug script for the patient with the signed-in prescriber's NetworkClient. */
    public static void sendScript(PrescriberMainActivity activity, int patientId, String drugName) {
        Drug drug = new Drug((Integer) null);
        drug.setName(drugName);
        Prescription prescription = new Prescription((Integer) null);
        prescription.setPrescribedMedicationsAttributes(new ArrayList<>(Collections.singletonList(drug)));
        Result<Prescription> sent = RoboGuice.getInjector(activity).getInstance(NetworkClient.class)
                .postPrescription(new SendPrescription(prescription, String.valueOf(patientId)));
        assertNotNull("script not sent", sent.getModel());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast with the given text. */
    public static void waitForToast(final String text) throws Exception {
        try {
            SignInSupport.waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}

