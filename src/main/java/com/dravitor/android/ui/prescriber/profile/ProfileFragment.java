/*
 * Shows and edits the signed-in prescriber's profile. Each resume runs loadDoctor, which shows the
 * progress layout and starts GetDoctorAsync. A successful fetch is handed to the host's
 * Callbacks.setDoctor and then to showDoctor, which fills the read-only layout and keeps the
 * doctor in mDoctor. Editing, saving and signing all need mDoctor, so they do nothing until a
 * fetch has succeeded. A save or signature upload that succeeds ends in another loadDoctor rather
 * than updating the views from its own result, and every async callback touches views only while
 * the fragment is attached and visible.
 */
package com.dravitor.android.ui.prescriber.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Address;
import com.dravitor.android.network.models.Clinic;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.network.models.UpdateDoctor;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.ui.prescriber.script.ScriptSignatureActivity;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

/**
 * The prescriber's profile: details, stored signature and prescriptions remaining, fetched again
 * on every resume. The details can be edited and saved, a new signature drawn and uploaded, and
 * more prescriptions bought through the host activity.
 */
public class ProfileFragment extends RightLockedRoboFragment {

    /**
     * Log tag for every message the three async tasks write.
     */
    public static final String TAG = ProfileFragment.class.getSimpleName();

    // Same request code and activity as ScriptFragment's signing.
    private static final int SIGNATURE_REQUEST_CODE = 1;

    // Bound by ProfileFragment$$ViewInjector
    public LinearLayout mEditLayout;
    /**
     * Edit fields, filled from mDoctor by onEditClick and read back by onSaveClick; when the
     * doctor has no clinic or address, those fields keep whatever text they already held.
     */
    public EditText mFirstNameEditText;
    public EditText mLastNameEditText;
    public EditText mClinicNameEditText;
    public EditText mStreetEditText;
    public EditText mStreetTwoEditText;
    public EditText mCityEditText;
    public EditText mStateEditText;
    public EditText mZipEditText;
    public EditText mPhoneEditText;
    public EditText mFaxEditText;
    public EditText mNpiEditText;
    public EditText mDeaEditText;
    /**
     * Shown by showDoctor and hidden by onEditClick, always the opposite of mEditLayout after
     * either call.
     */
    public LinearLayout mTextLayout;
    public TextView mNameTextView;
    public TextView mAddressTextView;
    public TextView mPhoneTextView;
    public TextView mFaxTextView;
    public TextView mNpiTextView;
    public TextView mDeaTextView;
    /**
     * Shown while a fetch or a save runs; hidden by showDoctor or by the error paths of those two
     * tasks.
     */
    public RelativeLayout mProgressBarLayout;
    // A signature drawn here, shown until the view is recreated
    public ImageView mImageView;
    // The stored signature, loaded from the doctor's signature url
    public ImageView mSignatureView;
    /**
     * Appears only when a fetch fails, times out or returns empty; loadDoctor and showDoctor hide
     * it again.
     */
    public TextView mErrorText;
    /**
     * Hidden whenever the doctor has no clinic, no subscription or no remaining count.
     */
    public LinearLayout mPrescriptionsRemainingLayout;
    public TextView mPrescriptionsRemaining;
    public TextView mBuy100PrescriptionsButton;
    public TextView mBuy20PrescriptionsButton;

    /**
     * Supplies the doctor id for each fetch and hands back the drawn signature bitmap.
     */
    @Inject
    private PreferenceUtil mPreferenceUtil;

    /**
     * Called only from the async tasks' background threads.
     */
    @Inject
    private NetworkClient mNetworkClient;

    /**
     * The host activity, set in onAttach and used to pass on each fetched doctor.
     */
    private Callbacks mCallback;
    /**
     * Last doctor shown; null until the first fetch succeeds, which is why edit, save and
     * signature results are ignored before then.
     */
    private Doctor mDoctor;

    /**
     * The host activity keeps the doctor the other screens show, so each fetched doctor is handed
     * to it.
     */
    public interface Callbacks {
        void setDoctor(Doctor doctor);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement Callbacks fails here at attach time rather than later,
        // when a fetch returns.
        try {
            mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement ProfileFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prescriber_profile, container, false);
        // Binds the view fields above to this layout; they stay bound until onDestroyView resets
        // them.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bindings so the fragment holds no views once its view is gone.
        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The remaining count changes with every script sent, so the doctor is fetched each time.
        loadDoctor();
    }

