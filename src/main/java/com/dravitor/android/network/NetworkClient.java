/*
 * Turns remote calls into blocking methods that return either a Result holding the decoded reply
 * or a Result holding the RetrofitError, or a Boolean that is true only when the call finished
 * without a RetrofitError. Each public method gets the lazily built NetworkService from getService
 * and passes its arguments to it, sometimes unpacked from a model object or paired with a fixed
 * filter string. Only RetrofitError is caught, so other runtime exceptions reach the caller. The
 * endpoint and log level come from EnvironmentConfig once, when the class loads. Every request
 * then passes through CustomRequestInterceptor, which reads the current token and account ids from
 * PreferenceUtil at send time.
 */
package com.dravitor.android.network;

import android.util.Log;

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
import com.dravitor.android.network.models.LookupLatLng;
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
import com.dravitor.android.network.models.Result;
import com.dravitor.android.network.models.SendConversation;
import com.dravitor.android.network.models.SendMessage;
import com.dravitor.android.network.models.SendPrescription;
import com.dravitor.android.network.models.UpdateDoctor;
import com.dravitor.android.network.models.UpdatePatient;
import com.dravitor.android.network.models.UpdatePrescription;
import com.dravitor.android.network.models.VerifyAmazonPurchaseParams;
import com.dravitor.android.network.models.VerifyPurchaseParams;
import com.dravitor.android.network.models.login.DoctorLogin;
import com.dravitor.android.network.models.login.PatientLogin;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.google.inject.Inject;

import java.util.List;

import javax.inject.Singleton;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedFile;

/**
 * Guice keeps one instance per injector, so the cached mService and its RestAdapter are shared by
 * every caller that injects this class.
 */
@Singleton
public class NetworkClient {
    public static final String TAG = NetworkClient.class.getSimpleName();
    /**
     * Created when the class is loaded; SERVER_URL and LOG_LEVEL below are read from it once and
     * stay fixed while the process runs.
     */
    private static final EnvironmentConfig CONFIG = new EnvironmentConfig();
    private static final String SERVER_URL = CONFIG.getBaseUrl();
    private static final RestAdapter.LogLevel LOG_LEVEL = CONFIG.getRetrofitLogLevel();

    /**
     * Null until the first getService call builds it; reused for every later call.
     */
    private NetworkService mService;

    /**
     * Field injection: the request interceptor reads this on every request, so it must be set
     * before the first call goes out.
     */
    @Inject
    private PreferenceUtil mPreferenceUtil;

    /**
     * Sends the credentials and wraps the returned Doctor. A failed request, including one the
     * server answers with an error status, comes back as a Result built from the RetrofitError
     * instead of throwing.
     */
    public Result<Doctor> doctorLogin(DoctorLogin model){
        Result<Doctor> result;

        try{
            result = new Result<Doctor>(getService().doctorLogin(model));
        }
        catch (RetrofitError error){
            result = new Result<Doctor>(error);
        }

        return result;
    }

    public Result<Patient> patientLogin(PatientLogin model){
        Result<Patient> result;

        try{
            result = new Result<Patient>(getService().patientLogin(model));
        }
        catch (RetrofitError error){
            result = new Result<Patient>(error);
        }

        return result;
    }

    /**
     * Takes no arguments, so what the request asks for depends only on the Authorization and
     * Account headers the interceptor adds.
     */
    public Result<List<Conversation>> getConversations(){
        Result<List<Conversation>> result;

        try{
            result = new Result<List<Conversation>>(getService().getConversations());
        }
        catch(RetrofitError error){
            result = new Result<List<Conversation>>(error);
        }

        return result;
    }


    public Result<Conversation> getConversation (SendConversation sendConversation){
        Result<Conversation> result;

        try{
            result = new Result<Conversation>(getService().getConversation(sendConversation));
        }
        catch (RetrofitError error){
            result = new Result<Conversation>(error);
        }

        return result;
    }

    /**
     * Only the conversation's id is used, read before the request is made. A null conversation
     * throws NullPointerException, which the RetrofitError catch does not handle.
     */
    public Result<Message> sendMessage(SendMessage sendMessage, Conversation conversation){
        Result<Message> result;

        try{
            result = new Result<Message>(getService()
                    .putMessage(sendMessage, conversation.getId()));
        }
        catch (RetrofitError error){
            result = new Result<Message>(error);
        }

        return result;
    }

