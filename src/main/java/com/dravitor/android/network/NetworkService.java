/*
 * Declares the app's REST endpoints as a Retrofit 1 interface. Each annotation gives the HTTP verb
 * and path, {id} segments are filled from @Path arguments, @Query arguments become URL parameters,
 * and @Body objects are serialized by the adapter's converter. Every method returns a plain type
 * instead of taking a Callback, so Retrofit runs each call synchronously on the calling thread and
 * reports network or HTTP failures by throwing RetrofitError. The interface is package-private, so
 * only code in com.dravitor.android.network can build or call it. Several methods target the same
 * URL, as noted at each one.
 */
package com.dravitor.android.network;

import com.dravitor.android.network.models.AccountList;
import com.dravitor.android.network.models.AddPharmacyParams;
import com.dravitor.android.network.models.Approve;
import com.dravitor.android.network.models.BadgeCountParams;
import com.dravitor.android.network.models.Conversation;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.DoctorMessage;
import com.dravitor.android.network.models.DoctorRequestResponse;
import com.dravitor.android.network.models.DoctorResponse;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.FavoriteMedicationParams;
import com.dravitor.android.network.models.FavoriteMedicationsResponse;
import com.dravitor.android.network.models.MarkReadParam;
import com.dravitor.android.network.models.MedicationIdHolder;
import com.dravitor.android.network.models.Message;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Pharmacy;
import com.dravitor.android.network.models.PrescriberSignUpRequest;
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.network.models.PrescriptionReadResponse;
import com.dravitor.android.network.models.RefillHistory;
import com.dravitor.android.network.models.ResendConfirmationEmailParams;
import com.dravitor.android.network.models.ResendConfirmationEmailResponse;
import com.dravitor.android.network.models.SendConversation;
import com.dravitor.android.network.models.SendMessage;
import com.dravitor.android.network.models.UpdateDoctor;
import com.dravitor.android.network.models.UpdatePatient;
import com.dravitor.android.network.models.UpdatePrescription;
import com.dravitor.android.network.models.VerifyAmazonPurchaseParams;
import com.dravitor.android.network.models.VerifyPurchaseParams;
import com.dravitor.android.network.models.login.DoctorLogin;
import com.dravitor.android.network.models.login.PatientLogin;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

interface NetworkService {

    /**
     * patientLogin and registerPatient send the same PatientLogin body type; only the path
     * differs, /login versus the collection root.
     */
    @POST("/api/patients/login")
    Patient patientLogin(@Body PatientLogin patientLoginData);

    @POST("/api/patients")
    Patient registerPatient(@Body PatientLogin patientLoginData);

    /**
     * Sends exactly the same GET as getPatientAsPatientQuery; nothing in this interface sets the
     * two requests or their results apart.
     */
    @GET("/api/patients/{id}")
    Patient getPatientQuery(@Path("id") String id);

    @GET("/api/patients/{id}")
    Patient getPatientAsPatientQuery(@Path("id") String id);

    /**
     * Builds the same request as getPatientListByName; Retrofit 1 omits a null query, which leaves
     * the bare GET /api/patients.
     */
    @GET("/api/patients")
    List<Patient> getPatientList(@Query("query") String query);

    /**
     * The {id} segment is the prescribed medication's id, which also travels in the body.
     */
    @PUT("/api/prescribed_medications/{id}/discontinue_drug")
    Object cancelDrug(@Body MedicationIdHolder medicationId,
                      @Path("id") String id);

    /**
     * A null patientId drops the parameter, so the request becomes plain GET
     * /api/prescribed_medications/active.
     */
    @GET("/api/prescribed_medications/active")
    List<Drug> getActiveMedications(@Query("patient_id") String patientId);

    @GET("/api/prescribed_medications/discontinued")
    List<Drug> getDiscontinuedMedications();

    @GET("/api/prescribed_medications")
    List<Drug> getAllMedicationsAsPatient();

    @GET("/api/favorite_medications")
    FavoriteMedicationsResponse getFavoriteMedications();

    @Multipart
    @POST("/api/patients/{id}/prescriptions")
    Prescription writeScript(@Part("prescription") Prescription prescription,
                             @Part("signature") TypedFile file,
                             @Path("id") String patientId);

