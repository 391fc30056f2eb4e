/*
 * Collects a clinic's name, phone, fax and address as one step of prescriber sign-up, then submits
 * the whole request. onCreateView inflates the form, binds its inputs and sets up the keyboard
 * action on the zip field. A tap on the sign-up button runs validateFields, copies the inputs into
 * the PrescriberSignUpRequest held by the SignUpActivity, and starts RegisterPrescriberAccount in
 * the background. That task's callbacks report a timeout or server error with a toast, or on
 * success show a dialog that leads to LoginActivity. mSignUpActivity is the shared state every
 * step relies on, both as context for toasts, dialogs and the keyboard and as owner of the
 * request.
 */
package com.dravitor.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.Errors;
import com.dravitor.android.network.models.PrescriberSignUpRequest;
import com.dravitor.android.network.models.Result;
import com.google.inject.Inject;

import retrofit.RetrofitError;

import roboguice.fragment.RoboFragment;

public class ClinicInfoFragment extends RoboFragment {

    public static final String TAG = ClinicInfoFragment.class.getSimpleName();

    /**
     * Supplied by RoboGuice; only RegisterPrescriberAccount uses it, off the main thread.
     */
    @Inject
    private NetworkClient mNetworkClient;

    /**
     * These inputs are assigned by ButterKnife.inject in onCreateView and stay null until then, so
     * nothing may read them before the view exists.
     */
    @InjectView(R.id.account_setup_clinic_name)
    public EditText mClinicNameEdit;

    @InjectView(R.id.account_setup_phone)
    public EditText mPhoneEdit;

    @InjectView(R.id.account_setup_fax)
    public EditText mFaxEdit;

    @InjectView(R.id.account_setup_street)
    public EditText mStreetEdit;

    @InjectView(R.id.account_setup_street_2)
    public EditText mStreet2Edit;

    @InjectView(R.id.account_setup_city)
    public EditText mCityEdit;

    @InjectView(R.id.account_setup_state)
    public EditText mStateEdit;

    @InjectView(R.id.account_setup_zip)
    public EditText mZipEdit;

    private SignUpActivity mSignUpActivity;