    public Result<DoctorMessage> messageOffice(SendMessage sendMessage){
        Result<DoctorMessage> result;

        try{
            result = new Result<DoctorMessage>(getService().messageOffice(sendMessage));
        }
        catch (RetrofitError error){
            result = new Result<DoctorMessage>(error);
        }

        return result;
    }

    /**
     * Whatever the service call returns is discarded. The method returns true only if the request
     * completed without a RetrofitError.
     */
    public Boolean forgotPassword(DoctorLogin apiUser){
        Boolean result;

        try{
            getService().postForgotPassword(apiUser);
            result = true;
        } catch (RetrofitError error){
            result = false;
        }

        return result;
    }

    /**
     * Takes a plain id string instead of a SendConversation and returns the same Conversation type
     * as getConversation.
     */
    public Result<Conversation> getMessages(String id){
        Result<Conversation> result;

        try{
            result = new Result<Conversation>(getService().getMessages(id));
         } catch (RetrofitError error){
            result = new Result<>(error);
        }

        return result;
    }

    public Result<List<Doctor>>queryDoctors(String query){
        Result<List<Doctor>> result;

        try {
            result = new Result<List<Doctor>>(getService().getDoctorListByName(query));
        } catch (RetrofitError err){
            result = new Result<List<Doctor>>(err);
        }

        return result;
    }

    public Result<List<Patient>>queryPatients(String query){
        Result<List<Patient>> result;

        try {
            result = new Result<List<Patient>>(getService().getPatientListByName(query));
        } catch (RetrofitError err){
            result = new Result<List<Patient>>(err);
        }

        return result;
    }

    /**
     * Returns the whole AccountList wrapper, whereas queryDoctors returns a bare list.
     */
    public Result<AccountList> getDoctors(){
        Result<AccountList> result;

        try {
            result = new Result<AccountList>(getService().getDoctorList());
        } catch (RetrofitError err){
            result = new Result<AccountList>(err);
        }
        return result;
    }

    public Result<List<Drug>>queryDrugs(String query){
        Result<List<Drug>> result;

        try{
            result = new Result<List<Drug>>(getService().getDrugsByName(query));
        } catch(RetrofitError err){
            result = new Result<List<Drug>>(err);
        }
        return result;
    }

    /**
     * Unpacks the SendPrescription into three arguments (prescription, signature, patient id) in
     * that order, matching writeScript's parameters.
     */
    public Result<Prescription>postPrescription(SendPrescription model){
        Result<Prescription> result;

        try{
            result = new Result<Prescription>(getService()
                    .writeScript(model.getPrescription(),
                            model.getSignature(),
                            model.getPatientId()));
        } catch (RetrofitError err){
            result = new Result<Prescription>(err);

        }

        return result;
    }

    /**
     * The id for the request comes from the nested prescription, so getPrescription() and its
     * getId() must both be non-null. Otherwise a NullPointerException is thrown before any request
     * and is not turned into false.
     */
    public Boolean updatePrescription(UpdatePrescription prescription){
        Boolean result;
        try{
            getService()
                    .putUpdatePrescription(prescription,
                            prescription.getPrescription().getId().toString());
            result = true;
        } catch (RetrofitError error){
            result = false;
        }
        return result;
    }

    /**
     * Sends the whole UpdatePatient, with the nested patient's id as a string. The same non-null
     * rule as updatePrescription applies to getPatient().getId().
     */
    public Boolean updatePharmacy(UpdatePatient patient){
        Boolean result;
        try{
            getService()
                    .postUpdatePharmacy(patient, patient.getPatient().getId().toString());
            result = true;
        } catch (RetrofitError error){
            result = false;
        }
        return result;
    }

    /**
     * Uploads one image file for the patient, passing the patient id as a string.
     * updateInsuranceBack and updateSignature follow the same shape, differing only in the service
     * call and the owner of the id.
     */
    public Boolean updateInsuranceFront(Patient p, TypedFile file){
        Boolean result;
        try{
            getService().postInsuranceFront(file, p.getId().toString());
            result = true;
        } catch (RetrofitError error){
            result = false;
        }
        return result;
    }

    public Boolean updateInsuranceBack(Patient p, TypedFile file){
        Boolean result;
        try{
            getService().postInsuranceBack(file, p.getId().toString());
            result = true;
        } catch (RetrofitError error){
            result = false;
        }
        return result;
    }