    /**
     * Takes an Integer id where most paths here use String; Retrofit writes either as text, so 7
     * becomes /api/favorite_medications/7.
     */
    @DELETE("/api/favorite_medications/{id}")
    Object removeFavoriteMedication(@Path("id") Integer id);

    @POST("/api/favorite_medications")
    Object addFavoriteMedication(@Body FavoriteMedicationParams params);

    @POST("/api/doctor_requests/accept/{id}")
    Object postAcceptedPatient(@Path("id") String id);

    @POST("/api/doctor_requests/reject/{id}")
    Object postRejectPatient(@Path("id") String id);

    @GET("/api/patients")
    List<Patient> getPatientListByName(@Query("query") String query);

    @DELETE("/api/doctor_requests/{id}")
    Object deleteDoctorRequest(@Path("id") String id);

    @DELETE("/api/doctors/{id}")
    Object deleteAcceptedDoctorRequest(@Path("id") String id);

    @POST("/api/doctors/message_office")
    DoctorMessage messageOffice(@Body SendMessage sendMessage);

    /**
     * Sends the same PUT and UpdatePatient body as putPatient, but returns Object, so the reply is
     * not mapped to a Patient.
     */
    @PUT("/api/patients/{id}")
    Object postUpdatePharmacy(@Body UpdatePatient updatePatient,
                              @Path("id") String id);

    @GET("/api/prescriptions/{id}/lineage")
    RefillHistory getRefillLineage(@Path("id") String id);

    /**
     * The String is handed to the converter as the whole body; the path id addresses the
     * prescribed medication, not a prescription.
     */
    @POST("/api/prescribed_medications/{id}/refills")
    Prescription postRefillRequest(@Body String body,
                                   @Path("id") String prescriptionId);

    @POST("/api/google_receipts")
    Object verifyPurchase(@Body VerifyPurchaseParams params);

    @POST("/api/amazon_receipts")
    Object verifyAmazonPurchase(@Body VerifyAmazonPurchaseParams params);

    /**
     * Shares PUT /api/patients/{id} with putPatient but sends BadgeCountParams. Id 42 here and
     * "42" there both produce /api/patients/42.
     */
    @PUT("/api/patients/{id}")
    Patient updateBadeCountForPatient(@Path("id")Integer id, @Body BadgeCountParams params);

    @GET("/api/prescriptions/queue")
    List<Prescription> getPrescriptionQueue(@Query("queue") String queue);

    @POST("/api/read_prescriptions")
    PrescriptionReadResponse markPrescriptionAsRead(@Body MarkReadParam prescriptionId);

    @POST("/api/pharmacies")
    Pharmacy addPharmacy(@Body AddPharmacyParams params);

    @POST("/api/prescribers/login")
    Doctor doctorLogin(@Body DoctorLogin doctorLoginData);

    @POST("/api/pharmacies/{id}/favorite")
    Pharmacy favoritePharmacy(@Path("id") Integer id);

    /**
     * A POST whose reply is read as a Conversation; an existing conversation is loaded by id
     * through getMessages.
     */
    @POST("/api/conversations")
    Conversation getConversation(@Body SendConversation sendConversation);

    @GET("/api/conversations")
    List<Conversation> getConversations();

    @GET("/api/doctors/list")
    AccountList getDoctorList();

    @GET("/api/doctors/search")
    List<Doctor> getDoctorListByName(@Query("query") String query);

    /**
     * GET /api/doctors is also declared by getPatientsAcceptedDoctors. The converter must map the
     * reply to a DoctorResponse here but to a bare List<Doctor> there.
     */
    @GET("/api/doctors")
    DoctorResponse getDoctorsAccepted();

    /**
     * When pending is null this is the same URL as getPatientsRequested, because Retrofit 1 omits
     * null query values.
     */
    @GET("/api/doctor_requests")
    DoctorRequestResponse getDoctorsPending(@Query("pending") String pending);

    @GET("/api/medications")
    List<Drug> getDrugsByName(@Query("query") String query);

    @GET("/api/pharmacies/favorites")
    List<Pharmacy> getFavoritePharmacies();

    @GET("/api/conversations/{id}")
    Conversation getMessages(@Path("id") String id);

    @GET("/api/doctors")
    List<Doctor> getPatientsAcceptedDoctors();

    @GET("/api/doctor_requests")
    List<Patient> getPatientsRequested();

