/*
 * Keeps one Patient in mPatient and shares it with the host activity. Every resume fetches the
 * patient by the id stored in PreferenceUtil, hands it to the activity and renders it, and
 * showPatient then fetches the default pharmacy separately. Editing copies mPatient into the form,
 * and saving writes the form back into that same object before sending it, so the server's answer
 * or a reload replaces it afterwards. Card photos come back from CameraActivity through
 * onActivityResult and are uploaded for the side the request code names; a successful upload
 * reloads the patient.
 */
package com.dravitor.android.ui.patient.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Address;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Pharmacy;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.network.models.UpdatePatient;
import com.dravitor.android.ui.CameraActivity;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

/**
 * Shows the patient's details, default pharmacy and insurance card photos. The details can be
 * edited and saved, each card photo taken again with CameraActivity and uploaded, and the pharmacy
 * changed in the pharmacy selection. The hosting activity must implement Callbacks.
 */
public class PatientProfileFragment extends RightLockedRoboFragment {

    public static final String TAG = PatientProfileFragment.class.getSimpleName();

    /**
     * Request codes for CameraActivity; onActivityResult uses them to tell which card side to
     * upload and ignores any other code.
     */
    private static final int REQUEST_INSURANCE_FRONT = 1;
    private static final int REQUEST_INSURANCE_BACK = 2;

    /**
     * Supplies the patient id that loadPatient sends to the server.
     */
    @Inject
    private PreferenceUtil mPreferenceUtil;
    @Inject
    private NetworkClient mNetworkClient;

    /**
     * PatientProfileFragment$$ViewInjector assigns these view fields directly.
     */
    TextView mErrorTextView;
    TextView mNameTextView;
    TextView mIdTextView;
    TextView mDOBTextView;
    TextView mPatientAddress;
    TextView mPatientPhoneNumber;
    TextView mPatientSSN;
    TextView mPatientEmail;
    TextView mPatientPharmacyName;
    TextView mPatientPharmacyAddress;
    TextView mPatientAllergies;
    View mEditButton;
    LinearLayout mInformationLayout;
    LinearLayout mEditLayout;
    ProgressBar mProgressBar;
    EditText mEditFirstName;
    EditText mEditMiddleName;
    EditText mEditLastName;
    EditText mEditDob;
    EditText mEditPhoneNumber;
    EditText mEditEmail;
    EditText mEditSSN;
    EditText mEditStreet;
    EditText mEditStreet2;
    EditText mEditCity;
    EditText mEditState;
    EditText mEditZip;
    TextView mEditPharmacyName;
    TextView mEditPharmacyAddress;
    EditText mEditAllergies;
    ImageView insuranceViewFront;
    ImageView insuranceViewBack;
    View showInsuranceCardFront;
    View showInsuranceCardBack;

    private Callbacks mCallback;
    /**
     * Null until the first GetPatientAsync succeeds; the edit, save and photo paths return early
     * while it is null, and the upload task reads it on a pool thread.
     */
    private Patient mPatient;

    public interface Callbacks {
        /**
         * Opens the pharmacy selection to change the default pharmacy.
         */
        void loadPharmacyFromPatientProfileFragment();

        /**
         * True when this screen was opened right after the pharmacy selection saved a pharmacy.
         */
        boolean isPharmacyUpdated();

        void setPharmacyUpdated(boolean isUpdated);

        Patient getPatient();

        void setPatient(Patient patient);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for an activity that doesn't implement Callbacks, and the rethrown
            // exception names the interface the host is missing.
            mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement PatientProfileFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_profile, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The patient is fetched on every resume, which also picks up a pharmacy that was just
        // changed, so the flag is only cleared.
        if (mCallback.isPharmacyUpdated()) {
            mCallback.setPharmacyUpdated(false);
        }
        loadPatient();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    private void loadPatient() {
        mInformationLayout.setVisibility(View.GONE);
        mEditLayout.setVisibility(View.GONE);
        mErrorTextView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        // The id is read from preferences on each call, not from mPatient, so a reload works
        // before any patient is loaded.
        new GetPatientAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPreferenceUtil.getPatientId());
    }

