package com.dravitor.android.testing;

import com.dravitor.android.network.models.Doctor;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.UUID;

import static com.dravitor.android.testing.PrescriberTestSupport.call;

/**
 * Helpers of the prescriber app's patients, favourites, messages, profile and main screen tests,
 * besides PrescriberTestSupport's.
 */
public final class PrescriberSocialTestSupport {

    private PrescriberSocialTestSupport() {
    }

    /**
     * A patient who signed up and asks the doctor to accept them, the request left waiting; the
     * patient's login, with the request's id under "request".
     */
    public static JsonObject patientAsking(Doctor doctor, String first, String last) throws IOException {
        String email = first + "." + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        call("POST", "/api/patients", null, null, "{\"api_patient\":{\"email\":\"" + email + "\",\"password\":\"pw\","
                + "\"first_name\":\"" + first + "\",\"last_name\":\"" + last + "\",\"date_of_birth\":\"1970-01-02\","
                + "\"address\":{\"street\":\"2 Oak St\",\"city\":\"Springfield\",\"state\":\"IL\",\"zip\":\"62702\"}}}");
        JsonObject patient = new JsonParser().parse(call("POST", "/api/patients/login", null, null,
                "{\"api_patient\":{\"email\":\"" + email + "\",\"password\":\"pw\"}}")).getAsJsonObject();
        String request = asPatient(patient, "POST", "/api/doctors/" + doctor.getId() + "/doctor_requests", "{}");
        patient.add("request", new JsonParser().parse(request).getAsJsonObject().get("id"));
        return patient;
    }

    /** A call to the stand-in as that patient, as the patient app makes it. */
    public static String asPatient(JsonObject patient, String method, String path, String json) throws IOException {
        return call(method, path, patient.get("authentication_token").getAsString(), "Patient/" + patient.get("id").getAsInt(), json);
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