    /**
     * Use this factory rather than the bare constructor. mSignUpActivity is set here, through
     * setSignUpActivity, or in onAttach when the system recreates the fragment, and the
     * validation, submission and callbacks all call into it.
     */
    public static ClinicInfoFragment getInstance(SignUpActivity signUpActivity) {
        ClinicInfoFragment clinicInfoFragment = new ClinicInfoFragment();
        clinicInfoFragment.setSignUpActivity(signUpActivity);
        return clinicInfoFragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, which is why onAttach
     * has to set the activity again.
     */
    public ClinicInfoFragment() {
    }

    public void setSignUpActivity(SignUpActivity signUpActivity){
        mSignUpActivity = signUpActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a SignUpActivity, and it replaces
        // whatever getInstance stored with the activity actually attached.
        setSignUpActivity((SignUpActivity) activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_clinic_info, container, false);
        // Binding must come between inflating and initViews, which reads mZipEdit.
        ButterKnife.inject(this, rootView);

        initViews();

        return rootView;
    }

    /**
     * Checks the required fields in form order and stops at the first one that is blank after
     * trimming, so only one message is toasted; the second street line is never checked and may
     * stay empty. For example, name "Acme" with phone "   " gives the phone error, and the later
     * fields are not looked at. Returns true only when all seven checked fields hold text.
     */
    private boolean validateFields() {
        String errorString = null;
        boolean result = false;
        if (mClinicNameEdit.getText().toString().trim().equals("")) {
            errorString = getString(R.string.signup_clinic_name_error);
        } else if (mPhoneEdit.getText().toString().trim().equals("")) {
            errorString = getString(R.string.signup_phone_error);
        } else if (mFaxEdit.getText().toString().trim().equals("")) {
            errorString = getString(R.string.signup_fax_error);
        } else if (mStreetEdit.getText().toString().trim().equals("")) {
            errorString = getString(R.string.signup_street_error);
        } else if (mCityEdit.getText().toString().trim().equals("")) {
            errorString = getString(R.string.signup_city_error);
        } else if (mStateEdit.getText().toString().trim().equals("")) {
            errorString = getString(R.string.signup_state_error);
        } else if (mZipEdit.getText().toString().trim().equals("")) {
            errorString = getString(R.string.signup_zip_error);
        } else {
            result = true;
        }

        if (!result) {
            // errorString is set in every branch that leaves result false, so the toast never
            // shows null text.
            Toast.makeText(mSignUpActivity, errorString, Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    @OnClick(R.id.account_setup_sign_up_button)
    public void signUpClicked(View v) {
        // On a failed check the toast from validateFields is all the user sees, and no request is
        // touched.
        if (validateFields()) {

            PrescriberSignUpRequest prescriberSignUpRequest = mSignUpActivity.getPrescriberSignUpRequest();

            // If the activity holds no request from the earlier step, go back rather than filling
            // one in, and send nothing.
            if (prescriberSignUpRequest == null) {
                mSignUpActivity.onBackPressed();
                return;
            } else {
                // Values are stored untrimmed even though validation trimmed them, so a zip typed
                // as " 12345 " is sent with its spaces, and a null Editable becomes null.
                // getApiPrescriber, clinicAttributes and getAddress must all be non-null here or
                // this throws.
                prescriberSignUpRequest.getApiPrescriber().clinicAttributes.setName(mClinicNameEdit.getText() != null ? mClinicNameEdit.getText().toString() : null);
                prescriberSignUpRequest.getApiPrescriber().phone = (mPhoneEdit.getText() != null ? mPhoneEdit.getText().toString() : null);
                prescriberSignUpRequest.getApiPrescriber().fax = (mFaxEdit.getText() != null ? mFaxEdit.getText().toString() : null);

                prescriberSignUpRequest.getApiPrescriber().clinicAttributes.getAddress().setStreet(mStreetEdit.getText() != null ? mStreetEdit.getText().toString() : null);
                prescriberSignUpRequest.getApiPrescriber().clinicAttributes.getAddress().setStreet2(mStreet2Edit.getText() != null ? mStreet2Edit.getText().toString() : null);
                prescriberSignUpRequest.getApiPrescriber().clinicAttributes.getAddress().setCity(mCityEdit.getText() != null ? mCityEdit.getText().toString() : null);
                prescriberSignUpRequest.getApiPrescriber().clinicAttributes.getAddress().setState(mStateEdit.getText() != null ? mStateEdit.getText().toString() : null);
                prescriberSignUpRequest.getApiPrescriber().clinicAttributes.getAddress().setZip(mZipEdit.getText() != null ? mZipEdit.getText().toString() : null);


            }

            mSignUpActivity.setPrescriberSignUpRequest(prescriberSignUpRequest);
            // The request was filled in place, so the line above hands back the same instance the
            // activity returned. THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks
            // instead of queueing behind them on the default serial executor.
            new RegisterPrescriberAccount(prescriberSignUpRequest).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void initViews() {

        mZipEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the zip field, the last input, drops focus and hides the soft keyboard;
                // returning false leaves the default handling for the action in place.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    mZipEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) mSignUpActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mZipEdit.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    /**
     * An inner class, so it reaches the fragment's network client, activity and isAdded; each
     * instance carries the request it was built with.
     */
    private class RegisterPrescriberAccount extends BaseRestAsync<Void, Doctor> {

        private PrescriberSignUpRequest mRequest;

        public RegisterPrescriberAccount(PrescriberSignUpRequest request) {
            mRequest = request;
        }

        @Override
        protected Result<Doctor> doInBackground(Void... params) {
            // Runs on a worker thread, so it only makes the call and leaves the UI work to the
            // callbacks.
            return mNetworkClient.registerPrescriberAccount(mRequest);
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to register subscriber");
            // The toast is shown only while the activity is not finishing and still holds this
            // fragment (a rotation replaces both).
            if (!mSignUpActivity.isFinishing() && mSignUpActivity != null && !mSignUpActivity.isFinishing() && isAdded()) {
                Toast.makeText(mSignUpActivity, getString(R.string.timed_out_while_trying_to_register_account), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEmptyResult() {
            // Only logs: the user gets no toast and no dialog in this case, and the form stays as
            // it is.
            Log.w(TAG, "Empty result returned while trying to register subscriber");
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred trying to register subscriber", error);
            if (!mSignUpActivity.isFinishing() && mSignUpActivity != null && !mSignUpActivity.isFinishing() && isAdded()) {
                // The error body is read twice, once as a single Error and once as an Errors list.
                // A ClassCastException is logged and leaves that variable null, so either or both
                // may be null below.
                com.dravitor.android.network.models.Error e = null;
                Errors es = null;
                try {
                    e = (com.dravitor.android.network.models.Error) error.getBodyAs(com.dravitor.android.network.models.Error.class);
                } catch (ClassCastException cce) {
                    Log.e(TAG, "Filed to convert body to Error class", cce);
                }
                try {
                    es = (Errors) error.getBodyAs(Errors.class);
                } catch (ClassCastException cce) {
                    Log.e(TAG, "Filed to convert body to Errors class", cce);
                }

                // Picks the toast text: the first entry of the Errors list if it is non-empty,
                // otherwise the single Error text, otherwise just the generic message. For
                // example, a list whose first entry is "Email taken" shows the registration-error
                // string followed by ". Email taken", and any further entries are dropped.
                if (es != null && es.getErrors() != null && es.getErrors().size() > 0 && es.getErrors().get(0) != null && !TextUtils.isEmpty(es.getErrors().get(0))) {
                    String str = getString(R.string.signup_registration_error) + ". " + es.getErrors().get(0);
                    Toast.makeText(mSignUpActivity, str, Toast.LENGTH_SHORT).show();
                } else if (e != null && e.getError() != null && !TextUtils.isEmpty(e.getError())) {
                    String str = getString(R.string.signup_registration_error) + ". " + e.getError();
                    Toast.makeText(mSignUpActivity, str, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mSignUpActivity, getString(R.string.signup_registration_error), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onSuccess(Doctor info) {
            if (!mSignUpActivity.isFinishing() && mSignUpActivity != null && !mSignUpActivity.isFinishing() && isAdded()) {
                // The dialog is only shown while the fragment is still added; otherwise the
                // account is created with no confirmation on screen.
                showConfirmAccountDialog();
            }
        }
    }

    private void showConfirmAccountDialog() {

        if (mSignUpActivity.isFinishing() || mSignUpActivity == null || mSignUpActivity.isFinishing()) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mSignUpActivity);

        alertDialogBuilder.setTitle(getString(R.string.account_created));

        // setCancelable(true) lets back dismiss the dialog without running the OK handler, which
        // leaves the user on this form rather than at login.
        alertDialogBuilder
                .setMessage(getString(R.string.account_created_message))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    // OK opens LoginActivity and finishes the sign-up activity, so back from login
                    // does not return to the form.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent(mSignUpActivity, LoginActivity.class);
                        startActivity(intent);
                        mSignUpActivity.finish();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