    private void loadDoctor() {
        // Hides an earlier error before the new request starts, so a retry does not show both
        // error and progress.
        mErrorText.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        // Runs on the thread pool, so it does not wait behind other AsyncTasks on the default
        // serial executor.
        new GetDoctorAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills the read-only layout from doctor and shows it. The activity also calls this after a
     * purchase, with the doctor fetched again.
     */
    public void showDoctor(Doctor doctor) {
        mDoctor = doctor;

        mNameTextView.setText(doctor.getFullName());
        // Two lines: street and second street, then city, state and zip.
        mAddressTextView.setText(doctor.getStreetAndStreetTwo() + "\n" + doctor.getCityAndStateAndZip());
        // labelled returns an empty string for a null value, so a missing phone shows nothing
        // rather than a bare label.
        mPhoneTextView.setText(labelled(R.string.phone_colon, doctor.getPhone()));
        mFaxTextView.setText(labelled(R.string.fax_colon, doctor.getFax()));
        mNpiTextView.setText(labelled(R.string.npi_colon, doctor.getNpi()));
        mDeaTextView.setText(labelled(R.string.dea_colon, doctor.getDea()));

        // Each link in the chain can be null; any non-null count is shown, and only a null one
        // hides the layout.
        if (doctor.getClinic() != null && doctor.getClinic().getSubscription() != null
                && doctor.getClinic().getSubscription().getPrescriptionsRemaining() != null) {
            mPrescriptionsRemaining.setText(getString(R.string.prescriber_profile_prescriptions_remaining,
                    doctor.getClinic().getSubscription().getPrescriptionsRemaining()));
            mPrescriptionsRemainingLayout.setVisibility(View.VISIBLE);
        } else {
            mPrescriptionsRemainingLayout.setVisibility(View.GONE);
        }

        // With no url, mSignatureView keeps whatever image it already had.
        if (doctor.getSignatureUrl() != null && !doctor.getSignatureUrl().isEmpty()) {
            Picasso.with(getActivity()).load(doctor.getSignatureUrl()).into(mSignatureView);
        }

        // Every successful fetch ends in the read-only layout, so a save leaves edit mode only
        // when the fetch it triggers returns.
        mProgressBarLayout.setVisibility(View.GONE);
        mErrorText.setVisibility(View.GONE);
        mEditLayout.setVisibility(View.GONE);
        mTextLayout.setVisibility(View.VISIBLE);
    }

    private String labelled(int labelId, String value) {
        // For a fax of 555 this gives the fax label, a space and 555; for a null fax it gives an
        // empty string with no label.
        return value != null ? getString(labelId) + " " + value : "";
    }

    public void onEditClick() {
        // Nothing to edit before the first fetch has filled mDoctor.
        if (mDoctor == null) {
            return;
        }
        // A null value leaves the field empty, since TextView shows null text as empty.
        mFirstNameEditText.setText(mDoctor.getFirstName());
        mLastNameEditText.setText(mDoctor.getLastName());
        mPhoneEditText.setText(mDoctor.getPhone());
        mFaxEditText.setText(mDoctor.getFax());
        mNpiEditText.setText(mDoctor.getNpi());
        mDeaEditText.setText(mDoctor.getDea());
        Clinic clinic = mDoctor.getClinic();
        if (clinic != null) {
            mClinicNameEditText.setText(clinic.getName());
            Address address = clinic.getAddress();
            if (address != null) {
                mStreetEditText.setText(address.getStreet());
                mStreetTwoEditText.setText(address.getStreet2());
                mCityEditText.setText(address.getCity());
                mStateEditText.setText(address.getState());
                mZipEditText.setText(address.getZip());
            }
        }
        mTextLayout.setVisibility(View.GONE);
        mEditLayout.setVisibility(View.VISIBLE);
    }

    public void onSaveClick() {
        // Without mDoctor there is no id or email to send.
        if (mDoctor == null) {
            return;
        }
        // Every field is sent exactly as typed, empty strings included; nothing is checked before
        // sending.
        Address address = new Address(mStreetEditText.getText().toString(), mStreetTwoEditText.getText().toString(),
                mCityEditText.getText().toString(), mStateEditText.getText().toString(), mZipEditText.getText().toString());
        // Id and email come from the shown doctor because the form has no fields for them; the
        // clinic is built only from the clinic name and address fields.
        Doctor doctor = new Doctor(mDoctor.getId(), mDoctor.getEmail(), mFirstNameEditText.getText().toString(),
                mLastNameEditText.getText().toString(), mPhoneEditText.getText().toString(), mFaxEditText.getText().toString(),
                new Clinic(mClinicNameEditText.getText().toString(), address), mNpiEditText.getText().toString(),
                mDeaEditText.getText().toString());

        // The edit layout stays in place until the follow-up fetch switches to the read-only
        // layout or an error hides the progress.
        mProgressBarLayout.setVisibility(View.VISIBLE);
        new UpdateDoctorAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UpdateDoctor(doctor));
    }

    public void signButtonClicked() {
        Intent intent = new Intent(getActivity(), ScriptSignatureActivity.class);
        // Started from the fragment, so the result returns to this fragment's onActivityResult
        // under the same code.
        startActivityForResult(intent, SIGNATURE_REQUEST_CODE);
    }

