package com.dravitor.android.testing;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dravitor.android.R;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.ui.LoginActivity;
import com.dravitor.android.ui.patient.PatientMainActivity;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.google.inject.AbstractModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import retrofit.RetrofitError;
import roboguice.RoboGuice;

import static com.dravitor.android.testing.TestBackend.call;

/**
 * Patient-app tests: sets up a patient and its prescriptions on the back-end stand-in the way
 * the apps do (sign-up, doctor request, the seeded prescriber accepting, buying and writing a
 * script), and signs the patient in on this device.
 */
public final class PatientTestSupport {
    /** Seeded pharmacy "Main Street Pharmacy", Springfield, IL. */
    public static final int MAIN_STREET_PHARMACY = 1;
    private static final String ADDRESS = "{\"street\":\"100 Main St\",\"city\":\"Springfield\",\"state\":\"IL\",\"zip\":\"62701\"}";

    private static String sPrescriberToken;
    private static final Set<String> sLinkedPatients = new HashSet<String>();

    private PatientTestSupport() {
    }

    /** A patient signed up on the back end and signed in: the answer of the patient login. */
    public static JsonObject newPatient(String email) throws IOException {
        return TestBackend.signUp("patient", email, "secret-1",
                "\"first_name\":\"Pat\",\"last_name\":\"Lee\",\"date_of_birth\":\"1980-01-02\",\"address\":" + ADDRESS);
    }

    /** Stores the patient's session as the login screen does, and keeps analytics from sending. */
    public static PreferenceUtil signIn(JsonObject patient) {
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        PreferenceUtil prefs = SignInSupport.preferences();
        prefs.setAuthToken(patient.get("authentication_token").getAsString());
        prefs.setDoctorId(0);
        prefs.setPatientId(patient.get("id").getAsInt());
        return prefs;
    }

    /**
     * The seeded prescriber (Doctor/1) takes the patient on and writes it a script for one drug,
     * sent to pharmacy, or left to the patient's choice when pharmacy is null. Answers the script.
     */
    public static JsonObject writeScript(JsonObject patient, String drug, Integer pharmacy) throws IOException {
        String patientId = patient.get("id").getAsString();
        if (sPrescriberToken == null) {
            sPrescriberToken = call("POST", "/api/prescribers/login", null,
                    "{\"api_prescriber\":{\"email\":\"prescriber@clinic.test\",\"password\":\"prescriber1\"}}")
                    .getAsJsonObject().get("authentication_token").getAsString();
        }
        String[] doctor = {sPrescriberToken, "Doctor/1"};
        if (sLinkedPatients.add(patientId)) {
            call("POST", "/api/doctors/1/doctor_requests", as(patient), "");
            call("POST", "/api/doctor_requests/accept/" + patientId, doctor, "");
        }
        call("POST", "/api/google_receipts", doctor, "{\"google_receipt\":{\"product_id\":\"20_prescriptions\","
                + "\"purchase_token\":\"" + UUID.randomUUID() + "\"}}");
        String script = "{\"prescription\":{\"pharmacy_id\":" + pharmacy + ",\"wait_for_patient_to_choose_pharmacy\":"
                + (pharmacy == null) + ",\"prescribed_medications_attributes\":[{\"name\":\"" + drug + "\",\"dosage\":\"500\","
                + "\"dosage_units\":\"mg\",\"route\":\"by mouth\",\"frequency\":\"twice a day\",\"number_of_pills\":\"20\","
                + "\"notes\":\"with food\"}]}}";
        String body = "--b0undary\r\nContent-Disposition: form-data; name=\"prescription\"\r\n"
                + "Content-Type: application/json\r\n\r\n" + script + "\r\n--b0undary--\r\n";
        return call("POST", "/api/patients/" + patientId + "/prescriptions", doctor, body).getAsJsonObject();
    }

    /** Token and Account header of a patient login answer. */
    public static String[] as(JsonObject patient) {
        return new String[]{patient.get("authentication_token").getAsString(), "Patient/" + patient.get("id").getAsString()};
    }

    /** Makes the screens use this client, e.g. one that answers some calls with {@link #timedOut()}. */
    public static void useNetworkClient(final NetworkClient client) {
        RoboGuice.overrideApplicationInjector(RuntimeEnvironment.getApplication(), new AbstractModule() {
            @Override
            protected void configure() {
                bind(NetworkClient.class).toInstance(client);
            }
        });
    }

    /** What NetworkClient answers when the socket times out. */
    public static <T> Result<T> timedOut() {
        return new Result<T>(RetrofitError.networkError(System.getProperty("dravitor.api.url"), new SocketTimeoutException()));
    }

    /**
     * Starts an activity with its window attached right after onCreate. Robolectric runs the main
     * looper between the lifecycle steps (on a device none runs before the window is there), and a
     * network answer handled then finds its fragment not visible (Fragment.isVisible needs the
     * window) and is dropped.
     */
    public static <T extends Activity> ActivityController<T> launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).create().visible().start().postCreate(null).resume();
    }

    /** The patient's main screen, signed in and opened as the login screen opens it. */
    public static ActivityController<PatientMainActivity> start(JsonObject patient) {
        return start(patient, new Intent());
    }

    /** The same, with the intent's extras too. */
    public static ActivityController<PatientMainActivity> start(JsonObject patient, Intent intent) {
        signIn(patient);
        return launch(PatientMainActivity.class, intent.putExtra(PatientMainActivity.PATIENT_KEY, patient.toString()));
    }

    /** Signs in on the login screen with the password "secret-1" and opens the main screen it starts. */
    public static PatientMainActivity signInFromLogin(String email) throws Exception {
        SignInSupport.setUp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return launch(PatientMainActivity.class, SignInSupport.signIn(login, email, "secret-1")).get();
    }

    /**
     * Robolectric's Geocoder waits for a location service the host lacks and times out. This
     * shadow (a test names it in @Config(shadows)) finds the towns of the stand-in's seeded
     * pharmacies named in the text instead.
     */
    @Implements(Geocoder.class)
    public static class ShadowTownGeocoder {
        private static final String[] TOWNS = {"Springfield", "Chicago"};
        private static final double[][] AT = {{39.78, -89.65}, {41.88, -87.63}};

        @Implementation
        protected List<Address> getFromLocationName(String text, int maxResults) {
            List<Address> found = new ArrayList<Address>();
            for (int i = 0; i < TOWNS.length; i++) {
                if (text.contains(TOWNS[i])) {
                    Address town = new Address(Locale.US);
                    town.setAddressLine(0, TOWNS[i]);
                    town.setLatitude(AT[i][0]);
                    town.setLongitude(AT[i][1]);
                    found.add(town);
                }
            }
            return found;
        }
    }

    /** The screen in the activity's fragment container, once pending transactions ran. */
    public static Fragment shown(FragmentActivity activity) {
        SignInSupport.idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainActivity_fragmentContainer);
    }
}