    public Boolean updateSignature(Doctor d, TypedFile file){
        Boolean result;
        try{
            getService().updateSignature(file, d.getId().toString());
            result = true;
        } catch (RetrofitError error){
            result = false;
        }
        return result;
    }



    /**
     * Looks up a single pharmacy by numeric id through the queryPharmacies service call.
     */
    public Result<Pharmacy> getPharmacyById(Integer id){
        Result<Pharmacy> result;

        try{
            result = new Result<Pharmacy>(getService()
                    .queryPharmacies(id));
        } catch (RetrofitError error){
            result = new Result<Pharmacy>(error);
        }
        return result;
    }

    /**
     * Uses a fixed page size of 100. Latitude, longitude and radius all come from the LookupLatLng
     * and are passed in that order.
     */
    public Result<List<Pharmacy>> getNearPharmacy(LookupLatLng latLng){
        Result<List<Pharmacy>> result;
        Integer pageSize = 100;
        try{
            result = new Result<List<Pharmacy>>(
                    getService()
                            .queryClosePharmacies(
                                    latLng.getLatitude(),
                                    latLng.getLongitude(),
                                    latLng.getRadius(), pageSize));
        } catch (RetrofitError error){
            result = new Result<List<Pharmacy>>(error);
        }
        return result;
    }

    /**
     * Passes the same geographic arguments and page size as getNearPharmacy, with the name
     * inserted between the radius and the page size.
     */
    public Result<List<Pharmacy>> searchName(LookupLatLng latLng, String name){
        Result<List<Pharmacy>> result;
        Integer pageSize = 100;
        try{
            result = new Result<List<Pharmacy>>(
                    getService()
                            .queryPharmaciesByName(
                                    latLng.getLatitude(),
                                    latLng.getLongitude(),
                                    latLng.getRadius(),
                                    name,
                                    pageSize));
        } catch (RetrofitError error){
            result = new Result<List<Pharmacy>>(error);
        }
        return result;
    }

    /**
     * Passes the literal "requested" as the filter argument. getPrescriptions below makes the same
     * call with an empty string.
     */
    public Result<List<Prescription>> getRefillRequests(){
        Result<List<Prescription>> result;

        try{
            result = new Result<List<Prescription>>(getService().queryPrescriptions("requested"));
        } catch (RetrofitError error){
            result = new Result<List<Prescription>>(error);
        }
        return result;
    }

    /**
     * Makes the same service call as getRefillRequests but with an empty filter string.
     */
    public Result<List<Prescription>> getPrescriptions(){
        Result<List<Prescription>> result;

        try{
            result = new Result<List<Prescription>>(getService().queryPrescriptions(""));
        } catch (RetrofitError error){
            result = new Result<List<Prescription>>(error);
        }
        return result;
    }

    /**
     * The filter value "approved" is fixed here, so callers cannot ask for other states through
     * this method.
     */
    public Result<List<Prescription>> getPrescriptionsForPatient(String id){
        Result<List<Prescription>> result;

        try{
            result = new Result<List<Prescription>>(getService().queryPrescriptionsForPatient(id, "approved"));
        } catch (RetrofitError error){
            result = new Result<List<Prescription>>(error);
        }
        return result;
    }

    /**
     * The Approve object is both the request body and the source of the id argument. rejectRefill
     * uses the same pairing with putDrugReject.
     */
    public Boolean approveRefill(Approve approve){
        Boolean result;
        try{
            getService().putDrugApproval(approve, approve.getId());
            result = true;
        } catch (RetrofitError error){
            result = false;
        }
        return result;
    }

    /**
     * Sends the doctor itself as the body and its id as a string. A Doctor with a null id throws
     * NullPointerException before the request.
     */
    public Boolean requestDoctor(Doctor doctor){
        Boolean result;
        try{
            getService().requestDoctor(doctor, doctor.getId().toString());
            result = true;
        } catch (RetrofitError error){
            result = false;
        }
        return result;
    }

    public Boolean rejectRefill(Approve approve){
        Boolean result;
        try{
            getService().putDrugReject(approve, approve.getId());
            result = true;
        } catch (RetrofitError error){
            result = false;
        }
        return result;
    }