    /**
     * ScriptSignatureActivity writes the drawn signature to temp.png and hands the bitmap back
     * through PreferenceUtil. It is shown at once and uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled drawing, a different request code or no doctor yet leaves the screen
        // unchanged.
        if (requestCode == SIGNATURE_REQUEST_CODE && resultCode == Activity.RESULT_OK && mDoctor != null) {
            mImageView.setImageBitmap(mPreferenceUtil.getBitmap());
            mImageView.setVisibility(View.VISIBLE);
            // The drawn bitmap stands in for the stored signature until the upload ends: success
            // reloads the doctor, failure shows mSignatureView again.
            mSignatureView.setVisibility(View.GONE);

            // The path is the app's files directory joined with the slash_temp_png string; it must
            // match the file ScriptSignatureActivity wrote.
            final File filePath = new File(getActivity().getFilesDir() + getString(R.string.slash_temp_png));
            // The mime type for the upload comes from the type string resource.
            final TypedFile typedFile = new TypedFile(getString(R.string.type), filePath);
            new UpdateSignatureAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, typedFile);
        }
    }

    /**
     * Passes a product id to the host's purchase flow; the cast fails if the host is any other
     * activity.
     */
    public void onBuy100PrescriptionsClick() {
        ((PrescriberMainActivity) getActivity()).purchasePrescriptions("100_prescriptions");
    }

    public void onBuy20PrescriptionsClick() {
        ((PrescriberMainActivity) getActivity()).purchasePrescriptions("20_prescriptions");
    }

    /**
     * Fetches the doctor by the id stored in preferences.
     */
    private class GetDoctorAsync extends BaseRestAsync<Void, Doctor> {

        @Override
        protected Result<Doctor> doInBackground(Void... params) {
            return mNetworkClient.getDoctorInfo(mPreferenceUtil.getDoctorId());
        }

        @Override
        public void onSuccess(Doctor doctor) {
            // Results can arrive after the fragment is detached or hidden; views are touched only
            // while it is attached and visible.
            if (getActivity() != null && ProfileFragment.this.isVisible()) {
                // The host receives the doctor before the views are filled from it.
                mCallback.setDoctor(doctor);
                showDoctor(doctor);
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get doctor", error);
            // Failure, timeout and an empty result all end in the same error display.
            showLoadError();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get doctor");
            showLoadError();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to get doctor");
            showLoadError();
        }

        private void showLoadError() {
            // The current layout is left as it was; only the progress is swapped for the error
            // text.
            if (getActivity() != null && ProfileFragment.this.isVisible()) {
                mProgressBarLayout.setVisibility(View.GONE);
                mErrorText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The update's Result carries the doctor that was sent, without subscription or signature, so
     * the doctor is fetched again once the server has accepted it.
     */
    private class UpdateDoctorAsync extends BaseRestAsync<UpdateDoctor, Doctor> {

        @Override
        protected Result<Doctor> doInBackground(UpdateDoctor... params) {
            // params[0] is the UpdateDoctor built in onSaveClick.
            return mNetworkClient.updateDoctor(params[0]);
        }

        @Override
        public void onSuccess(Doctor doctor) {
            // The doctor passed in is not shown; only the follow-up fetch updates mDoctor and the
            // views.
            if (getActivity() != null && ProfileFragment.this.isVisible()) {
                loadDoctor();
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to update doctor", error);
            showSaveError();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to update doctor");
            showSaveError();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to update doctor");
            showSaveError();
        }

        private void showSaveError() {
            // The edit layout stays open with what was typed, so the save can be tried again.
            if (getActivity() != null && ProfileFragment.this.isVisible()) {
                mProgressBarLayout.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getString(R.string.error_has_occured), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class UpdateSignatureAsync extends BaseRestAsync<TypedFile, Boolean> {

        @Override
        protected Result<Boolean> doInBackground(TypedFile... files) {
            // Wraps the boolean so it reaches onSuccess like any other result; mDoctor identifies
            // whose signature is replaced.
            return new Result<Boolean>(mNetworkClient.updateSignature(mDoctor, files[0]));
        }

        @Override
        public void onSuccess(Boolean saved) {
            if (getActivity() == null || !ProfileFragment.this.isVisible()) {
                return;
            }
            // A false result is handled the same way as a failed request.
            if (saved) {
                // The new signature may be served from the same url, so the cached image is
                // dropped before the doctor, and with it the script screen, loads it again.
                if (mDoctor.getSignatureUrl() != null && !mDoctor.getSignatureUrl().isEmpty()) {
                    Picasso.with(getActivity()).invalidate(mDoctor.getSignatureUrl());
                }
                loadDoctor();
            } else {
                showSignatureError();
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to update signature", error);
            showSignatureError();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to update signature");
            showSignatureError();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to update signature");
            showSignatureError();
        }

        /**
         * The stored signature is shown again in place of the one that was not saved.
         */
        private void showSignatureError() {
            if (getActivity() != null && ProfileFragment.this.isVisible()) {
                mImageView.setVisibility(View.GONE);
                mSignatureView.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), getString(R.string.signature_save_failure), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
