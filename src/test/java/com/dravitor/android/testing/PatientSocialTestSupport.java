package com.dravitor.android.testing;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import com.dravitor.android.ui.patient.PatientMainActivity;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Set-up for the patient's messages, doctors and profile tests: accounts on the back-end
 * stand-in made over HTTP, a patient signed in to the app, and waiting for the app's network tasks.
 */
public final class PatientSocialTestSupport {

    /** An account signed up and logged in on the stand-in. */
    public static final class Account {
        public final int id;
        public final String key;
        public final String token;
        public final JsonObject json;

        Account(String kind, JsonObject json) {
            this.json = json;
            this.id = json.get("id").getAsInt();
            this.key = kind + "/" + id;
            this.token = json.get("authentication_token").getAsString();
        }
    }

    private PatientSocialTestSupport() {
    }

    /** A new patient "Pat {last}" whose e-mail is made from last. */
    public static Account signUpPatient(String last) throws IOException {
        return signUp("patients", "api_patient", "Pat", last, "");
    }

    /** A new prescriber "Doc {last}" with a clinic of its own. */
    public static Account signUpPrescriber(String last) throws IOException {
        return signUp("prescribers", "api_prescriber", "Doc", last,
                ",\"clinic_attributes\":{\"name\":\"" + last + " Clinic\"}");
    }

    private static Account signUp(String path, String root, String first, String last, String extra) throws IOException {
        String email = last.toLowerCase() + "@" + path + ".social.test";
        call("POST", "/api/" + path, null, "{\"" + root + "\":{\"first_name\":\"" + first + "\",\"last_name\":\"" + last
                + "\",\"email\":\"" + email + "\",\"password\":\"secret-1\",\"date_of_birth\":\"1980-01-02\"" + extra + "}}");
        JsonObject login = call("POST", "/api/" + path + "/login", null,
                "{\"" + root + "\":{\"email\":\"" + email + "\",\"password\":\"secret-1\"}}").getAsJsonObject();
        return new Account(path.equals("patients") ? "Patient" : "Doctor", login);
    }

    /** The patient asks to be the doctor's patient; with accept the doctor accepts. */
    public static void link(Account patient, Account doctor, boolean accept) throws IOException {
        call("POST", "/api/doctors/" + doctor.id + "/doctor_requests", patient, "{}");
        if (accept) {
            call("POST", "/api/doctor_requests/accept/" + patient.id, doctor, "{}");
        }
    }

    /** One call to the stand-in as the given account (none: no headers); answers its JSON. */
    public static JsonElement call(String method, String path, Account as, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestBackend.url() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept", "application/json");
        if (as != null) {
            connection.setRequestProperty("Authorization", "Token token=" + as.token);
            connection.setRequestProperty("Account", as.key);
        }
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        if (status >= 300) {
            throw new IOException(method + " " + path + " answered " + status);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return new JsonParser().parse(body.toString("UTF-8"));
    }

    /** Stores the patient's sign-in as the login screen does and opens the patient app on it. */
    public static PatientMainActivity launch(Account patient, Intent extras) {
        Application app = RuntimeEnvironment.getApplication();
        GoogleAnalytics.getInstance(app).setDryRun(true);
        PreferenceUtil prefs = RoboGuice.getInjector(app).getInstance(PreferenceUtil.class);
        prefs.setAuthToken(patient.token);
        prefs.setDoctorId(0);
        prefs.setPatientId(patient.id);
        Intent intent = extras != null ? extras : new Intent();
        intent.setClass(app, PatientMainActivity.class);
        intent.putExtra(PatientMainActivity.PATIENT_KEY, patient.json.toString());
        PatientMainActivity activity = Robolectric.buildActivity(PatientMainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Clicks as a user does and lets the click's work and ButterKnife's re-enabling post run. */
    public static void click(View view) {
        if (!view.performClick()) {
            fail("nothing handles a click on " + view);
        }
        idle();
    }

    /** Waits until the screen under this tag is the one showing, and hands it back. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(FragmentActivity activity, final String tag) throws Exception {
        final FragmentManager fragments = activity.getSupportFragmentManager();
        waitUntil(tag + " is shown", () -> fragments.findFragmentByTag(tag) != null && fragments.findFragmentByTag(tag).isVisible());
        return (T) fragments.findFragmentByTag(tag);
    }

    /** An adapter's row count, -1 before the list has one. */
    public static int count(Adapter adapter) {
        return adapter == null ? -1 : adapter.getCount();
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (network tasks post their results there). The
     * clock moves on too, for work that other threads put off (Picasso hands over its images so).
     */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting until " + what);
    }
}
