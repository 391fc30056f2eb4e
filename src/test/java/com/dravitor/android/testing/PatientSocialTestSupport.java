package com.dravitor.android.testing;

import android.widget.Adapter;

import com.google.gson.JsonObject;

import java.io.IOException;

import static com.dravitor.android.testing.TestBackend.call;

/**
 * Set-up for the patient's messages, doctors and profile tests: accounts on the back-end
 * stand-in made over HTTP.
 */
public final class PatientSocialTestSupport {

    /** An account signed up and logged in on the stand-in. */
    public static final class Account {
        public final int id;
        /** Token and Account header, for {@link TestBackend#call}. */
        public final String[] as;
        public final JsonObject json;

        Account(String kind, JsonObject json) {
            this.json = json;
            this.id = json.get("id").getAsInt();
            this.as = new String[]{json.get("authentication_token").getAsString(), kind + "/" + id};
        }
    }

    private PatientSocialTestSupport() {
    }

    /** A new patient "Pat {last}" whose e-mail is made from last. */
    public static Account signUpPatient(String last) throws IOException {
        return new Account("Patient", signUp("patient", "Pat", last, ""));
    }

    /** A new prescriber "Doc {last}" with a clinic of its own. */
    public static Account signUpPrescriber(String last) throws IOException {
        return new Account("Doctor", signUp("prescriber", "Doc", last, ",\"clinic_attributes\":{\"name\":\"" + last + " Clinic\"}"));
    }

    private static JsonObject signUp(String kind, String first, String last, String extra) throws IOException {
        return TestBackend.signUp(kind, last.toLowerCase() + "@" + kind + "s.social.test", "secret-1", "\"first_name\":\"" + first
                + "\",\"last_name\":\"" + last + "\",\"date_of_birth\":\"1980-01-02\"" + extra);
    }

    /** The patient asks to be the doctor's patient; with accept the doctor accepts. */
    public static void link(Account patient, Account doctor, boolean accept) throws IOException {
        call("POST", "/api/doctors/" + doctor.id + "/doctor_requests", patient.as, "{}");
        if (accept) {
            call("POST", "/api/doctor_requests/accept/" + patient.id, doctor.as, "{}");
        }
    }

    /** An adapter's row count, -1 before the list has one. */
    public static int count(Adapter adapter) {
        return adapter == null ? -1 : adapter.getCount();
    }
}