    /**
     * Requires mPatient to be set; it runs after each fetch or save, and each run starts a new
     * pharmacy lookup.
     */
    private void showPatient() {
        mProgressBar.setVisibility(View.GONE);
        mEditLayout.setVisibility(View.GONE);
        // Shown again because editButtonClicked hid it.
        mEditButton.setVisibility(View.VISIBLE);
        mInformationLayout.setVisibility(View.VISIBLE);

        mNameTextView.setText(mPatient.getFullName());
        // textOf turns null values into empty text; the full name is set as returned.
        mIdTextView.setText(textOf(mPatient.getIdentificationNumber()));
        mDOBTextView.setText(textOf(mPatient.getDateOfBirthString()));
        mPatientAddress.setText(textOf(mPatient.getFullAddress()));
        mPatientPhoneNumber.setText(textOf(mPatient.getPhone()));
        mPatientSSN.setText(textOf(mPatient.getSsn()));
        mPatientEmail.setText(textOf(mPatient.getEmail()));
        mPatientAllergies.setText(textOf(mPatient.getAllergies()));

        showInsuranceCard(mPatient.getInsuranceFrontUrl(), insuranceViewFront, showInsuranceCardFront);
        showInsuranceCard(mPatient.getInsuranceBackUrl(), insuranceViewBack, showInsuranceCardBack);

        // With no default pharmacy, both the read-only and the edit labels show the no-pharmacy
        // text and no lookup starts.
        if (mPatient.getDefaultPharmacyId() != null) {
            new GetPharmacyAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPatient.getDefaultPharmacyId());
        } else {
            mPatientPharmacyName.setText(getString(R.string.no_pharmacy_selected));
            mEditPharmacyName.setText(getString(R.string.no_pharmacy_selected));
        }
    }

    private void showInsuranceCard(String url, ImageView imageView, View cardView) {
        // TextUtils.isEmpty covers both null and "", so a patient without that photo gets no card
        // view.
        if (TextUtils.isEmpty(url)) {
            cardView.setVisibility(View.GONE);
        } else {
            cardView.setVisibility(View.VISIBLE);
            // Picasso loads the image off the main thread and sets it on imageView once it
            // arrives.
            Picasso.with(getActivity()).load(url).into(imageView);
        }
    }

    private void showPharmacy(Pharmacy pharmacy) {
        // Stays empty when the pharmacy has no address, so both address views are cleared.
        String address = "";
        if (pharmacy.getAddress() != null) {
            // Joins street, a line break, city, the comma_space string, state, a space and zip
            // into one two-line text.
            address = pharmacy.getAddress().getStreet() + "\n" + pharmacy.getAddress().getCity()
                    + getString(R.string.comma_space) + pharmacy.getAddress().getState() + " "
                    + pharmacy.getAddress().getZip();
        }
        mPatientPharmacyName.setText(pharmacy.getName());
        mPatientPharmacyAddress.setText(address);
        mEditPharmacyName.setText(pharmacy.getName());
        mEditPharmacyAddress.setText(address);
    }

    private String textOf(String value) {
        // Maps null to an empty string and passes every other value through.
        return value == null ? "" : value;
    }

    public void editButtonClicked() {
        // Before the first load finishes there is nothing to edit, so the tap is ignored.
        if (mPatient == null) return;

        mEditFirstName.setText(mPatient.getFirstName());
        mEditMiddleName.setText(mPatient.getMiddleName());
        mEditLastName.setText(mPatient.getLastName());
        mEditDob.setText(mPatient.getDateOfBirth());
        mEditPhoneNumber.setText(mPatient.getPhone());
        mEditEmail.setText(mPatient.getEmail());
        mEditSSN.setText(mPatient.getSsn());
        mEditAllergies.setText(mPatient.getAllergies());
        Address address = mPatient.getAddress();
        // Without an address, the street, city, state and zip fields keep whatever text they last
        // held.
        if (address != null) {
            mEditStreet.setText(address.getStreet());
            mEditStreet2.setText(address.getStreet2());
            mEditCity.setText(address.getCity());
            mEditState.setText(address.getState());
            mEditZip.setText(address.getZip());
        }

        // Hides the read view and the edit button so only the form shows until save.
        mInformationLayout.setVisibility(View.GONE);
        mEditButton.setVisibility(View.GONE);
        mEditLayout.setVisibility(View.VISIBLE);
    }

    public void saveButtonClicked() {
        if (mPatient == null) return;

        // Writes straight into mPatient, the object already handed to the activity through
        // setPatient, before the server has answered.
        mPatient.setFirstName(mEditFirstName.getText().toString());
        mPatient.setMiddleName(mEditMiddleName.getText().toString());
        mPatient.setLastName(mEditLastName.getText().toString());
        mPatient.setDateOfBirth(mEditDob.getText().toString());
        mPatient.setPhone(mEditPhoneNumber.getText().toString());
        mPatient.setEmail(mEditEmail.getText().toString());
        mPatient.setSsn(mEditSSN.getText().toString());
        mPatient.setAllergies(mEditAllergies.getText().toString());
        // Empty fields become empty strings in the new Address, and it replaces the old address as
        // a whole.
        mPatient.setAddress(new Address(mEditStreet.getText().toString(), mEditStreet2.getText().toString(),
                mEditCity.getText().toString(), mEditState.getText().toString(), mEditZip.getText().toString()));

        mEditLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        // The progress bar stays until a callback either shows the saved patient or reloads.
        new UpdatePatientAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UpdatePatient(mPatient));
    }

    public void uploadFrontButtonClicked() {
        // Both buttons start the same intent; only the request code records which side was asked
        // for.
        startActivityForResult(new Intent(getActivity(), CameraActivity.class), REQUEST_INSURANCE_FRONT);
    }

    public void uploadBackButtonClicked() {
        startActivityForResult(new Intent(getActivity(), CameraActivity.class), REQUEST_INSURANCE_BACK);
    }

    public void changePharmacyButtonClicked() {
        // When the activity returns here, onResume reloads the patient, which picks up the new
        // pharmacy.
        mCallback.loadPharmacyFromPatientProfileFragment();
    }

    /**
     * CameraActivity returns the saved photo's path under EXTRA_FILE_PATH.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures, a missing path and an unloaded patient are all ignored, since the
        // upload needs both the file and mPatient.
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(CameraActivity.EXTRA_FILE_PATH) == null || mPatient == null) {
            return;
        }
        if (requestCode == REQUEST_INSURANCE_FRONT || requestCode == REQUEST_INSURANCE_BACK) {
            // The photo is sent with the MIME type from the image_jpeg_type string resource.
            TypedFile photo = new TypedFile(getString(R.string.image_jpeg_type), new File(data.getStringExtra(CameraActivity.EXTRA_FILE_PATH)));
            // true selects the front upload, so e.g. request code 2 uploads the back.
            new UploadInsuranceAsync(requestCode == REQUEST_INSURANCE_FRONT).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photo);
        }
    }

    /**
     * Leaves the info and edit layouts hidden, as loadPatient or saveButtonClicked left them.
     */
    private void showError() {
        mProgressBar.setVisibility(View.GONE);
        mErrorTextView.setVisibility(View.VISIBLE);
    }

    private class GetPatientAsync extends BaseRestAsync<Integer, Patient> {

        @Override
        protected Result<Patient> doInBackground(Integer... params) {
            return mNetworkClient.getPatientAsPatient(params[0]);
        }

        @Override
        public void onSuccess(Patient patient) {
            if (getActivity() == null || PatientProfileFragment.this == null || !PatientProfileFragment.this.isVisible())
                return;
            // The fetched object replaces any earlier one, including one that holds unsaved edits.
            mPatient = patient;
            // The activity hands this patient on to the pharmacy selection.
            mCallback.setPatient(mPatient);
            showPatient();
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get the patient", error);
            if (getActivity() == null || PatientProfileFragment.this == null || !PatientProfileFragment.this.isVisible())
                return;
            showError();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get the patient");
            if (getActivity() == null || PatientProfileFragment.this == null || !PatientProfileFragment.this.isVisible())
                return;
            showError();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to get the patient");
            if (getActivity() == null || PatientProfileFragment.this == null || !PatientProfileFragment.this.isVisible())
                return;
            // An empty patient response is shown as an error, since there is nothing to render.
            showError();
        }
    }

    private class GetPharmacyAsync extends BaseRestAsync<Integer, Pharmacy> {

        @Override
        protected Result<Pharmacy> doInBackground(Integer... params) {
            return mNetworkClient.getPharmacyById(params[0]);
        }

        @Override
        public void onSuccess(Pharmacy pharmacy) {
            if (getActivity() == null || PatientProfileFragment.this == null || !PatientProfileFragment.this.isVisible())
                return;
            // Fills both the read-only and the edit pharmacy views.
            showPharmacy(pharmacy);
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get the pharmacy", error);
            if (getActivity() == null || PatientProfileFragment.this == null || !PatientProfileFragment.this.isVisible())
                return;
            // Only the read-only name changes; the edit label and both address views keep their
            // earlier text.
            mPatientPharmacyName.setText(getString(R.string.pharmacy_not_found));
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get the pharmacy");
            if (getActivity() == null || PatientProfileFragment.this == null || !PatientProfileFragment.this.isVisible())
                return;
            mPatientPharmacyName.setText(getString(R.string.pharmacy_not_found));
        }

        @Override
        public void onEmptyResult() {
            // An empty result leaves the pharmacy views as they were.
            Log.w(TAG, "Empty result returned while trying to get the pharmacy");
        }
    }

    private class UpdatePatientAsync extends BaseRestAsync<UpdatePatient, Patient> {

        @Override
        protected Result<Patient> doInBackground(UpdatePatient... params) {
            return mNetworkClient.updatePatient(params[0]);
        }

        @Override
        public void onSuccess(Patient patient) {
            if (getActivity() == null || PatientProfileFragment.this == null || !PatientProfileFragment.this.isVisible())
                return;
            // The server's copy replaces the locally edited object, so fields the server changed
            // show as stored.
            mPatient = patient;
            mCallback.setPatient(mPatient);
            Toast.makeText(getActivity(), getString(R.string.profile_saved), Toast.LENGTH_SHORT).show();
            showPatient();
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to update the patient", error);
            if (getActivity() == null || PatientProfileFragment.this == null || !PatientProfileFragment.this.isVisible())
                return;
            Toast.makeText(getActivity(), getString(R.string.profile_save_failed), Toast.LENGTH_SHORT).show();
            // Reloading replaces mPatient, whose fields already hold the unsaved edits, with the
            // server's copy.
            loadPatient();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to update the patient");
            if (getActivity() == null || PatientProfileFragment.this == null || !PatientProfileFragment.this.isVisible())
                return;
            Toast.makeText(getActivity(), getString(R.string.profile_save_failed), Toast.LENGTH_SHORT).show();
            loadPatient();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to update the patient");
            if (getActivity() == null || PatientProfileFragment.this == null || !PatientProfileFragment.this.isVisible())
                return;
            // Reloads without a message, which also drops the local edits.
            loadPatient();
        }
    }

    /**
     * Uploads one card photo, the front when mFront is set, then loads the patient again for the
     * new photo's address. NetworkClient only tells success from failure, so false is handled as
     * a failure.
     */
    private class UploadInsuranceAsync extends BaseRestAsync<TypedFile, Boolean> {

        /**
         * Set once per task from the request code; decides which client call runs.
         */
        private boolean mFront;

        public UploadInsuranceAsync(boolean front) {
            mFront = front;
        }

        @Override
        protected Result<Boolean> doInBackground(TypedFile... params) {
            if (mFront) {
                // mPatient is read here on a pool thread; onActivityResult starts this task only
                // once it is non-null.
                return new Result<Boolean>(mNetworkClient.updateInsuranceFront(mPatient, params[0]));
            }
            return new Result<Boolean>(mNetworkClient.updateInsuranceBack(mPatient, params[0]));
        }

        @Override
        public void onSuccess(Boolean uploaded) {
            if (getActivity() == null || PatientProfileFragment.this == null || !PatientProfileFragment.this.isVisible())
                return;
            if (uploaded) {
                Toast.makeText(getActivity(), getString(R.string.insurance_card_uploaded), Toast.LENGTH_SHORT).show();
                // Only a true answer reloads; after a false answer the old card image stays.
                loadPatient();
            } else {
                Toast.makeText(getActivity(), getString(R.string.insurance_card_upload_failed), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to upload an insurance card", error);
            if (getActivity() == null || PatientProfileFragment.this == null || !PatientProfileFragment.this.isVisible())
                return;
            // Failures and timeouts only show the toast; the card on screen is unchanged.
            Toast.makeText(getActivity(), getString(R.string.insurance_card_upload_failed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to upload an insurance card");
            if (getActivity() == null || PatientProfileFragment.this == null || !PatientProfileFragment.this.isVisible())
                return;
            Toast.makeText(getActivity(), getString(R.string.insurance_card_upload_failed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEmptyResult() {
            // An empty result is logged only, with no toast or reload.
            Log.w(TAG, "Empty result returned while trying to upload an insurance card");
        }
    }
}
