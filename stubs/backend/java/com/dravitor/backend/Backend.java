// Stand-in for the product's REST back end: the in-memory state and the routes behind
// NetworkService (accounts, patients, doctors, doctor requests, prescriptions, medications,
// pharmacies, conversations, receipts) and the prescription pages the web views open.
package com.dravitor.backend;

import com.dravitor.backend.BackendServer.Answer;
import com.dravitor.backend.BackendServer.Fail;
import com.dravitor.backend.BackendServer.Part;
import com.dravitor.backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Records are JsonObjects in the shapes the app parses; keys starting with "_" are internal and
 * never sent. Doctor ids start at 1, patient ids at 1001, every other record id at 100001, so no
 * two kinds share an id.
 */
class Backend {
    private static final String[] DRUG_FIELDS = {"name", "medication_name", "medication_id", "generic_name",
            "proprietary_name", "dosage", "dosage_units", "number_taken", "route", "frequency", "number_of_pills",
            "number_of_refills", "notes", "instructions", "dispense_as_written", "substitution_allowed"};
    private static final String[] PATIENT_FIELDS = {"email", "first_name", "middle_name", "last_name", "date_of_birth",
            "ssn", "phone", "allergies", "identification_number", "patient_id", "default_pharmacy_id", "address",
            "badge_count"};
    private static final String[] DOCTOR_FIELDS = {"email", "first_name", "last_name", "phone", "fax", "npi", "dea",
            "prescription_destination", "badge_count"};

    /** One e-mail and password, owning one or more accounts ("Doctor/1", "Patient/1001"). */
    static class Login {
        String email;
        String password;
        String token;
        final List<String> accounts = new ArrayList<>();
    }

    private final List<Login> mLogins = new ArrayList<>();
    private final Map<Integer, JsonObject> mDoctors = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> mPatients = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> mClinics = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> mPharmacies = new LinkedHashMap<>();
    private final List<JsonObject> mMedications = new ArrayList<>();
    private final Map<Integer, JsonObject> mRequests = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> mPrescriptions = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> mDrugs = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> mFavoriteMedications = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> mConversations = new LinkedHashMap<>();
    private final Map<String, List<Integer>> mFavoritePharmacies = new HashMap<>();
    private final Set<String> mReceipts = new HashSet<>();
    /** Password-reset and confirmation requests: recorded, no mail is sent. */
    final List<JsonObject> mMailRequests = new ArrayList<>();
    private final Map<String, Part> mFiles = new HashMap<>();
    private int mNextDoctorId = 1;
    private int mNextPatientId = 1001;
    private int mNextId = 100001;

    Backend(JsonObject seed) {
        for (JsonElement e : array(seed, "medications")) {
            mMedications.add(e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "pharmacies")) {
            JsonObject p = e.getAsJsonObject();
            mPharmacies.put(integer(p, "id"), p);
            mNextId = Math.max(mNextId, integer(p, "id") + 1);
        }
        for (JsonElement e : array(seed, "clinics")) {
            JsonObject c = e.getAsJsonObject();
            mClinics.put(integer(c, "id"), c);
            mNextId = Math.max(mNextId, integer(c, "id") + 1);
        }
        for (JsonElement e : array(seed, "logins")) {
            JsonObject l = e.getAsJsonObject();
            Login login = newLogin(str(l, "email"), str(l, "password"));
            for (JsonElement d : array(l, "doctors")) {
                JsonObject doctor = d.getAsJsonObject();
                doctor.addProperty("email", login.email);
                doctor.add("_clinic_id", doctor.remove("clinic_id"));
                doctor.add("_supervisor_ids", doctor.has("supervisor_ids") ? doctor.remove("supervisor_ids") : new JsonArray());
                mDoctors.put(integer(doctor, "id"), doctor);
                mNextDoctorId = Math.max(mNextDoctorId, integer(doctor, "id") + 1);
                login.accounts.add("Doctor/" + integer(doctor, "id"));
            }
            for (JsonElement p : array(l, "patients")) {
                JsonObject patient = p.getAsJsonObject();
                patient.addProperty("email", login.email);
                mPatients.put(integer(patient, "id"), patient);
                mNextPatientId = Math.max(mNextPatientId, integer(patient, "id") + 1);
                login.accounts.add("Patient/" + integer(patient, "id"));
            }
        }
    }

    // ------------------------------------------------------------------ routing

    Answer handle(Req r) {
        String[] s = r.seg;
        int n = s.length;
        String m = r.method;
        if (n == 2 && s[0].equals("files") && m.equals("GET")) {
            Part file = mFiles.get(s[1]);
            if (file == null) {
                throw notFound();
            }
            return new Answer(200, file.contentType != null ? file.contentType : "application/octet-stream", file.data);
        }
        if (n < 2 || !s[0].equals("api")) {
            throw notFound();
        }
        String res = s[1];
        // Calls made before sign-in.
        if (m.equals("POST") && n == 3 && (res.equals("patients") || res.equals("prescribers"))) {
            boolean doctor = res.equals("prescribers");
            switch (s[2]) {
                case "login":
                    return ok(login(r, doctor));
                case "password":
                    return ok(mailRequest(r, doctor, "password_reset"));
                case "confirmation":
                    return ok(mailRequest(r, doctor, "confirmation"));
                default:
            }
        }
        if (m.equals("POST") && n == 2 && res.equals("patients")) {
            return created(registerPatient(r));
        }
        if (m.equals("POST") && n == 2 && res.equals("prescribers")) {
            return created(registerPrescriber(r));
        }
        if (m.equals("GET") && n == 4 && res.equals("prescriptions") && s[3].equals("fax.html")) {
            return faxPage(r, authenticate(r, true), s[2]);
        }
        if (m.equals("GET") && n == 3 && res.equals("doctors") && s[2].equals("list")) {
            return ok(accountList(authenticate(r, false)));
        }
        Me me = authenticate(r, true);
        JsonElement out = route(r, me, m, s);
        if (out == null) {
            throw notFound();
        }
        return ok(out);
    }