    /**
     * Converts the Integer id to a string for the service. A null id throws NullPointerException,
     * which the RetrofitError catch does not handle.
     */
    public Result<Doctor> getDoctorInfo(Integer id){
        Result<Doctor>result;
        try{
            result = new Result<Doctor>(getService().queryDoctorInfo(id.toString()));
        } catch (RetrofitError error){
            result = new Result<Doctor>(error);
        }
        return result;
    }

    /**
     * On success the Result holds the Doctor object that was sent, not what the server returned,
     * so changes the server makes to the record do not appear in it. updatePatient works the same
     * way.
     */
    public Result<Doctor> updateDoctor(UpdateDoctor doctor){
        Result<Doctor> result;
        try{
            // The wrapper built here is discarded; the line only makes the blocking call. If that
            // call throws RetrofitError, the success line below is skipped.
            new Result<>(getService().putDoctor(doctor, doctor.getDoctor().getId().toString()));
            result = new Result<Doctor>(doctor.getDoctor());
        } catch (RetrofitError error){
            result = new Result<Doctor>(error);
        }
        return result;
    }

    public Result<Patient> updatePatient(UpdatePatient patient){
        Result<Patient> result;
        try{
            new Result<>(getService().putPatient(patient, patient.getPatient().getId().toString()));
            result = new Result<Patient>(patient.getPatient());
        } catch (RetrofitError error){
            result = new Result<Patient>(error);
        }
        return result;
    }

    /**
     * Takes no arguments, so the request depends only on the headers the interceptor adds.
     */
    public Result<List<Patient>> getRequestedPatients(){
        Result<List<Patient>> result;
        try{
            result = new Result<List<Patient>>(getService().getPatientsRequested());
        } catch (RetrofitError error){
            result = new Result<List<Patient>>(error);
        }
        return result;
    }

    /**
     * Passes the literal string "true" as the only service argument and returns the
     * DoctorRequestResponse wrapper rather than a list.
     */
    public Result<DoctorRequestResponse> getPendingDoctors(){
        Result<DoctorRequestResponse> result;
        try{
            result = new Result<DoctorRequestResponse>(getService().getDoctorsPending("true"));
        } catch (RetrofitError error){
            result = new Result<DoctorRequestResponse>(error);
        }
        return result;
    }

    public Result<DoctorResponse>getAcceptedDoctors(){
        Result<DoctorResponse> result;
        try{
            result = new Result<DoctorResponse>(getService().getDoctorsAccepted());
        } catch (RetrofitError error){
            result = new Result<DoctorResponse>(error);
        }
        return result;
    }

    /**
     * Returns a bare list of doctors, unlike getAcceptedDoctors, which returns a DoctorResponse
     * wrapper.
     */
    public Result<List<Doctor>>getPatientsAcceptedDoctors(){
        Result<List<Doctor>> result;
        try{
            result = new Result<List<Doctor>>(getService().getPatientsAcceptedDoctors());
        } catch (RetrofitError error){
            result = new Result<List<Doctor>>(error);
        }
        return result;
    }

    public Result<List<Drug>> getActiveMedicationsList(String patient_id){
        Result<List<Drug>> result;
        try{
            result = new Result<List<Drug>>(getService().getActiveMedications(patient_id));
        } catch (RetrofitError error){
            result = new Result<List<Drug>>(error);
        }
        return result;
    }

    /**
     * Deletes by id string and returns true only when no RetrofitError was thrown.
     * removeAcceptedDoctor has the same shape but calls deleteAcceptedDoctorRequest.
     */
    public Boolean removeRequest(String id){
        Boolean result;
        try{
            getService().deleteDoctorRequest(id);
            result = true;
        } catch (RetrofitError error){
            result = false;
        }
        return result;
    }

    public Boolean removeAcceptedDoctor(String id){
        Boolean result;
        try{
            getService().deleteAcceptedDoctorRequest(id);
            result = true;
        } catch (RetrofitError error){
            result = false;
        }
        return result;
    }

    /**
     * Passes an empty string as getPatientList's only argument.
     */
    public Result<List<Patient>> getPatients(){
        Result<List<Patient>> result;
        try{
            result = new Result<List<Patient>>(getService().getPatientList(""));
        } catch (RetrofitError error){
            result = new Result<List<Patient>>(error);
        }
        return result;
    }