    /**
     * Overloaded by body type: a DoctorLogin argument selects /api/prescribers/password and a
     * PatientLogin selects /api/patients/password, resolved at compile time.
     */
    @POST("/api/prescribers/password")
    Object postForgotPassword(@Body DoctorLogin doctorLoginData);

    @POST("/api/patients/password")
    Object postForgotPassword(@Body PatientLogin patientLoginData);

    @Multipart
    @POST("/api/patients/{id}/insurance_back")
    Object postInsuranceBack(@Part("insurance_back") TypedFile file,
                             @Path("id") String id);

    @Multipart
    @POST("/api/patients/{id}/insurance_front")
    Object postInsuranceFront(@Part("insurance_front") TypedFile file,
                              @Path("id") String id);

    @PUT("/api/doctors/{id}")
    Doctor putDoctor(@Body UpdateDoctor updateDoctor,
                     @Path("id") String id);

    /**
     * Approve and reject share the Approve body and differ only in the path suffix; the reply is
     * converted to a String.
     */
    @PUT("/api/prescriptions/{id}/approve")
    String putDrugApproval(@Body Approve approve,
                           @Path("id") String id);

    @PUT("/api/prescriptions/{id}/reject")
    String putDrugReject(@Body Approve approve,
                         @Path("id") String id);

    /**
     * A POST to the conversation's messages collection, with the reply read as a Message.
     */
    @POST("/api/conversations/{id}/messages")
    Message putMessage(@Body SendMessage sendMessage,
                       @Path("id") String id);

    @PUT("/api/patients/{id}")
    Patient putPatient(@Body UpdatePatient updatePatient,
                       @Path("id") String id);

    @PUT("/api/prescriptions/{id}")
    Object putUpdatePrescription(@Body UpdatePrescription updatePrescription,
                                 @Path("id") String id);

    /**
     * Uses the same endpoint as queryPharmaciesByName; calling that method with a null name omits
     * the name parameter and sends exactly this request.
     */
    @GET("/api/pharmacies")
    List<Pharmacy> queryClosePharmacies(@Query("latitude") Double latitude,
                                        @Query("longitude") Double longitude,
                                        @Query("radius") Integer radius,
                                        @Query("limit") Integer limit);

    @GET("/api/doctors/{id}")
    Doctor queryDoctorInfo(@Path("id") String id);

    @GET("/api/pharmacies/{id}")
    Pharmacy queryPharmacies(@Path("id") Integer id);

    @GET("/api/pharmacies")
    List<Pharmacy> queryPharmaciesByName(@Query("latitude") Double latitude,
                                         @Query("longitude") Double longitude,
                                         @Query("radius") Integer radius,
                                         @Query("name") String name,
                                         @Query("limit") Integer limit);

    @GET("/api/prescriptions")
    List<Prescription> queryPrescriptions(@Query("state") String state);

    /**
     * With a null patientId this matches queryPrescriptions, since the null parameter is dropped.
     */
    @GET("/api/prescriptions")
    List<Prescription> queryPrescriptionsForPatient(@Query("patient_id") String patientId,
                                                    @Query("state") String state);

    @POST("/api/prescribers")
    Doctor registerPrescriber(@Body PrescriberSignUpRequest request);

    @POST("/api/doctors/{id}/doctor_requests")
    Object requestDoctor(@Body Doctor doctor,
                         @Path("id") String id);

    @POST("/api/prescribers/confirmation")
    ResendConfirmationEmailResponse resendConfirmationEmail(@Body ResendConfirmationEmailParams params);

    @POST("/api/patients/confirmation")
    ResendConfirmationEmailResponse resendPatientConfirmationEmail(@Body ResendConfirmationEmailParams params);

    /**
     * Shares PUT /api/doctors/{id} with putDoctor but sends BadgeCountParams and takes an Integer
     * id.
     */
    @PUT("/api/doctors/{id}")
    Doctor updateBadgeCountForPrescriber(@Path("id")Integer id, @Body BadgeCountParams params);

    /**
     * A multipart upload whose part is named signature, the same part name writeScript uses.
     */
    @Multipart
    @POST("/api/doctors/{id}/signature")
    Object updateSignature(@Part("signature") TypedFile file,
                           @Path("id") String id);
}