    private JsonElement route(Req r, Me me, String m, String[] s) {
        int n = s.length;
        String res = s[1];
        String id = n > 2 ? s[2] : null;
        String sub = n > 3 ? s[3] : null;
        switch (res) {
            case "patients":
                if (n == 2 && m.equals("GET")) return listPatients(me, r.q("query"));
                if (n == 3 && m.equals("GET")) return patientOut(readablePatient(me, id));
                if (n == 3 && m.equals("PUT")) return updatePatient(me, id, r.jsonObject());
                if (n == 4 && m.equals("POST") && sub.equals("prescriptions")) return writeScript(r, me, id);
                if (n == 4 && m.equals("POST") && (sub.equals("insurance_front") || sub.equals("insurance_back"))) {
                    return uploadInsurance(r, me, id, sub);
                }
                return null;
            case "doctors":
                if (n == 2 && m.equals("GET")) return me.doctor != null ? doctorResponse(me) : acceptedDoctors(me);
                if (n == 3 && m.equals("GET") && id.equals("search")) return searchDoctors(r.q("query"));
                if (n == 3 && m.equals("POST") && id.equals("message_office")) return messageOffice(me, r.jsonObject());
                if (n == 3 && m.equals("GET")) return doctorOut(doctor(id));
                if (n == 3 && m.equals("PUT")) return updateDoctor(me, id, r.jsonObject());
                if (n == 3 && m.equals("DELETE")) return removeAcceptedDoctor(me, id);
                if (n == 4 && m.equals("POST") && sub.equals("signature")) return uploadSignature(r, me, id);
                if (n == 4 && m.equals("POST") && sub.equals("doctor_requests")) return requestDoctor(me, id);
                return null;
            case "doctor_requests":
                if (n == 2 && m.equals("GET")) return r.query.containsKey("pending") ? pendingDoctors(me) : requestingPatients(me);
                if (n == 4 && m.equals("POST") && (id.equals("accept") || id.equals("reject"))) {
                    return answerRequest(me, s[3], id.equals("accept"));
                }
                if (n == 3 && m.equals("DELETE")) return cancelRequest(me, id);
                return null;
            case "prescriptions":
                if (n == 2 && m.equals("GET")) return listPrescriptions(me, r.q("state"), r.q("patient_id"));
                if (n == 3 && m.equals("GET") && id.equals("queue")) return queue(me, r.q("queue"));
                if (n == 3 && m.equals("GET")) return prescriptionOut(readablePrescription(me, id));
                if (n == 3 && m.equals("PUT")) return updatePrescription(me, id, r.jsonObject());
                if (n == 4 && m.equals("PUT") && (sub.equals("approve") || sub.equals("reject"))) {
                    return approve(me, id, sub.equals("approve"));
                }
                if (n == 4 && m.equals("GET") && sub.equals("lineage")) return lineage(me, id);
                return null;
            case "read_prescriptions":
                if (n == 2 && m.equals("POST")) return markRead(me, r.jsonObject());
                return null;
            case "prescribed_medications":
                if (n == 2 && m.equals("GET")) return patientDrugs(me, null);
                if (n == 3 && m.equals("GET") && id.equals("discontinued")) return patientDrugs(me, "discontinued");
                if (n == 3 && m.equals("GET") && id.equals("active")) return activeDrugs(me, r.q("patient_id"));
                if (n == 4 && m.equals("PUT") && sub.equals("discontinue_drug")) return discontinue(me, id);
                if (n == 4 && m.equals("POST") && sub.equals("refills")) return requestRefill(me, id);
                return null;
            case "favorite_medications":
                if (n == 2 && m.equals("GET")) return favoriteMedications(me);
                if (n == 2 && m.equals("POST")) return addFavoriteMedication(me, r.jsonObject());
                if (n == 3 && m.equals("DELETE")) return removeFavoriteMedication(me, id);
                return null;
            case "medications":
                if (n == 2 && m.equals("GET")) return searchMedications(r.q("query"));
                return null;
            case "pharmacies":
                if (n == 2 && m.equals("GET")) return searchPharmacies(r);
                if (n == 2 && m.equals("POST")) return addPharmacy(me, r.jsonObject());
                if (n == 3 && m.equals("GET") && id.equals("favorites")) return favoritePharmacies(me);
                if (n == 3 && m.equals("GET")) return copy(pharmacy(id));
                if (n == 4 && m.equals("POST") && sub.equals("favorite")) return favoritePharmacy(me, id);
                return null;
            case "conversations":
                if (n == 2 && m.equals("GET")) return conversations(me);
                if (n == 2 && m.equals("POST")) return startConversation(me, r.jsonObject());
                if (n == 3 && m.equals("GET")) return conversationOut(conversation(me, id), true);
                if (n == 4 && m.equals("POST") && sub.equals("messages")) return addMessage(me, id, r.jsonObject());
                return null;
            case "google_receipts":
            case "amazon_receipts":
                if (n == 2 && m.equals("POST")) return receipt(me, r.jsonObject(), res.startsWith("google"));
                return null;
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ authentication and accounts

    /** The acting account: exactly one of doctor and patient is set, unless the call needs none. */
    static class Me {
        Login login;
        JsonObject doctor;
        JsonObject patient;
        String key;

        int id() {
            return integer(doctor != null ? doctor : patient, "id");
        }
    }

    private Me authenticate(Req r, boolean needAccount) {
        String auth = r.authorization == null ? "" : r.authorization.trim();
        String token = auth.replaceFirst("^Token\\s+", "").replaceFirst("^token=", "").replace("\"", "").trim();
        Me me = new Me();
        for (Login login : mLogins) {
            if (!token.isEmpty() && token.equals(login.token)) {
                me.login = login;
            }
        }
        if (me.login == null) {
            throw new Fail(401, error("Invalid or missing authentication token"));
        }
        if (r.account == null || r.account.trim().isEmpty()) {
            if (needAccount) {
                throw new Fail(403, error("Missing Account header"));
            }
            return me;
        }
        me.key = r.account.trim();
        if (!me.login.accounts.contains(me.key)) {
            throw new Fail(403, error("Account " + me.key + " does not belong to this token"));
        }
        String[] parts = me.key.split("/");
        if (parts[0].equals("Doctor")) {
            me.doctor = mDoctors.get(Integer.valueOf(parts[1]));
        } else {
            me.patient = mPatients.get(Integer.valueOf(parts[1]));
        }
        return me;
    }

    private JsonObject needDoctor(Me me) {
        if (me.doctor == null) {
            throw new Fail(403, error("Only a prescriber account may do this"));
        }
        return me.doctor;
    }

    private JsonObject needPatient(Me me) {
        if (me.patient == null) {
            throw new Fail(403, error("Only a patient account may do this"));
        }
        return me.patient;
    }

    private Login newLogin(String email, String password) {
        Login login = new Login();
        login.email = email;
        login.password = password;
        login.token = UUID.randomUUID().toString().replace("-", "");
        mLogins.add(login);
        return login;
    }

    private Login loginByEmail(String email) {
        for (Login login : mLogins) {
            if (email != null && login.email.equalsIgnoreCase(email.trim())) {
                return login;
            }
        }
        return null;
    }

    private JsonObject account(Login login, boolean doctor) {
        for (String key : login.accounts) {
            if (key.startsWith(doctor ? "Doctor/" : "Patient/")) {
                Integer id = Integer.valueOf(key.substring(key.indexOf('/') + 1));
                return doctor ? mDoctors.get(id) : mPatients.get(id);
            }
        }
        return null;
    }

    private JsonObject login(Req r, boolean doctor) {
        JsonObject body = r.jsonObject();
        JsonObject user = object(body, doctor ? "api_prescriber" : "api_patient");
        Login login = null;
        if (user != null) {
            Login candidate = loginByEmail(str(user, "email"));
            if (candidate != null && candidate.password.equals(str(user, "password"))) {
                login = candidate;
            }
        } else if (str(body, "authentication_token") != null) {
            for (Login candidate : mLogins) {
                if (candidate.token.equals(str(body, "authentication_token"))) {
                    login = candidate;
                }
            }
        }
        JsonObject account = login == null ? null : account(login, doctor);
        if (account == null) {
            // Not 401: the JDK's HttpURLConnection, which Retrofit uses under Robolectric, drops the
            // body of a 401 answer to a POST (streaming mode), so the app could not show this message.
            throw new Fail(422, error("Invalid email or password"));
        }
        JsonObject out = doctor ? doctorOut(account) : patientOut(account);
        out.addProperty("authentication_token", login.token);
        return out;
    }

    private JsonObject mailRequest(Req r, boolean doctor, String kind) {
        JsonObject user = object(r.jsonObject(), doctor ? "api_prescriber" : "api_patient");
        String email = user == null ? null : str(user, "email");
        Login login = loginByEmail(email);
        if (login == null || account(login, doctor) == null) {
            throw new Fail(404, error("Email not found"));
        }
        JsonObject record = new JsonObject();
        record.addProperty("kind", kind);
        record.addProperty("email", login.email);
        record.addProperty("account", doctor ? "Doctor" : "Patient");
        record.addProperty("created_at", now());
        mMailRequests.add(record);
        return new JsonObject();
    }

    /** Checks a sign-up and answers {"errors":[...]} when it cannot be taken. */
    private void checkSignUp(JsonObject user, String... required) {
        List<String> errors = new ArrayList<>();
        for (String field : required) {
            if (str(user, field) == null) {
                errors.add(humanize(field) + " can't be blank");
            }
        }
        String email = str(user, "email");
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.add("Email is invalid");
        }
        if (email != null && loginByEmail(email) != null) {
            errors.add("Email has already been taken");
        }
        if (!errors.isEmpty()) {
            JsonObject out = new JsonObject();
            out.add("errors", BackendServer.GSON.toJsonTree(errors));
            throw new Fail(422, out);
        }
    }

    private JsonObject registerPatient(Req r) {
        JsonObject user = object(r.jsonObject(), "api_patient");
        if (user == null) {
            throw new Fail(422, error("api_patient is required"));
        }
        checkSignUp(user, "email", "password", "first_name", "last_name");
        JsonObject patient = new JsonObject();
        patient.addProperty("id", mNextPatientId++);
        copyFields(user, patient, PATIENT_FIELDS);
        patient.addProperty("date_of_birth", dateOnly(str(user, "date_of_birth")));
        mPatients.put(integer(patient, "id"), patient);
        newLogin(str(user, "email").trim(), str(user, "password")).accounts.add("Patient/" + integer(patient, "id"));
        return patientOut(patient);
    }

    private JsonObject registerPrescriber(Req r) {
        JsonObject user = object(r.jsonObject(), "api_prescriber");
        if (user == null) {
            throw new Fail(422, error("api_prescriber is required"));
        }
        checkSignUp(user, "email", "password", "first_name", "last_name");
        JsonObject clinicIn = object(user, "clinic_attributes");
        if (clinicIn == null) {
            clinicIn = object(user, "clinic");
        }
        JsonObject clinic = new JsonObject();
        clinic.addProperty("id", mNextId++);
        clinic.addProperty("name", clinicIn != null ? str(clinicIn, "name") : null);
        clinic.add("address", clinicAddress(clinicIn, new JsonObject()));
        JsonObject subscription = new JsonObject();
        subscription.addProperty("id", mNextId++);
        subscription.addProperty("prescriptions_remaining", 0);
        clinic.add("subscription", subscription);
        mClinics.put(integer(clinic, "id"), clinic);

        JsonObject doctor = new JsonObject();
        doctor.addProperty("id", mNextDoctorId++);
        doctor.addProperty("role", "prescriber");
        copyFields(user, doctor, DOCTOR_FIELDS);
        doctor.addProperty("prescription_destination", "fax");
        doctor.addProperty("admin", true);
        doctor.addProperty("_clinic_id", integer(clinic, "id"));
        doctor.add("_supervisor_ids", new JsonArray());
        mDoctors.put(integer(doctor, "id"), doctor);
        newLogin(str(user, "email").trim(), str(user, "password")).accounts.add("Doctor/" + integer(doctor, "id"));
        return doctorOut(doctor);
    }

    private JsonObject accountList(Me me) {
        JsonArray doctors = new JsonArray();
        JsonArray patients = new JsonArray();
        for (String key : me.login.accounts) {
            Integer id = Integer.valueOf(key.substring(key.indexOf('/') + 1));
            if (key.startsWith("Doctor/")) {
                doctors.add(doctorOut(mDoctors.get(id)));
            } else {
                patients.add(patientOut(mPatients.get(id)));
            }
        }
        JsonObject out = new JsonObject();
        out.add("doctors", doctors);
        out.add("patients", patients);
        return out;
    }

    // ------------------------------------------------------------------ patients

    private JsonObject patient(String id) {
        JsonObject p = mPatients.get(parseId(id));
        if (p == null) {
            throw notFound();
        }
        return p;
    }

    /** A patient reads itself; a doctor the patients linked to its clinic or with a prescription from it. */
    private JsonObject readablePatient(Me me, String id) {
        JsonObject p = patient(id);
        boolean ok = me.patient != null ? me.patient == p : clinicPatientIds(me.doctor).contains(integer(p, "id"));
        for (JsonObject rx : mPrescriptions.values()) {
            ok |= me.doctor != null && integer(rx, "patient_id").equals(integer(p, "id"))
                    && sameClinic(mDoctors.get(integerOrNull(rx, "doctor_id")), me.doctor);
        }
        if (!ok) {
            throw notFound();
        }
        return p;
    }

    /** Patients with an accepted link to any doctor of this doctor's clinic. */
    private Set<Integer> clinicPatientIds(JsonObject doctor) {
        Set<Integer> ids = new HashSet<>();
        for (JsonObject request : mRequests.values()) {
            JsonObject d = mDoctors.get(integer(request, "doctor_id"));
            if ("accepted".equals(str(request, "state")) && sameClinic(d, doctor)) {
                ids.add(integer(request, "patient_id"));
            }
        }
        return ids;
    }

    private JsonArray listPatients(Me me, String query) {
        JsonObject doctor = needDoctor(me);
        JsonArray out = new JsonArray();
        for (Integer id : clinicPatientIds(doctor)) {
            JsonObject p = mPatients.get(id);
            if (query == null || fullName(p).toLowerCase().contains(query.toLowerCase())) {
                out.add(patientOut(p));
            }
        }
        return out;
    }

    private JsonObject updatePatient(Me me, String id, JsonObject body) {
        JsonObject p = patient(id);
        if (me.patient != p) {
            throw new Fail(403, error("A patient may only change itself"));
        }
        JsonObject changes = object(body, "patient");
        if (changes == null) {
            throw new Fail(422, error("patient is required"));
        }
        String email = str(changes, "email");
        Login login = loginFor("Patient/" + id);
        if (email != null && login != null && !email.equalsIgnoreCase(login.email)) {
            if (loginByEmail(email) != null) {
                throw new Fail(422, errors("Email has already been taken"));
            }
            login.email = email;
        }
        if (changes.has("default_pharmacy_id") && !changes.get("default_pharmacy_id").isJsonNull()) {
            pharmacy(str(changes, "default_pharmacy_id"));
        }
        copyFields(changes, p, PATIENT_FIELDS);
        if (changes.has("date_of_birth")) {
            p.addProperty("date_of_birth", dateOnly(str(changes, "date_of_birth")));
        }
        return patientOut(p);
    }

    private Login loginFor(String key) {
        for (Login login : mLogins) {
            if (login.accounts.contains(key)) {
                return login;
            }
        }
        return null;
    }

    private JsonObject uploadInsurance(Req r, Me me, String id, String side) {
        JsonObject p = patient(id);
        if (me.patient != p) {
            throw new Fail(403, error("A patient may only change itself"));
        }
        p.addProperty(side + "_url", storeFile(r, side, side + "-" + id));
        return patientOut(p);
    }

    // ------------------------------------------------------------------ doctors

    private JsonObject doctor(String id) {
        JsonObject d = mDoctors.get(parseId(id));
        if (d == null) {
            throw notFound();
        }
        return d;
    }

    private boolean sameClinic(JsonObject a, JsonObject b) {
        return a != null && b != null && integer(a, "_clinic_id").equals(integer(b, "_clinic_id"));
    }

    private JsonObject doctorResponse(Me me) {
        JsonArray doctors = new JsonArray();
        for (JsonObject d : mDoctors.values()) {
            if (sameClinic(d, me.doctor)) {
                doctors.add(doctorOut(d));
            }
        }
        JsonObject out = new JsonObject();
        out.add("doctors", doctors);
        out.add("direct_supervisor_ids", me.doctor.get("_supervisor_ids"));
        return out;
    }

    private JsonArray acceptedDoctors(Me me) {
        JsonArray out = new JsonArray();
        for (JsonObject request : requestsOf(needPatient(me), "accepted")) {
            out.add(doctorOut(mDoctors.get(integer(request, "doctor_id"))));
        }
        return out;
    }

    private JsonArray searchDoctors(String query) {
        JsonArray out = new JsonArray();
        for (JsonObject d : mDoctors.values()) {
            String role = str(d, "role");
            if (("prescriber".equals(role) || "midlevel".equals(role))
                    && (query == null || fullName(d).toLowerCase().contains(query.toLowerCase()))) {
                out.add(doctorOut(d));
            }
        }
        return out;
    }

    private JsonObject updateDoctor(Me me, String id, JsonObject body) {
        JsonObject d = doctor(id);
        if (me.doctor != d) {
            throw new Fail(403, error("A prescriber may only change itself"));
        }
        JsonObject changes = object(body, "doctor");
        if (changes == null) {
            throw new Fail(422, error("doctor is required"));
        }
        String email = str(changes, "email");
        Login login = loginFor("Doctor/" + id);
        if (email != null && login != null && !email.equalsIgnoreCase(login.email)) {
            if (loginByEmail(email) != null) {
                throw new Fail(422, errors("Email has already been taken"));
            }
            login.email = email;
        }
        copyFields(changes, d, DOCTOR_FIELDS);
        // The clinic's name and address may change; its subscription only through receipts.
        JsonObject clinicIn = object(changes, "clinic_attributes") != null ? object(changes, "clinic_attributes") : object(changes, "clinic");
        if (clinicIn != null) {
            JsonObject clinic = mClinics.get(integer(d, "_clinic_id"));
            if (str(clinicIn, "name") != null) {
                clinic.addProperty("name", str(clinicIn, "name"));
            }
            clinic.add("address", clinicAddress(clinicIn, object(clinic, "address")));
        }
        return doctorOut(d);
    }

    private static JsonObject clinicAddress(JsonObject clinicIn, JsonObject current) {
        JsonObject address = clinicIn == null ? null : object(clinicIn, "address_attributes");
        if (address == null && clinicIn != null) {
            address = object(clinicIn, "address");
        }
        return address != null ? address : current;
    }

    private JsonObject uploadSignature(Req r, Me me, String id) {
        JsonObject d = doctor(id);
        if (me.doctor != d) {
            throw new Fail(403, error("A prescriber may only change itself"));
        }
        d.addProperty("signature_url", storeFile(r, "signature", "signature-" + id));
        return doctorOut(d);
    }

    // ------------------------------------------------------------------ doctor requests

    private List<JsonObject> requestsOf(JsonObject patient, String state) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject request : mRequests.values()) {
            if (integer(request, "patient_id").equals(integer(patient, "id")) && state.equals(str(request, "state"))) {
                out.add(request);
            }
        }
        return out;
    }

    private JsonObject link(int doctorId, int patientId, String... states) {
        for (JsonObject request : mRequests.values()) {
            if (integer(request, "doctor_id") == doctorId && integer(request, "patient_id") == patientId
                    && Arrays.asList(states).contains(str(request, "state"))) {
                return request;
            }
        }
        return null;
    }

    private JsonObject newLink(int doctorId, int patientId, String state) {
        JsonObject request = new JsonObject();
        request.addProperty("id", mNextId++);
        request.addProperty("doctor_id", doctorId);
        request.addProperty("patient_id", patientId);
        request.addProperty("state", state);
        request.addProperty("created_at", now());
        mRequests.put(integer(request, "id"), request);
        return request;
    }

    private JsonObject requestDoctor(Me me, String doctorId) {
        JsonObject patient = needPatient(me);
        JsonObject d = doctor(doctorId);
        JsonObject request = link(integer(d, "id"), integer(patient, "id"), "pending", "accepted");
        if (request == null) {
            request = newLink(integer(d, "id"), integer(patient, "id"), "pending");
        }
        return copy(request);
    }

    private JsonObject pendingDoctors(Me me) {
        JsonArray list = new JsonArray();
        for (JsonObject request : requestsOf(needPatient(me), "pending")) {
            JsonObject item = new JsonObject();
            item.addProperty("id", str(request, "id"));
            item.addProperty("state", "pending");
            item.add("doctor", doctorOut(mDoctors.get(integer(request, "doctor_id"))));
            list.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("doctor_requests", list);
        return out;
    }

    private JsonArray requestingPatients(Me me) {
        JsonObject doctor = needDoctor(me);
        JsonArray out = new JsonArray();
        for (JsonObject request : mRequests.values()) {
            if (integer(request, "doctor_id").equals(integer(doctor, "id")) && "pending".equals(str(request, "state"))) {
                out.add(patientOut(mPatients.get(integer(request, "patient_id"))));
            }
        }
        return out;
    }

    /** {id} is the requesting patient's id, or the request's own id. */
    private JsonObject answerRequest(Me me, String id, boolean accept) {
        JsonObject doctor = needDoctor(me);
        Integer key = parseId(id);
        JsonObject request = link(integer(doctor, "id"), key, "pending");
        if (request == null && mRequests.containsKey(key) && integer(mRequests.get(key), "doctor_id").equals(integer(doctor, "id"))
                && "pending".equals(str(mRequests.get(key), "state"))) {
            request = mRequests.get(key);
        }
        if (request == null) {
            throw new Fail(404, error("No pending request"));
        }
        request.addProperty("state", accept ? "accepted" : "rejected");
        return copy(request);
    }

    /** {id} is the request's own id. */
    private JsonObject cancelRequest(Me me, String id) {
        JsonObject patient = needPatient(me);
        JsonObject request = mRequests.get(parseId(id));
        if (request == null || !integer(request, "patient_id").equals(integer(patient, "id"))
                || !"pending".equals(str(request, "state"))) {
            throw new Fail(404, error("No pending request"));
        }
        request.addProperty("state", "canceled");
        return copy(request);
    }

    private JsonObject removeAcceptedDoctor(Me me, String doctorId) {
        JsonObject patient = needPatient(me);
        JsonObject request = link(parseId(doctorId), integer(patient, "id"), "accepted");
        if (request == null) {
            throw new Fail(404, error("This prescriber is not linked to you"));
        }
        request.addProperty("state", "removed");
        return copy(request);
    }

    // ------------------------------------------------------------------ prescriptions

    private JsonObject writeScript(Req r, Me me, String patientId) {
        JsonObject doctor = needDoctor(me);
        Map<String, Part> parts = r.parts();
        JsonObject in = null;
        if (parts.containsKey("prescription")) {
            JsonElement e = new JsonParser().parse(new String(parts.get("prescription").data, BackendServer.UTF8));
            in = e.isJsonObject() ? e.getAsJsonObject() : null;
        }
        if (in != null && object(in, "prescription") != null) {
            in = object(in, "prescription");
        }
        if (in == null) {
            throw new Fail(422, error("The prescription part is missing"));
        }
        JsonArray drugsIn = array(in, "prescribed_medications_attributes");
        if (drugsIn.size() == 0) {
            drugsIn = array(in, "prescribed_medications");
        }
        if (drugsIn.size() == 0) {
            throw new Fail(422, error("A prescription needs a medication"));
        }
        String role = str(doctor, "role");
        boolean scribe = "scribe".equals(role);
        boolean midlevel = "midlevel".equals(role);
        Integer supervisorId = null;
        if (scribe || midlevel) {
            JsonArray supervisors = doctor.getAsJsonArray("_supervisor_ids");
            supervisorId = integerOrNull(in, "supervising_prescriber_id");
            if (supervisorId == null && supervisors.size() > 0) {
                supervisorId = supervisors.get(0).getAsInt();
            }
            if (supervisorId == null || !hasId(supervisors, supervisorId)) {
                throw new Fail(422, error("A supervising prescriber is required"));
            }
        }
        Integer pharmacyId = integerOrNull(in, "pharmacy_id");
        JsonObject pharmacy = pharmacyId == null ? null : pharmacy("" + pharmacyId);
        JsonObject modified = null;
        Integer modifiedId = integerOrNull(in, "modified_prescription_id");
        if (modifiedId != null) {
            modified = mPrescriptions.get(modifiedId);
            if (modified == null || !addressedTo(modified, doctor)) {
                throw new Fail(422, error("The prescription to change is not waiting for you"));
            }
        }
        JsonObject patient = "0".equals(patientId) ? null : readablePatient(me, patientId);
        if (patient == null && str(in, "patient_name") == null) {
            throw new Fail(422, error("patient_name is required"));
        }
        String state = scribe ? "created" : "approved";
        if (!scribe) {
            takeOne(doctor);
        }
        if (patient == null) {
            patient = handTypedPatient(in, doctor);
        }

        JsonObject p = new JsonObject();
        int id = mNextId++;
        p.addProperty("id", id);
        p.addProperty("state", state);
        p.addProperty("patient_id", integer(patient, "id"));
        p.addProperty("patient_name", str(in, "patient_name") != null ? str(in, "patient_name") : fullName(patient));
        p.addProperty("patient_date_of_birth", dobTimestamp(str(in, "patient_date_of_birth") != null
                ? dateOnly(str(in, "patient_date_of_birth")) : str(patient, "date_of_birth")));
        p.addProperty("patient_address", str(in, "patient_address") != null ? str(in, "patient_address")
                : addressLine(object(patient, "address")));
        p.addProperty("patient_phone", str(patient, "phone"));
        p.addProperty("doctor_id", "" + integer(doctor, "id"));
        p.addProperty("doctor_name", fullName(doctor));
        JsonObject clinic = mClinics.get(integer(doctor, "_clinic_id"));
        p.addProperty("doctor_address", str(in, "doctor_address") != null ? str(in, "doctor_address")
                : addressLine(object(clinic, "address")));
        p.addProperty("doctor_phone", str(doctor, "phone"));
        p.addProperty("doctor_fax", str(doctor, "fax"));
        p.addProperty("pharmacy_id", pharmacyId);
        p.addProperty("pharmacy_address", pharmacy == null ? null : addressLine(object(pharmacy, "address")));
        p.addProperty("created_at", now());
        if (!scribe) {
            p.addProperty("prescribed_at", now());
        }
        p.addProperty("supervising_prescriber_id", supervisorId == null ? null : "" + supervisorId);
        p.addProperty("preparer_id", integer(doctor, "id"));
        p.addProperty("preparer_name", fullName(doctor));
        boolean wait = bool(in, "wait_for_patient_to_choose_pharmacy");
        p.addProperty("wait_for_patient_to_choose_pharmacy", wait);
        p.addProperty("what_do", str(in, "what_do"));
        // A change prescription copies this field, not id, into the script that replaces it.
        p.addProperty("modified_prescription_id", scribe ? "" + id : modifiedId == null ? null : "" + modifiedId);
        Part signature = parts.get("signature");
        if (signature != null && signature.data.length > 0) {
            p.addProperty("signature_url", saveFile(r, signature, "prescription-signature-" + id));
        }
        if (midlevel) {
            p.addProperty("_oversight", true);
            p.addProperty("_read", false);
        }
        int prescriberId = scribe ? supervisorId : integer(doctor, "id");
        JsonArray drugIds = new JsonArray();
        for (JsonElement e : drugsIn) {
            JsonObject drugIn = e.getAsJsonObject();
            JsonObject drug = new JsonObject();
            drug.addProperty("id", mNextId++);
            copyFields(drugIn, drug, DRUG_FIELDS);
            if (str(drug, "name") == null) {
                drug.addProperty("name", str(drug, "medication_name"));
            }
            if (str(drug, "medication_name") == null) {
                drug.addProperty("medication_name", str(drug, "name"));
            }
            drug.addProperty("prescription_id", id);
            drug.addProperty("patient_id", integer(patient, "id"));
            drug.addProperty("pharmacy_id", pharmacyId);
            drug.addProperty("prescription_state", state);
            drug.addProperty("wait_for_patient_to_choose_pharmacy", wait);
            drug.addProperty("created_at", now());
            drug.addProperty("_prescriber_id", prescriberId);
            drug.addProperty("_sent", !scribe);
            mDrugs.put(integer(drug, "id"), drug);
            drugIds.add(new JsonPrimitive(integer(drug, "id")));
        }
        p.add("_drug_ids", drugIds);
        mPrescriptions.put(id, p);
        if (modified != null) {
            modified.addProperty("state", "modified");
            setDrugStates(modified, "modified");
            JsonObject root = mPrescriptions.get(integer(modified, "_root"));
            p.addProperty("_root", integer(root, "id"));
            history(root, scribe ? "modified" : "approved_modified", p);
        } else {
            p.addProperty("_root", id);
            p.add("_history", new JsonArray());
            history(p, "original", p);
        }
        return prescriptionOut(p);
    }

    /** A patient typed by hand (path id "0"): found by name and birth date, or created and linked. */
    private JsonObject handTypedPatient(JsonObject in, JsonObject doctor) {
        String name = str(in, "patient_name");
        String dob = str(in, "patient_date_of_birth") == null ? null : dateOnly(str(in, "patient_date_of_birth"));
        for (JsonObject p : mPatients.values()) {
            if (fullName(p).replaceAll("\\s+", " ").trim().equalsIgnoreCase(name.replaceAll("\\s+", " ").trim())
                    && (dob == null || dob.equals(str(p, "date_of_birth")))) {
                if (link(integer(doctor, "id"), integer(p, "id"), "accepted") == null && !clinicPatientIds(doctor).contains(integer(p, "id"))) {
                    newLink(integer(doctor, "id"), integer(p, "id"), "accepted");
                }
                return p;
            }
        }
        String[] words = name.trim().split("\\s+");
        JsonObject p = new JsonObject();
        p.addProperty("id", mNextPatientId++);
        p.addProperty("first_name", words[0]);
        p.addProperty("middle_name", words.length > 2 ? String.join(" ", Arrays.copyOfRange(words, 1, words.length - 1)) : "");
        p.addProperty("last_name", words.length > 1 ? words[words.length - 1] : "");
        p.addProperty("date_of_birth", dob);
        if (str(in, "patient_address") != null) {
            JsonObject address = new JsonObject();
            address.addProperty("street", str(in, "patient_address"));
            p.add("address", address);
        }
        mPatients.put(integer(p, "id"), p);
        newLink(integer(doctor, "id"), integer(p, "id"), "accepted");
        return p;
    }

    /** Takes one from the clinic's prescriptions_remaining, refusing at 0. */
    private void takeOne(JsonObject doctor) {
        JsonObject subscription = object(mClinics.get(integer(doctor, "_clinic_id")), "subscription");
        int remaining = integer(subscription, "prescriptions_remaining");
        if (remaining <= 0) {
            throw new Fail(422, error("No prescriptions remaining: buy more to send this prescription"));
        }
        subscription.addProperty("prescriptions_remaining", remaining - 1);
    }

    /** A created script waits for its supervisor; a refill request for its prescriber or their staff. */
    private boolean addressedTo(JsonObject p, JsonObject doctor) {
        String state = str(p, "state");
        if ("created".equals(state)) {
            return ("" + integer(doctor, "id")).equals(str(p, "supervising_prescriber_id"));
        }
        if ("requested".equals(state)) {
            Integer to = integerOrNull(p, "doctor_id");
            return to != null && (to.equals(integer(doctor, "id")) || hasId(doctor.getAsJsonArray("_supervisor_ids"), to));
        }
        return false;
    }

    private void setDrugStates(JsonObject p, String state) {
        for (JsonElement e : p.getAsJsonArray("_drug_ids")) {
            mDrugs.get(e.getAsInt()).addProperty("prescription_state", state);
        }
    }

    private void history(JsonObject root, String action, JsonObject p) {
        JsonObject item = new JsonObject();
        item.addProperty("action", action);
        item.addProperty("time", now());
        item.addProperty("fax", "/api/prescriptions/" + integer(p, "id") + "/fax");
        root.getAsJsonArray("_history").add(item);
    }

    private JsonObject prescription(String id) {
        JsonObject p = mPrescriptions.get(parseId(id));
        if (p == null) {
            throw notFound();
        }
        return p;
    }

    /** Its patient, or a doctor of the clinic that wrote it or that it is addressed to. */
    private JsonObject readablePrescription(Me me, String id) {
        JsonObject p = prescription(id);
        boolean ok;
        if (me.patient != null) {
            ok = integer(p, "patient_id").equals(integer(me.patient, "id"));
        } else {
            ok = sameClinic(mDoctors.get(integerOrNull(p, "doctor_id")), me.doctor) || addressedTo(p, me.doctor)
                    || ("" + integer(me.doctor, "id")).equals(str(p, "supervising_prescriber_id"));
        }
        if (!ok) {
            throw notFound();
        }
        return p;
    }

    private JsonArray listPrescriptions(Me me, String state, String patientId) {
        JsonObject doctor = needDoctor(me);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : mPrescriptions.values()) {
            boolean mine;
            if ("requested".equals(state)) {
                mine = addressedTo(p, doctor);
            } else {
                mine = ("" + integer(doctor, "id")).equals(str(p, "doctor_id"));
            }
            if (mine && (state == null || state.equals(str(p, "state")))
                    && (patientId == null || ("" + integer(p, "patient_id")).equals(patientId))) {
                list.add(p);
            }
        }
        return prescriptionsOut(list);
    }

    private JsonArray queue(Me me, String queue) {
        JsonObject doctor = needDoctor(me);
        String myId = "" + integer(doctor, "id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : mPrescriptions.values()) {
            boolean mine = myId.equals(str(p, "supervising_prescriber_id"));
            if ("approval".equals(queue) && mine && "created".equals(str(p, "state"))) {
                list.add(p);
            } else if ("oversight".equals(queue) && mine && bool(p, "_oversight") && !bool(p, "_read")) {
                list.add(p);
            }
        }
        if (!"approval".equals(queue) && !"oversight".equals(queue)) {
            throw new Fail(422, error("queue must be approval or oversight"));
        }
        return prescriptionsOut(list);
    }

    /** Approves or rejects a created script or a refill request; answers a JSON string. */
    private JsonElement approve(Me me, String id, boolean approve) {
        JsonObject doctor = needDoctor(me);
        JsonObject p = prescription(id);
        boolean refill = "requested".equals(str(p, "state"));
        if (!addressedTo(p, doctor) || (refill && !("" + integer(doctor, "id")).equals(str(p, "doctor_id")))) {
            throw new Fail(422, error("This prescription is not waiting for your answer"));
        }
        String state = approve ? "approved" : "rejected";
        if (approve) {
            takeOne(mDoctors.get(refill ? integer(doctor, "id") : integerOrNull(p, "doctor_id")));
            p.addProperty("prescribed_at", now());
        }
        p.addProperty("state", state);
        for (JsonElement e : p.getAsJsonArray("_drug_ids")) {
            JsonObject drug = mDrugs.get(e.getAsInt());
            drug.addProperty("prescription_state", state);
            if (approve) {
                drug.addProperty("_sent", true);
                drug.addProperty("wait_for_patient_to_choose_pharmacy",
                        !refill && bool(p, "wait_for_patient_to_choose_pharmacy"));
            }
        }
        history(mPrescriptions.get(integer(p, "_root")), state, p);
        return new JsonPrimitive(state);
    }

    /** The patient picks the pharmacy of a waiting prescription; its doctor may change it too. */
    private JsonObject updatePrescription(Me me, String id, JsonObject body) {
        JsonObject p = readablePrescription(me, id);
        JsonObject changes = object(body, "prescription");
        if (changes == null) {
            throw new Fail(422, error("prescription is required"));
        }
        Integer pharmacyId = integerOrNull(changes, "pharmacy_id");
        if (pharmacyId != null) {
            JsonObject pharmacy = pharmacy("" + pharmacyId);
            p.addProperty("pharmacy_id", pharmacyId);
            p.addProperty("pharmacy_address", addressLine(object(pharmacy, "address")));
            p.addProperty("wait_for_patient_to_choose_pharmacy", false);
            for (JsonElement e : p.getAsJsonArray("_drug_ids")) {
                JsonObject drug = mDrugs.get(e.getAsInt());
                drug.addProperty("pharmacy_id", pharmacyId);
                drug.addProperty("wait_for_patient_to_choose_pharmacy", false);
            }
        } else if (changes.has("wait_for_patient_to_choose_pharmacy")) {
            p.addProperty("wait_for_patient_to_choose_pharmacy", bool(changes, "wait_for_patient_to_choose_pharmacy"));
        }
        return prescriptionOut(p);
    }

    private JsonObject lineage(Me me, String id) {
        JsonObject p = mDrugs.containsKey(parseId(id))
                ? readablePrescription(me, str(mDrugs.get(parseId(id)), "prescription_id"))
                : readablePrescription(me, id);
        JsonObject root = mPrescriptions.get(integer(p, "_root"));
        JsonObject out = new JsonObject();
        out.addProperty("refill_id", integer(p, "id"));
        JsonArray drugs = p.getAsJsonArray("_drug_ids");
        out.addProperty("medication", str(mDrugs.get(drugs.get(0).getAsInt()), "name"));
        out.add("timeline", deep(root.getAsJsonArray("_history")));
        return out;
    }

    private JsonObject markRead(Me me, JsonObject body) {
        JsonObject doctor = needDoctor(me);
        JsonObject p = prescription(str(body, "prescription_id"));
        if (!bool(p, "_oversight") || !("" + integer(doctor, "id")).equals(str(p, "supervising_prescriber_id"))) {
            throw new Fail(422, error("This prescription is not in your oversight queue"));
        }
        p.addProperty("_read", true);
        JsonObject out = new JsonObject();
        out.addProperty("prescription_id", integer(p, "id"));
        out.addProperty("read", true);
        return out;
    }

    private Answer faxPage(Req r, Me me, String id) {
        JsonObject p = readablePrescription(me, id);
        JsonObject pharmacy = integerOrNull(p, "pharmacy_id") == null ? null : mPharmacies.get(integer(p, "pharmacy_id"));
        JsonObject doctor = mDoctors.get(integerOrNull(p, "doctor_id"));
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Prescription ")
                .append(integer(p, "id")).append("</title></head><body>");
        h.append("<h1>Prescription ").append(integer(p, "id")).append("</h1>");
        h.append("<p>State: ").append(html(str(p, "state"))).append("<br>Written: ").append(html(str(p, "created_at"))).append("</p>");
        h.append("<h2>Prescriber</h2><p>").append(html(str(p, "doctor_name"))).append("<br>")
                .append(html(str(p, "doctor_address"))).append("<br>Phone: ").append(html(str(p, "doctor_phone")))
                .append("<br>Fax: ").append(html(str(p, "doctor_fax")));
        if (doctor != null) {
            h.append("<br>NPI: ").append(html(str(doctor, "npi"))).append("<br>DEA: ").append(html(str(doctor, "dea")));
        }
        h.append("</p><h2>Patient</h2><p>").append(html(str(p, "patient_name"))).append("<br>Date of birth: ")
                .append(html(dateOnly(str(p, "patient_date_of_birth")))).append("<br>").append(html(str(p, "patient_address"))).append("</p>");
        h.append("<h2>Pharmacy</h2><p>");
        if (pharmacy != null) {
            h.append(html(str(pharmacy, "name"))).append("<br>").append(html(addressLine(object(pharmacy, "address"))))
                    .append("<br>Phone: ").append(html(str(pharmacy, "phone"))).append("<br>Fax: ").append(html(str(pharmacy, "fax")));
        } else {
            h.append(bool(p, "wait_for_patient_to_choose_pharmacy") ? "Chosen by the patient" : "None (printed)");
        }
        h.append("</p><h2>Medications</h2><ul>");
        for (JsonElement e : p.getAsJsonArray("_drug_ids")) {
            JsonObject d = mDrugs.get(e.getAsInt());
            h.append("<li>").append(html(str(d, "name"))).append(" ").append(html(str(d, "dosage"))).append(" ")
                    .append(html(str(d, "dosage_units"))).append(", take ").append(html(str(d, "number_taken")))
                    .append(" ").append(html(str(d, "route"))).append(" ").append(html(str(d, "frequency")))
                    .append("; quantity ").append(html(str(d, "number_of_pills"))).append("; refills ")
                    .append(html(str(d, "number_of_refills")))
                    .append(bool(d, "dispense_as_written") ? "; dispense as written" : "; substitution allowed");
            if (str(d, "notes") != null) {
                h.append("<br>Notes: ").append(html(str(d, "notes")));
            }
            h.append("</li>");
        }
        h.append("</ul>");
        if (str(p, "signature_url") != null) {
            h.append("<p>Signature:<br><img alt=\"signature\" src=\"").append(html(str(p, "signature_url"))).append("\"></p>");
        }
        h.append("</body></html>");
        return new Answer(200, "text/html; charset=utf-8", h.toString().getBytes(BackendServer.UTF8));
    }

    // ------------------------------------------------------------------ prescribed medications

    private JsonObject drug(String id) {
        JsonObject d = mDrugs.get(parseId(id));
        if (d == null) {
            throw notFound();
        }
        return d;
    }

    private JsonArray patientDrugs(Me me, String state) {
        JsonObject patient = needPatient(me);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : mDrugs.values()) {
            if (integer(d, "patient_id").equals(integer(patient, "id")) && bool(d, "_sent")
                    && (state == null || state.equals(str(d, "prescription_state")))) {
                list.add(d);
            }
        }
        return drugsOut(list);
    }

    private JsonArray activeDrugs(Me me, String patientId) {
        needDoctor(me);
        JsonObject patient = readablePatient(me, patientId);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : mDrugs.values()) {
            String state = str(d, "prescription_state");
            if (integer(d, "patient_id").equals(integer(patient, "id")) && bool(d, "_sent")
                    && ("requested".equals(state) || "approved".equals(state))) {
                list.add(d);
            }
        }
        return drugsOut(list);
    }

    private JsonObject discontinue(Me me, String id) {
        JsonObject d = drug(id);
        boolean ok = me.patient != null ? integer(d, "patient_id").equals(integer(me.patient, "id"))
                : clinicPatientIds(me.doctor).contains(integer(d, "patient_id"));
        if (!ok) {
            throw notFound();
        }
        d.addProperty("prescription_state", "discontinued");
        return drugOut(d);
    }

    /** {id} is a prescription id or a prescribed-medication id of the acting patient. */
    private JsonObject requestRefill(Me me, String id) {
        JsonObject patient = needPatient(me);
        Integer key = parseId(id);
        JsonObject drug = mDrugs.get(key);
        if (drug == null && mPrescriptions.containsKey(key)) {
            JsonArray ids = mPrescriptions.get(key).getAsJsonArray("_drug_ids");
            drug = mDrugs.get(ids.get(0).getAsInt());
        }
        if (drug == null || !integer(drug, "patient_id").equals(integer(patient, "id")) || !bool(drug, "_sent")) {
            throw notFound();
        }
        if (!"approved".equals(str(drug, "prescription_state"))) {
            throw new Fail(422, error("Only a current prescription can be refilled"));
        }
        JsonObject original = mPrescriptions.get(integer(drug, "prescription_id"));
        JsonObject prescriber = mDoctors.get(integer(drug, "_prescriber_id"));
        JsonObject p = new JsonObject();
        int newId = mNextId++;
        p.addProperty("id", newId);
        p.addProperty("state", "requested");
        for (String field : new String[]{"patient_id", "patient_name", "patient_date_of_birth", "patient_address", "patient_phone"}) {
            p.add(field, original.get(field) == null ? JsonNull.INSTANCE : original.get(field));
        }
        p.addProperty("doctor_id", "" + integer(prescriber, "id"));
        p.addProperty("doctor_name", fullName(prescriber));
        p.addProperty("doctor_address", str(original, "doctor_address"));
        p.addProperty("doctor_phone", str(prescriber, "phone"));
        p.addProperty("doctor_fax", str(prescriber, "fax"));
        p.add("pharmacy_id", drug.get("pharmacy_id"));
        p.add("pharmacy_address", original.get("pharmacy_address"));
        p.addProperty("created_at", now());
        p.addProperty("prefill_requested_at", now());
        p.addProperty("refilled_prescription_id", integer(original, "id"));
        p.addProperty("modified_prescription_id", "" + newId);
        p.addProperty("wait_for_patient_to_choose_pharmacy", false);
        JsonArray drugIds = new JsonArray();
        drugIds.add(new JsonPrimitive(integer(drug, "id")));
        p.add("_drug_ids", drugIds);
        p.addProperty("_root", integer(original, "_root"));
        mPrescriptions.put(newId, p);
        drug.addProperty("prescription_state", "requested");
        history(mPrescriptions.get(integer(original, "_root")), "requested", p);
        return prescriptionOut(p);
    }

    // ------------------------------------------------------------------ favourite medications and the medication table

    private JsonObject favoriteMedications(Me me) {
        JsonObject doctor = needDoctor(me);
        JsonArray list = new JsonArray();
        for (JsonObject f : mFavoriteMedications.values()) {
            if (integer(f, "_doctor_id").equals(integer(doctor, "id"))) {
                list.add(copy(f));
            }
        }
        JsonObject out = new JsonObject();
        out.add("favorite_medications", list);
        return out;
    }

    private JsonObject addFavoriteMedication(Me me, JsonObject body) {
        JsonObject doctor = needDoctor(me);
        JsonObject in = object(body, "favorite_medication");
        if (in == null || str(in, "name") == null) {
            throw new Fail(422, errors("Name can't be blank"));
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", mNextId++);
        copyFields(in, f, DRUG_FIELDS);
        if (integerOrNull(f, "medication_id") != null && integer(f, "medication_id") < 0) {
            f.remove("medication_id");
        }
        f.addProperty("_doctor_id", integer(doctor, "id"));
        mFavoriteMedications.put(integer(f, "id"), f);
        return copy(f);
    }

    private JsonObject removeFavoriteMedication(Me me, String id) {
        JsonObject doctor = needDoctor(me);
        JsonObject f = mFavoriteMedications.get(parseId(id));
        if (f == null || !integer(f, "_doctor_id").equals(integer(doctor, "id"))) {
            throw notFound();
        }
        mFavoriteMedications.remove(integer(f, "id"));
        return copy(f);
    }

    private JsonArray searchMedications(String query) {
        JsonArray out = new JsonArray();
        for (JsonObject med : mMedications) {
            String names = (str(med, "proprietary_name") + " " + str(med, "generic_name")).toLowerCase();
            if (query != null && names.contains(query.toLowerCase())) {
                out.add(copy(med));
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ pharmacies

    private JsonObject pharmacy(String id) {
        JsonObject p = mPharmacies.get(parseId(id));
        if (p == null) {
            throw new Fail(404, error("Pharmacy not found"));
        }
        return p;
    }

    /** Nearest first from latitude/longitude, within radius miles, up to limit, optionally by name. */
    private JsonArray searchPharmacies(Req r) {
        final Double lat = r.q("latitude") == null ? null : Double.valueOf(r.q("latitude"));
        final Double lng = r.q("longitude") == null ? null : Double.valueOf(r.q("longitude"));
        Integer radius = r.q("radius") == null ? null : Integer.valueOf(r.q("radius"));
        int limit = r.q("limit") == null ? 100 : Integer.parseInt(r.q("limit"));
        String name = r.q("name");
        final Map<JsonObject, Double> distance = new HashMap<>();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : mPharmacies.values()) {
            if (lat != null && lng != null && !p.has("latitude")) {
                continue; // added by hand, without a location: found through the favourites
            }
            double miles = lat == null || lng == null || !p.has("latitude") ? 0
                    : miles(lat, lng, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
            if ((radius == null || miles <= radius)
                    && (name == null || str(p, "name").toLowerCase().contains(name.toLowerCase()))) {
                distance.put(p, miles);
                list.add(p);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(distance.get(a), distance.get(b));
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject p : list.subList(0, Math.min(Math.max(limit, 0), list.size()))) {
            out.add(copy(p));
        }
        return out;
    }

    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private List<Integer> favorites(Me me) {
        List<Integer> ids = mFavoritePharmacies.get(me.key);
        if (ids == null) {
            ids = new ArrayList<>();
            mFavoritePharmacies.put(me.key, ids);
        }
        return ids;
    }

    private JsonArray favoritePharmacies(Me me) {
        JsonArray out = new JsonArray();
        for (Integer id : favorites(me)) {
            out.add(copy(mPharmacies.get(id)));
        }
        return out;
    }

    private JsonObject favoritePharmacy(Me me, String id) {
        JsonObject p = pharmacy(id);
        if (!favorites(me).contains(integer(p, "id"))) {
            favorites(me).add(integer(p, "id"));
        }
        return copy(p);
    }

    /** Creates a pharmacy and adds it to the acting account's favourites. */
    private JsonObject addPharmacy(Me me, JsonObject body) {
        JsonObject in = object(body, "pharmacy");
        List<String> problems = new ArrayList<>();
        if (in == null || str(in, "name") == null) {
            problems.add("Name can't be blank");
        }
        if (in == null || str(in, "fax") == null) {
            problems.add("Fax can't be blank");
        }
        if (!problems.isEmpty()) {
            JsonObject out = new JsonObject();
            out.add("errors", BackendServer.GSON.toJsonTree(problems));
            throw new Fail(422, out);
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", mNextId++);
        for (String field : new String[]{"name", "phone", "fax"}) {
            p.addProperty(field, str(in, field));
        }
        p.add("address", object(in, "address") != null ? object(in, "address") : new JsonObject());
        mPharmacies.put(integer(p, "id"), p);
        favorites(me).add(integer(p, "id"));
        return copy(p);
    }

    // ------------------------------------------------------------------ conversations

    /** Who may read a conversation: its two parties, and for an office message the clinic's admins. */
    private boolean participant(JsonObject c, Me me) {
        if (me.key.equals(str(c, "_initiator")) || me.key.equals(str(c, "_recipient"))) {
            return true;
        }
        String recipient = str(c, "_recipient");
        return me.doctor != null && recipient.startsWith("Office/") && bool(me.doctor, "admin")
                && recipient.equals("Office/" + integer(me.doctor, "_clinic_id"));
    }

    private JsonObject conversation(Me me, String id) {
        JsonObject c = mConversations.get(parseId(id));
        if (c == null) {
            throw notFound();
        }
        if (!participant(c, me)) {
            throw new Fail(403, error("Not a participant of this conversation"));
        }
        return c;
    }

    private JsonArray conversations(Me me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : mConversations.values()) {
            if (participant(c, me)) {
                list.add(c);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return integer(b, "_sequence").compareTo(integer(a, "_sequence"));
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject c : list) {
            out.add(conversationOut(c, false));
        }
        return out;
    }

    private JsonObject newConversation(Me me, String recipientKey, String subject) {
        JsonObject c = new JsonObject();
        c.addProperty("id", mNextId++);
        c.addProperty("subject", subject);
        c.addProperty("_initiator", me.key);
        c.addProperty("_recipient", recipientKey);
        c.add("_messages", new JsonArray());
        mConversations.put(integer(c, "id"), c);
        return c;
    }

    private JsonObject startConversation(Me me, JsonObject body) {
        JsonObject in = object(body, "conversation");
        if (in == null) {
            throw new Fail(422, error("conversation is required"));
        }
        String type = str(in, "recipient_type");
        Integer recipientId = integerOrNull(in, "recipient_id");
        String key;
        if ("doctor".equalsIgnoreCase(type) && recipientId != null && mDoctors.containsKey(recipientId)) {
            key = "Doctor/" + recipientId;
        } else if ("patient".equalsIgnoreCase(type) && recipientId != null && mPatients.containsKey(recipientId)) {
            key = "Patient/" + recipientId;
        } else {
            throw new Fail(422, error("Unknown recipient"));
        }
        JsonArray messages = array(in, "message_attributes");
        if (messages.size() == 0) {
            messages = array(in, "messages_attributes");
        }
        if (messages.size() == 0 || str(messages.get(0).getAsJsonObject(), "body") == null) {
            throw new Fail(422, errors("Message can't be blank"));
        }
        JsonObject c = newConversation(me, key, str(in, "subject"));
        for (JsonElement m : messages) {
            append(c, me, str(m.getAsJsonObject(), "body"));
        }
        return conversationOut(c, true);
    }

    private JsonObject addMessage(Me me, String id, JsonObject body) {
        JsonObject c = conversation(me, id);
        JsonObject message = object(body, "message");
        if (message == null || str(message, "body") == null) {
            throw new Fail(422, errors("Message can't be blank"));
        }
        return append(c, me, str(message, "body"));
    }

    /** A doctor's message to its clinic's office: a conversation the clinic's admins also see. */
    private JsonObject messageOffice(Me me, JsonObject body) {
        JsonObject doctor = needDoctor(me);
        JsonObject message = object(body, "message");
        if (message == null || str(message, "body") == null) {
            throw new Fail(422, errors("Message can't be blank"));
        }
        JsonObject c = newConversation(me, "Office/" + integer(doctor, "_clinic_id"), "Message to the office");
        append(c, me, str(message, "body"));
        return conversationOut(c, true);
    }

    private JsonObject append(JsonObject c, Me me, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("id", mNextId++);
        m.addProperty("body", text);
        m.addProperty("sender_id", me.id());
        m.addProperty("created_at", now());
        c.getAsJsonArray("_messages").add(m);
        c.addProperty("updated_at", str(m, "created_at"));
        c.addProperty("_sequence", integer(m, "id"));
        return copy(m);
    }

    private JsonObject recipientOut(String key) {
        String[] parts = key.split("/");
        Integer id = Integer.valueOf(parts[1]);
        JsonObject out = new JsonObject();
        if (parts[0].equals("Office")) {
            out.addProperty("id", 0);
            out.addProperty("first_name", str(mClinics.get(id), "name"));
            out.addProperty("last_name", "Office");
            return out;
        }
        JsonObject account = parts[0].equals("Doctor") ? mDoctors.get(id) : mPatients.get(id);
        for (String field : new String[]{"id", "first_name", "middle_name", "last_name", "email", "role"}) {
            if (str(account, field) != null) {
                out.add(field, account.get(field));
            }
        }
        return out;
    }

    private JsonObject conversationOut(JsonObject c, boolean withMessages) {
        JsonObject out = copy(c);
        out.add("initiator", recipientOut(str(c, "_initiator")));
        out.add("recipient", recipientOut(str(c, "_recipient")));
        JsonArray messages = c.getAsJsonArray("_messages");
        if (messages.size() > 0) {
            out.add("latest_message", deep(messages.get(messages.size() - 1)));
        }
        if (withMessages) {
            out.add("messages", deep(messages));
        }
        return out;
    }

    // ------------------------------------------------------------------ receipts

    /** A store receipt not seen before adds 20 or 100 prescriptions to the clinic. */
    private JsonObject receipt(Me me, JsonObject body, boolean google) {
        JsonObject doctor = needDoctor(me);
        JsonObject in = object(body, google ? "google_receipt" : "amazon_receipt");
        if (in == null) {
            in = body;
        }
        JsonObject data = in;
        if (google && str(in, "purchase_data") != null) {
            try {
                data = new JsonParser().parse(str(in, "purchase_data")).getAsJsonObject();
            } catch (RuntimeException e) {
                data = in;
            }
        }
        String product = first(in, data, "product_id", "productId", "sku");
        String receipt = google ? first(in, data, "purchase_token", "purchaseToken", "order_id", "orderId")
                : first(in, data, "receipt_id", "receiptId");
        if (receipt == null) {
            throw new Fail(422, error("The receipt has no purchase token"));
        }
        int amount;
        if ("20_prescriptions".equals(product)) {
            amount = 20;
        } else if ("100_prescriptions".equals(product)) {
            amount = 100;
        } else {
            throw new Fail(422, error("Unknown product: " + product));
        }
        if (!mReceipts.add((google ? "google:" : "amazon:") + receipt)) {
            throw new Fail(422, error("This receipt has already been used"));
        }
        JsonObject subscription = object(mClinics.get(integer(doctor, "_clinic_id")), "subscription");
        subscription.addProperty("prescriptions_remaining", integer(subscription, "prescriptions_remaining") + amount);
        return copy(subscription);
    }

    private static String first(JsonObject a, JsonObject b, String... keys) {
        for (String key : keys) {
            String v = str(a, key) != null ? str(a, key) : str(b, key);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ files

    private String storeFile(Req r, String partName, String stem) {
        Part part = r.parts().get(partName);
        if (part == null || part.data.length == 0) {
            throw new Fail(422, error("The " + partName + " part is missing"));
        }
        return saveFile(r, part, stem);
    }

    private String saveFile(Req r, Part part, String stem) {
        String extension = part.filename != null && part.filename.contains(".")
                ? part.filename.substring(part.filename.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
        String name = stem + "-" + (mNextId++) + extension;
        mFiles.put(name, part);
        return r.baseUrl + "/files/" + name;
    }

    // ------------------------------------------------------------------ answers

    private JsonObject doctorOut(JsonObject d) {
        JsonObject out = copy(d);
        JsonObject clinic = copy(mClinics.get(integer(d, "_clinic_id")));
        out.add("clinic", clinic);
        return out;
    }

    private JsonObject patientOut(JsonObject p) {
        return copy(p);
    }

    private JsonObject drugOut(JsonObject d) {
        JsonObject out = copy(d);
        JsonObject prescriber = mDoctors.get(integer(d, "_prescriber_id"));
        JsonObject who = new JsonObject();
        who.add("id", prescriber.get("id"));
        who.add("first_name", prescriber.get("first_name"));
        who.add("last_name", prescriber.get("last_name"));
        out.add("prescriber", who);
        return out;
    }

    private JsonArray drugsOut(List<JsonObject> drugs) {
        JsonArray out = new JsonArray();
        for (int i = drugs.size() - 1; i >= 0; i--) {
            out.add(drugOut(drugs.get(i)));
        }
        return out;
    }

    private JsonObject prescriptionOut(JsonObject p) {
        JsonObject out = copy(p);
        JsonArray drugs = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("_drug_ids")) {
            // A change prescription refills the form from its first drug, patient address included.
            JsonObject drug = drugOut(mDrugs.get(e.getAsInt()));
            drug.add("patient_address", p.get("patient_address"));
            drug.add("patient_name", p.get("patient_name"));
            drugs.add(drug);
        }
        out.add("prescribed_medications", drugs);
        return out;
    }

    private JsonArray prescriptionsOut(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            out.add(prescriptionOut(list.get(i)));
        }
        return out;
    }

    private static Answer ok(JsonElement body) {
        return Answer.json(200, body);
    }

    private static Answer created(JsonElement body) {
        return Answer.json(201, body);
    }

    static JsonObject error(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", message);
        return out;
    }

    private static JsonObject errors(String message) {
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(new JsonPrimitive(message));
        out.add("errors", list);
        return out;
    }

    private static Fail notFound() {
        return new Fail(404, error("Not found"));
    }

    // ------------------------------------------------------------------ JSON helpers

    /** A deep copy without the internal "_" keys. */
    private static JsonObject copy(JsonObject o) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                out.add(e.getKey(), deep(e.getValue()));
            }
        }
        return out;
    }

    private static JsonElement deep(JsonElement e) {
        if (e.isJsonObject()) {
            return copy(e.getAsJsonObject());
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(deep(item));
            }
            return out;
        }
        return e;
    }

    private static void copyFields(JsonObject from, JsonObject to, String[] fields) {
        for (String field : fields) {
            if (from.has(field)) {
                to.add(field, deep(from.get(field)));
            }
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return null;
        }
        String s = e.getAsString();
        return s.trim().isEmpty() ? null : s;
    }

    static Integer integerOrNull(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null) {
            return null;
        }
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Integer integer(JsonObject o, String key) {
        Integer value = integerOrNull(o, key);
        return value == null ? Integer.valueOf(-1) : value;
    }

    private static boolean bool(JsonObject o, String key) {
        return "true".equalsIgnoreCase(str(o, key));
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static boolean hasId(JsonArray ids, Integer id) {
        for (JsonElement e : ids) {
            if (id != null && e.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    private static Integer parseId(String id) {
        try {
            return Integer.valueOf(id.trim());
        } catch (RuntimeException e) {
            throw notFound();
        }
    }

    private static String fullName(JsonObject person) {
        StringBuilder name = new StringBuilder();
        for (String field : new String[]{"first_name", "middle_name", "last_name"}) {
            if (str(person, field) != null) {
                name.append(name.length() > 0 ? " " : "").append(str(person, field).trim());
            }
        }
        return name.toString();
    }

    private static String addressLine(JsonObject address) {
        StringBuilder line = new StringBuilder();
        for (String field : new String[]{"street", "street2", "city", "state", "zip"}) {
            if (str(address, field) != null) {
                line.append(line.length() > 0 ? " " : "").append(str(address, field).trim());
            }
        }
        return line.length() == 0 ? null : line.toString();
    }

    private static String humanize(String field) {
        String s = field.replace('_', ' ');
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ dates

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        return f;
    }

    static String now() {
        return format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date());
    }

    /**
     * A birth date as "yyyy-MM-dd", read from that form, "MM/dd/yyyy", an ISO timestamp or Gson's
     * default date text. A timestamp is rounded to the nearest UTC midnight, so a local midnight
     * anywhere keeps its day.
     */
    static String dateOnly(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        String[] dayPatterns = {"yyyy-MM-dd", "MM/dd/yyyy"};
        for (String pattern : dayPatterns) {
            if (t.length() == 10) {
                try {
                    return format("yyyy-MM-dd").format(format(pattern).parse(t));
                } catch (ParseException ignored) {
                    // next form
                }
            }
        }
        String[] timePatterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "MMM d, yyyy h:mm:ss a"};
        for (String pattern : timePatterns) {
            try {
                SimpleDateFormat f = format(pattern);
                if (!pattern.contains("X")) {
                    f.setTimeZone(TimeZone.getDefault());
                }
                long millis = f.parse(t).getTime() + 12L * 3600 * 1000;
                return format("yyyy-MM-dd").format(new Date(millis - Math.floorMod(millis, 24L * 3600 * 1000)));
            } catch (ParseException ignored) {
                // next form
            }
        }
        return t;
    }

    /** "yyyy-MM-dd" as the UTC timestamp the app's Date fields read. */
    private static String dobTimestamp(String day) {
        return day == null || !day.matches("\\d{4}-\\d{2}-\\d{2}") ? null : day + "T00:00:00.000Z";
    }
}