    public Result<Patient> getPatient(String id){
        Result<Patient> result;
        try{
            result = new Result<Patient>(getService().getPatientQuery(id));
        } catch (RetrofitError error){
            result = new Result<Patient>(error);
        }
        return result;
    }

    /**
     * Converts the Integer to a string for getPatientAsPatientQuery. getPatient above takes the
     * string directly and uses a different service call.
     */
    public Result<Patient> getPatientAsPatient(Integer i){
        Result<Patient> result;
        try{
            result = new Result<Patient>(getService().getPatientAsPatientQuery(i.toString()));
        } catch (RetrofitError error){
            result = new Result<Patient>(error);
        }
        return result;
    }

    /**
     * Uses the same postForgotPassword method name as forgotPassword, but resolves to whichever
     * declaration accepts a PatientLogin.
     */
    public Boolean forgotPatientPassword(PatientLogin apiUser){
        Boolean result;

        try{
            getService().postForgotPassword(apiUser);
            result = true;
        } catch (RetrofitError error){
            result = false;
        }

        return result;
    }

    /**
     * Returns the created Patient in a Result, or the error wrapped the same way.
     * registerPrescriberAccount below does the same with a PrescriberSignUpRequest and a Doctor.
     */
    public Result<Patient> registerPatientAccount(PatientLogin login){
        Result<Patient> result;
        try{
            result = new Result<Patient>(getService().registerPatient(login));
        } catch (RetrofitError error){
            result = new Result<Patient>(error);
        }
        return result;
    }

    public Result<Doctor> registerPrescriberAccount(PrescriberSignUpRequest request){
        Result<Doctor> result;
        try{
            result = new Result<Doctor>(getService().registerPrescriber(request));
        } catch (RetrofitError error){
            result = new Result<Doctor>(error);
        }
        return result;
    }

    public Result<RefillHistory> getRefillHistory(String id){
        Result<RefillHistory> result;

        try{
            result = new Result<RefillHistory>(getService().getRefillLineage(id));
        }
        catch (RetrofitError error){
            result = new Result<RefillHistory>(error);
        }

        return result;
    }

    /**
     * Sends only the patient id and returns true when no RetrofitError occurred. rejectPatient
     * below has the same shape with postRejectPatient.
     */
    public Boolean acceptPatient(String id){
        Boolean result;

        try{
            getService().postAcceptedPatient(id);
            result = true;
        } catch (RetrofitError err){
            result = false;
        }
        return result;
    }

    public Boolean rejectPatient(String id){
        Boolean result;

        try{
            getService().postRejectPatient(id);
            result = true;
        } catch (RetrofitError err){
            result = false;
        }
        return result;
    }

    /**
     * The id is wrapped in a MedicationIdHolder, built before the try, so that construction is
     * outside the RetrofitError catch. Both the holder and the raw id are then passed to
     * cancelDrug.
     */
    public Boolean deleteDrugWithId(String id){
        MedicationIdHolder medicationIdHolder = new MedicationIdHolder(id);
        Boolean result;

        try{
            getService().cancelDrug(medicationIdHolder, id);
            result = true;
        } catch (RetrofitError err){
            result = false;
        }
        return result;
    }

    /**
     * The same id goes in as both arguments: for id "42" the call is postRefillRequest("42",
     * "42").
     */
    public Result<Prescription> requestRefill(String id){
        Result<Prescription> result;
        try{
           result = new Result<Prescription>(getService().postRefillRequest(id, id));
        } catch (RetrofitError error){
            result = new Result<Prescription>(error);
        }
        return result;
    }

    public Result<List<Drug>> getDiscontinuedMeds(){
        Result<List<Drug>> result;
        try{
            result = new Result<List<Drug>>(getService().getDiscontinuedMedications());
        } catch (RetrofitError error){
            result = new Result<List<Drug>>(error);
        }
        return result;
    }

    /**
     * Passes the literal "approval" to getPrescriptionQueue. getReviewQueue below passes
     * "oversight" to the same call.
     */
    public Result<List<Prescription>> getApprovalQueue(){
        Result<List<Prescription>> result;

        try{
            result = new Result<List<Prescription>>(getService()
                    .getPrescriptionQueue("approval"));
        } catch (RetrofitError error){
            result = new Result<List<Prescription>>(error);
        }
        return result;
    }

