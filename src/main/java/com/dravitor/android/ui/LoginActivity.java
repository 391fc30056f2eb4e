/*
 * Drives sign-in through a chain of background tasks. signIn builds a patient or doctor login body
 * and starts PatientLoginAsync or DoctorLoginAsync. Their onSuccess stores the token and ids with
 * storeAccount and starts GetAccountsAsync, which opens AccountActivity when the login owns more
 * than one account and the matching home screen otherwise. The tasks report back on the main
 * thread and check isFinishing before touching views or opening screens. mPrescriber, set once in
 * onCreate, picks the back end for sign-in, password reset and confirmation resend. Push
 * registration starts from onCreate too and writes the device token and app version to
 * PreferenceUtil.
 */
package com.dravitor.android.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.amazon.device.messaging.ADM;
import com.crashlytics.android.Crashlytics;
import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.broadcasts.ADMMessageHandler;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.AccountList;
import com.dravitor.android.network.models.ApiUser;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.EmailHolder;
import com.dravitor.android.network.models.Errors;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.ResendConfirmationEmailParams;
import com.dravitor.android.network.models.ResendConfirmationEmailResponse;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.network.models.login.DoctorLogin;
import com.dravitor.android.network.models.login.PatientLogin;
import com.dravitor.android.ui.accounts.AccountActivity;
import com.dravitor.android.ui.patient.PatientMainActivity;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.utils.GooglePlayServicesUtil;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.dravitor.android.utils.amazon.AmazonUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.inject.Inject;

import java.io.IOException;

import io.fabric.sdk.android.Fabric;

import retrofit.RetrofitError;

import roboguice.activity.RoboActionBarActivity;

/**
 * The launcher. Signs the user in to the patient or the prescriber back end (chosen by package
 * name, as SignUpActivity does), stores the token and account id, and opens the home screen. It
 * also registers the device for push messages and stores the device token that sign-up sends.
 */
public class LoginActivity extends RoboActionBarActivity {
    public static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Project number of the GCM sender the back end pushes with (placeholder).
     */
    public static final String GCM_SENDER_ID = "000000000000";

    @Inject private GooglePlayServicesUtil mGooglePlayServicesUtil;
    @Inject private PreferenceUtil mPreferenceUtil;
    @Inject private NetworkClient mNetworkClient;

    // Views are bound by LoginActivity$$ViewInjector
    public EditText mEmailEditText;
    public EditText mPasswordEditText;
    public Button mSignInButton;
    public TextView mForgotPasswordTextView;
    public TextView mResendConfirmationEmail;
    public ProgressBar mProgressBar;

    /**
     * True when the package name contains SignUpActivity.PRESCRIBER_KEY. It selects the doctor
     * bodies and calls instead of the patient ones.
     */
    private boolean mPrescriber;
    /**
     * Set only when ADM had no id yet and a registration broadcast is awaited. onDestroy
     * unregisters it when it is set.
     */
    private BroadcastReceiver mAdmRegistrationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started before the layout, so errors from the rest of onCreate are
        // reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_login);
        ButterKnife.inject(this);

        // A null package name counts as the patient app.
        mPrescriber = getPackageName() != null && getPackageName().contains(SignUpActivity.PRESCRIBER_KEY);

        // Without Play services, registerForPush can still use ADM on an Amazon install, but it
        // skips GCM.
        boolean playServices = mGooglePlayServicesUtil.checkPlayServices(this);
        registerForPush(playServices);