    public Result<List<Prescription>> getReviewQueue(){
        Result<List<Prescription>> result;

        try{
            result = new Result<List<Prescription>>(getService()
                    .getPrescriptionQueue("oversight"));
        } catch (RetrofitError error){
            result = new Result<List<Prescription>>(error);
        }
        return result;
    }

    /**
     * Builds the MarkReadParam request body from the id inside the try, but only RetrofitError is
     * caught there.
     */
    public Result<PrescriptionReadResponse> markPrescriptionAsRead(Integer prescriptionId){
        Result<PrescriptionReadResponse> result;
        try{
            MarkReadParam markReadParam = new MarkReadParam();
            markReadParam.setPrescriptionId(prescriptionId);

            result = new Result<PrescriptionReadResponse>(getService()
                    .markPrescriptionAsRead(markReadParam));
        } catch (RetrofitError requestError){
            result = new Result<PrescriptionReadResponse>(requestError);
        }

        return result;

    }

    /**
     * Takes no arguments; the service call has no filter or id.
     */
    public Result<List<Pharmacy>> getFavoritePharamacies(){
        Result<List<Pharmacy>> result;
        try{
            result = new Result<List<Pharmacy>>(getService()
                    .getFavoritePharmacies());
        } catch (RetrofitError requestError){
            result = new Result<List<Pharmacy>>(requestError);
        }

        return result;
    }

    /**
     * Takes no patient id, unlike getActiveMedicationsList, so the request depends only on the
     * headers the interceptor adds.
     */
    public Result<List<Drug>>getAllMedicationsAsPatient(){
        Result<List<Drug>> result;
        try{
            result = new Result<List<Drug>>(getService()
                    .getAllMedicationsAsPatient());
        } catch (RetrofitError requestError){
            result = new Result<List<Drug>>(requestError);
        }

        return result;
    }

    /**
     * Sends only the pharmacy id and wraps the Pharmacy the service replies with.
     */
    public Result<Pharmacy> favoritePharmacy(Integer pharmacyId){
        Result<Pharmacy> result;

        try{
            result = new Result<Pharmacy>(getService().favoritePharmacy(pharmacyId));
        } catch (RetrofitError error){
         result = new Result<Pharmacy>(error);
        }

        return result;
    }

    /**
     * The whole AddPharmacyParams object goes to the service, and the reply is wrapped as a
     * Pharmacy.
     */
    public Result<Pharmacy> addPharmacy(AddPharmacyParams addPharmacyParams){
        Result<Pharmacy> result;

        try{
            result = new Result<Pharmacy>(getService()
                    .addPharmacy(addPharmacyParams));
        } catch (RetrofitError error){
            result = new Result<Pharmacy>(error);
        }

        return result;
    }

    /**
     * Passes the id read from the params as the first argument and the same params object as the
     * second. updateBadgeCountForPrescriber below uses that order too but wraps a Doctor.
     */
    public Result<Patient> updateBadeCountForPatient(BadgeCountParams badgeCountParams){
        Result<Patient> result;

        try{
            result = new Result<Patient>(getService()
                    .updateBadeCountForPatient(badgeCountParams.getId(), badgeCountParams));
        } catch (RetrofitError requestError){
            result = new Result<Patient>(requestError);
        }

        return result;
    }

    public Result<Doctor> updateBadgeCountForPrescriber(BadgeCountParams params){
        Result<Doctor> result;

        try{
            result = new Result<Doctor>(
                    getService().updateBadgeCountForPrescriber(params.getId(), params));
        } catch (RetrofitError requestError){
            result = new Result<Doctor>(requestError);
        }

        return result;
    }

    /**
     * Picks the endpoint from the params: a non-null getApiPrescriber() sends the prescriber
     * variant, and any other case goes to the patient variant. Both replies are wrapped as the
     * same response type.
     */
    public Result<ResendConfirmationEmailResponse> resendConfirmationEmail(ResendConfirmationEmailParams resendConfirmationEmailParams){
        Result<ResendConfirmationEmailResponse> result;

        try{
            if(resendConfirmationEmailParams.getApiPrescriber() != null){
               result = new Result<ResendConfirmationEmailResponse>(getService()
                       .resendConfirmationEmail(resendConfirmationEmailParams));
            }else{
                result = new Result<ResendConfirmationEmailResponse>(getService()
                        .resendPatientConfirmationEmail(resendConfirmationEmailParams));

            }
        } catch (RetrofitError error){
            result = new Result<ResendConfirmationEmailResponse>(error);
        }

        return result;
    }

    /**
     * Returns true only when the verification call completed without RetrofitError; nothing from
     * the reply reaches the caller.
     */
    public Boolean verifyPurchase(VerifyPurchaseParams verifyPurchaseParams){
        Boolean result;
        try{
            getService().verifyPurchase(verifyPurchaseParams);
            result = true;
        } catch (RetrofitError requestError){
            result = false;
        }

        return result;
    }

    /**
     * Same pattern as verifyPurchase, for the second purchase-verification parameter type.
     */
    public Boolean verifyAmazonPurchase(VerifyAmazonPurchaseParams verifyAmazonPurchaseParams){
        Boolean result;

        try{
            getService().verifyAmazonPurchase(verifyAmazonPurchaseParams);
            result = true;
        } catch (RetrofitError error){
            result = false;
        }

        return result;
    }

    /**
     * Wraps the FavoriteMedicationsResponse as a whole; no unpacking happens here.
     */
    public Result<FavoriteMedicationsResponse> getFavoriteMedications(){
        Result<FavoriteMedicationsResponse> result;

        try{
            result = new Result<FavoriteMedicationsResponse>(getService()
                    .getFavoriteMedications());
        } catch (RetrofitError error){
            result = new Result<FavoriteMedicationsResponse>(error);
        }

        return result;
    }

    /**
     * The Result is typed Object, so callers get no specific model from the reply.
     * removeFavoriteMedication below is typed the same way.
     */
    public Result<Object>addFavoriteMedication(FavoriteMedicationParams params){
        Result<Object> result;

        try{
            result = new Result<Object>(getService()
            .addFavoriteMedication(params));
        } catch (RetrofitError error){
            result = new Result<Object>(error);
        }

        return result;
    }

    public Result<Object>removeFavoriteMedication(Integer id){
        Result<Object> result;

        try{
            result = new Result<Object>(getService().removeFavoriteMedication(id));
        } catch (RetrofitError error){
            result = new Result<Object>(error);
        }

        return result;
    }

    /**
     * Builds the REST adapter lazily on first use, with SERVER_URL as endpoint, GsonUtil's Gson as
     * converter and the header interceptor. It then creates the NetworkService proxy and caches it
     * in mService, so every later call skips the build.
     */
    private NetworkService getService(){
        if(mService == null){
            Gson gson = GsonUtil.getGson();
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(SERVER_URL)
                    .setConverter(new GsonConverter(gson))
                    .setRequestInterceptor(new CustomRequestInterceptor())
                    .build();

        // The log level is set on the built adapter instead of through the builder and applies to
        // every call made through the service created from it.
        restAdapter.setLogLevel(LOG_LEVEL);

            mService = restAdapter.create(NetworkService.class);
        }

        return mService;
    }

    /**
     * Runs before every request sent through the adapter, so the headers reflect the preference
     * values at send time. A token or id stored later in PreferenceUtil applies to the next call
     * without rebuilding the service.
     */
    private class CustomRequestInterceptor implements RequestInterceptor{

        @Override
        public void intercept(RequestFacade request) {
            // Asks for JSON, which the GsonConverter set in getService decodes into the model
            // types.
            request.addHeader("Accept", "application/json");

            // When no token is stored, the request is still sent, only without the Authorization
            // header, and an info line is logged. With a token "abc" the header becomes
            // "Authorization: Token token=abc".
            if(mPreferenceUtil.getAuthToken() != null){
                String auth = mPreferenceUtil.getAuthToken();
                request.addHeader("Authorization", "Token token=" + auth);
            } else {
                Log.i(TAG, "auth_token is null");
            }

            // A nonzero doctor id wins even if a patient id is also stored: doctorId 12 and
            // patientId 7 give "Account: Doctor/12". When both are 0, no Account header is sent.
            if(mPreferenceUtil.getDoctorId() != 0){
                request.addHeader("Account", "Doctor/"+mPreferenceUtil.getDoctorId());
            } else if(mPreferenceUtil.getPatientId() != 0){
                request.addHeader("Account", "Patient/"+mPreferenceUtil.getPatientId());
            }
        }
    }
}