        // A token kept from the last sign-in signs in again without the form.
        if (mPreferenceUtil.getAuthToken() != null) {
            // The token is passed with null email and password. The form stays on screen behind
            // the progress bar, so it can be used if the token fails.
            signIn(null, null, mPreferenceUtil.getAuthToken());
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only when ADM registration was started, hence the null check.
        if (mAdmRegistrationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAdmRegistrationReceiver);
        }
        super.onDestroy();
    }

    public void onLoginClick() {
        // The email is trimmed but the password is not, so spaces inside or around a password are
        // sent as typed.
        String email = mEmailEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString();
        // Both fields must be non-empty before a request is made; otherwise only a toast is shown.
        if (email.equals("") || password.equals("")) {
            Toast.makeText(this, getString(R.string.login_enter_email_and_password), Toast.LENGTH_SHORT).show();
            return;
        }
        signIn(email, password, null);
    }

    public void onForgotPasswordClick() {
        String email = mEmailEditText.getText().toString().trim();
        if (email.equals("")) {
            Toast.makeText(this, getString(R.string.login_enter_email), Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress bar stays up and the sign-in button stays disabled until
        // ForgotPasswordAsync posts its result.
        showProgressBar(true);
        // THREAD_POOL_EXECUTOR runs the task in parallel with the other tasks, such as GCM
        // registration, instead of queueing it behind them.
        new ForgotPasswordAsync(email).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks for the address (prefilled from the email field) and sends the confirmation email again.
     */
    public void onResendConfirmationDialog() {
        final EditText emailEditText = new EditText(this);
        emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailEditText.setHint(R.string.login_email_hint);
        // Prefilled with the trimmed email field, so a user who already typed an address only
        // confirms it.
        emailEditText.setText(mEmailEditText.getText().toString().trim());

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.login_resend_confirmation_email))
                .setView(emailEditText)
                .setPositiveButton(getString(R.string.login_send), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String email = emailEditText.getText().toString().trim();
                        // The button has already closed the dialog, so an empty address only shows
                        // a toast and the dialog has to be opened again.
                        if (email.equals("")) {
                            Toast.makeText(LoginActivity.this, getString(R.string.login_enter_email), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        showProgressBar(true);
                        new ResendConfirmationEmailAsync(email).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), null)
                .create()
                .show();
    }

    public void onSignUpButtonClick() {
        Intent intent = new Intent(this, SignUpActivity.class);
        String email = mEmailEditText.getText().toString().trim();
        // Only a non-empty email is passed, so SignUpActivity sees no extra rather than an empty
        // string.
        if (!email.equals("")) {
            intent.putExtra(SignUpActivity.EXTRA_EMAIL, email);
        }
        startActivity(intent);
        // SignUpActivity opens a new login screen when it is left.
        finish();
    }

    /**
     * With a token, signs in with it; otherwise with the email and password.
     */
    private void signIn(String email, String password, String token) {
        showProgressBar(true);
        if (mPrescriber) {
            // A token body is used when a token is given, otherwise a credentials body. The flag
            // passed as "token != null" makes LoginAsync stay silent on failure for a kept-token
            // sign-in.
            DoctorLogin login = token != null ? new DoctorLogin(token) : new DoctorLogin(new ApiUser(email, password));
            new DoctorLoginAsync(login, token != null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            PatientLogin login;
            if (token != null) {
                login = new PatientLogin(token);
            } else {
                // A Patient carrying only the email and password serves as the credentials for the
                // patient sign-in body.
                Patient patient = new Patient();
                patient.setEmail(email);
                patient.setPassword(password);
                login = new PatientLogin(patient);
            }
            new PatientLoginAsync(login, token != null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void showProgressBar(boolean show) {
        // The sign-in button is disabled while the bar is shown, so a second request cannot be
        // started from it.
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mSignInButton.setEnabled(!show);
    }

    /**
     * Stores the token and the signed-in account's id. The other id is set to 0, because requests
     * name a doctor account whenever a doctor id is stored.
     */
    private void storeAccount(String authenticationToken, Integer doctorId, Integer patientId) {
        // A null token keeps the one already stored.
        if (authenticationToken != null) {
            mPreferenceUtil.setAuthToken(authenticationToken);
        }
        // A doctor sign-in with id 42 stores doctor 42 and patient 0; a patient sign-in stores
        // doctor 0 and the patient's id.
        mPreferenceUtil.setDoctorId(doctorId);
        mPreferenceUtil.setPatientId(patientId);
    }

    private void openPatientMain(Patient patient) {
        Intent intent = new Intent(this, PatientMainActivity.class);
        // The patient travels as GsonUtil JSON under PATIENT_KEY, for PatientMainActivity to read
        // back.
        intent.putExtra(PatientMainActivity.PATIENT_KEY, GsonUtil.getGson().toJson(patient));
        // Set to true because this path runs only when the account list had at most one entry or
        // could not be read.
        intent.putExtra(PatientMainActivity.ONLY_ONE_ACCOUNT_KEY, true);
        // A patient without a default pharmacy starts the first-time setup: a doctor, then a pharmacy.
        intent.putExtra(PatientMainActivity.FIRST_TIME_SETUP_KEY, patient.getDefaultPharmacyId() == null);
        intent.putExtra(PatientMainActivity.SET_DOCTOR_KEY, patient.getDefaultPharmacyId() == null);
        startActivity(intent);
        finish();
    }

    private void openPrescriberMain(Doctor doctor) {
        Intent intent = new Intent(this, PrescriberMainActivity.class);
        // The doctor travels as GsonUtil JSON under DOCTOR_KEY.
        intent.putExtra(PrescriberMainActivity.DOCTOR_KEY, GsonUtil.getGson().toJson(doctor));
        startActivity(intent);
        finish();
    }

    private void openAccounts() {
        Intent intent = new Intent(this, AccountActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The message for a failed call: the first message of the error body, else the given text.
     */
    private String getErrorMessage(RetrofitError error, int messageId) {
        // With a base text "A" and an errors body ["B", "C"], the result is "A. B". With a
        // single-error body "D", it is "A. D". When neither body yields a message, it is just "A".
        // The errors list is checked first.
        String message = getString(messageId);
        Errors errors = null;
        com.dravitor.android.network.models.Error singleError = null;
        // The body is read as both models, as the sign-up screens do; a body of another shape
        // leaves the given text alone.
        try {
            // getBodyAs throws a RuntimeException when the body does not fit the class. Catching
            // it here lets the second conversion still run.
            errors = (Errors) error.getBodyAs(Errors.class);
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to convert body to Errors class", e);
        }
        try {
            singleError = (com.dravitor.android.network.models.Error) error.getBodyAs(com.dravitor.android.network.models.Error.class);
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to convert body to Error class", e);
        }
        // The first list entry is used only when the list exists, is non-empty and that entry has
        // text.
        if (errors != null && errors.getErrors() != null && errors.getErrors().size() > 0 &&
                !TextUtils.isEmpty(errors.getErrors().get(0))) {
            message += ". " + errors.getErrors().get(0);
        } else if (singleError != null && !TextUtils.isEmpty(singleError.getError())) {
            message += ". " + singleError.getError();
        }
        return message;
    }

    private abstract class LoginAsync<T> extends BaseRestAsync<Void, T> {
        /**
         * True when the sign-in uses a kept token instead of typed credentials.
         */
        private final boolean mWithToken;

        LoginAsync(boolean withToken) {
            mWithToken = withToken;
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred trying to sign in", error);
            // No views are touched once the activity is finishing.
            if (!isFinishing()) {
                showProgressBar(false);
                // A kept token that fails leaves the form for a new sign-in, without a message.
                if (!mWithToken) {
                    Toast.makeText(LoginActivity.this, getErrorMessage(error, R.string.login_error), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to sign in");
            // Unlike onFailure, a timeout shows its toast for a kept-token sign-in too.
            if (!isFinishing()) {
                showProgressBar(false);
                Toast.makeText(LoginActivity.this, getString(R.string.login_timed_out), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEmptyResult() {
            // A missing result or model is reported with the same text as a generic sign-in error.
            Log.w(TAG, "Empty result returned while trying to sign in");
            if (!isFinishing()) {
                showProgressBar(false);
                Toast.makeText(LoginActivity.this, getString(R.string.login_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class PatientLoginAsync extends LoginAsync<Patient> {
        private final PatientLogin mLogin;

        PatientLoginAsync(PatientLogin login, boolean withToken) {
            super(withToken);
            mLogin = login;
        }

        @Override
        protected Result<Patient> doInBackground(Void... params) {
            // Runs on a background thread; BaseRestAsync sorts the Result into the callbacks.
            return mNetworkClient.patientLogin(mLogin);
        }

        @Override
        public void onSuccess(Patient patient) {
            // The account is stored even if the activity is finishing; only the next request
            // depends on isFinishing.
            storeAccount(patient.getAuthenticationToken(), 0, patient.getId());
            if (!isFinishing()) {
                new GetAccountsAsync(patient, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private class DoctorLoginAsync extends LoginAsync<Doctor> {
        private final DoctorLogin mLogin;

        DoctorLoginAsync(DoctorLogin login, boolean withToken) {
            super(withToken);
            mLogin = login;
        }

        @Override
        protected Result<Doctor> doInBackground(Void... params) {
            return mNetworkClient.doctorLogin(mLogin);
        }

        @Override
        public void onSuccess(Doctor doctor) {
            // A doctor sign-in stores 0 as the patient id, mirroring the patient path.
            storeAccount(doctor.getAuthenticationToken(), doctor.getId(), 0);
            if (!isFinishing()) {
                new GetAccountsAsync(null, doctor).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * A login that owns several accounts chooses one in AccountActivity; otherwise the signed-in
     * account's home screen opens. If the list cannot be read, the home screen opens as well.
     */
    private class GetAccountsAsync extends BaseRestAsync<Void, AccountList> {
        private final Patient mPatient;
        private final Doctor mDoctor;

        GetAccountsAsync(Patient patient, Doctor doctor) {
            mPatient = patient;
            mDoctor = doctor;
        }

        @Override
        protected Result<AccountList> doInBackground(Void... params) {
            // mNetworkClient.getDoctors gives the AccountList of this login.
            return mNetworkClient.getDoctors();
        }

        @Override
        public void onSuccess(AccountList accountList) {
            // getInterface joins the doctor and patient lists, so one doctor plus one patient
            // gives 2 entries and opens the account chooser.
            if (accountList.getInterface().size() > 1) {
                openAccounts();
            } else {
                openMain();
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred trying to get the accounts", error);
            // Failure, timeout and an empty list all fall back to the signed-in account's home
            // screen.
            openMain();
        }

        @Override
        public void onTimeout() {
            openMain();
        }

        @Override
        public void onEmptyResult() {
            openMain();
        }

        private void openMain() {
            // Nothing is opened once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            // Each sign-in path passes exactly one non-null account, so a non-null doctor means a
            // prescriber sign-in.
            if (mDoctor != null) {
                openPrescriberMain(mDoctor);
            } else {
                openPatientMain(mPatient);
            }
        }
    }

    private class ForgotPasswordAsync extends AsyncTask<Void, Void, Boolean> {
        private final String mEmail;

        ForgotPasswordAsync(String email) {
            mEmail = email;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (mPrescriber) {
                // The prescriber reset body carries the email with a null password.
                return mNetworkClient.forgotPassword(new DoctorLogin(new ApiUser(mEmail, null)));
            }
            Patient patient = new Patient();
            patient.setEmail(mEmail);
            // The patient reset body is a Patient holding only the email.
            return mNetworkClient.forgotPatientPassword(new PatientLogin(patient));
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            // The toast text depends only on the Boolean the network call returned.
            if (!isFinishing()) {
                showProgressBar(false);
                Toast.makeText(LoginActivity.this,
                        getString(sent ? R.string.login_forgot_password_sent : R.string.login_forgot_password_error),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class ResendConfirmationEmailAsync extends BaseRestAsync<Void, ResendConfirmationEmailResponse> {
        private final String mEmail;

        ResendConfirmationEmailAsync(String email) {
            mEmail = email;
        }

        @Override
        protected Result<ResendConfirmationEmailResponse> doInBackground(Void... params) {
            // mPrescriber tells the request which kind of account the address belongs to.
            return mNetworkClient.resendConfirmationEmail(
                    new ResendConfirmationEmailParams(new EmailHolder(mEmail), mPrescriber));
        }

        @Override
        public void onSuccess(ResendConfirmationEmailResponse response) {
            showResult(getString(R.string.login_confirmation_email_sent));
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred trying to resend the confirmation email", error);
            showResult(getErrorMessage(error, R.string.login_confirmation_email_error));
        }

        @Override
        public void onTimeout() {
            showResult(getString(R.string.login_request_timed_out));
        }

        @Override
        public void onEmptyResult() {
            // An empty result counts as sent and shows the success text.
            showResult(getString(R.string.login_confirmation_email_sent));
        }

        private void showResult(String message) {
            if (!isFinishing()) {
                showProgressBar(false);
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Gets a device token for push messages, from ADM on an Amazon install and otherwise from GCM,
     * unless one is already stored for this version of the app.
     */
    private void registerForPush(boolean playServices) {
        final int appVersion = getAppVersion();
        // Registration is skipped only when a token exists and was stored for this version code.
        // If version 5 is stored and version 6 is installed, the device registers again.
        if (mPreferenceUtil.getDeviceToken() != null && mPreferenceUtil.getAppVersion() == appVersion) {
            return;
        }
        // An Amazon install is checked first, so it uses ADM even when Play services are present.
        if (AmazonUtil.isAmazonInstall(this)) {
            ADM adm = new ADM(this);
            String registrationId = adm.getRegistrationId();
            if (registrationId != null) {
                storeDeviceToken(registrationId, appVersion);
            } else {
                // ADMMessageHandler reports the new id with a broadcast.
                mAdmRegistrationReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Broadcasts with any other result are ignored, so the token stays unset.
                        if (ADMMessageHandler.REGISTERED.equals(intent.getStringExtra(ADMMessageHandler.RESULT_KEY))) {
                            storeDeviceToken(intent.getStringExtra(ADMMessageHandler.REGISTRATION_ID_KEY), appVersion);
                        }
                    }
                };
                LocalBroadcastManager.getInstance(this).registerReceiver(mAdmRegistrationReceiver,
                        new IntentFilter(ADMMessageHandler.REGISTRATION_ACTION));
                // startRegister returns right away; the id arrives later through the broadcast
                // above.
                adm.startRegister();
            }
        } else if (playServices) {
            // The application context is passed to GCM instead of the activity.
            new RegisterGcmAsync(getApplicationContext(), appVersion).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void storeDeviceToken(String deviceToken, int appVersion) {
        mPreferenceUtil.setDeviceToken(deviceToken);
        // The version is stored with the token so that the check in registerForPush can detect an
        // update.
        mPreferenceUtil.setAppVersion(appVersion);
    }

    private int getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unreadable version becomes 0, and a stored 0 then matches on later launches.
            return 0;
        }
    }

    private class RegisterGcmAsync extends AsyncTask<Void, Void, String> {
        private final Context mContext;
        private final int mAppVersion;

        RegisterGcmAsync(Context context, int appVersion) {
            mContext = context;
            mAppVersion = appVersion;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // register blocks until GCM answers, so it runs on the background thread.
                return GoogleCloudMessaging.getInstance(mContext).register(GCM_SENDER_ID);
            } catch (IOException e) {
                Log.e(TAG, "GCM registration failed", e);
                // A failed registration stores nothing, so the check in registerForPush fails
                // again and the next launch retries.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String registrationId) {
            if (registrationId != null) {
                storeDeviceToken(registrationId, mAppVersion);
            }
        }
    }
}
