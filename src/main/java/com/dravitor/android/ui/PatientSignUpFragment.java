/*
 * Collects a new patient's names, birth date, email, password and terms consent, checks them in a
 * fixed order, and registers the account over the network. onCreateView injects the widgets, then
 * initViews prefills the email, links the date field to a date picker that writes into the shared
 * mCalendar, and turns the terms phrase into a link. The sign-up click validates the input, stores
 * the request in mlogin and starts RegisterPatientAccount, which sends mlogin off the main thread
 * and reports back through toasts or a confirmation dialog. That dialog's OK button opens
 * LoginActivity and finishes the sign-up activity.
 */
package com.dravitor.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Error;
import com.dravitor.android.network.models.Errors;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.network.models.login.PatientLogin;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RetrofitError;

import roboguice.fragment.RoboFragment;

/**
 * Use the {@link PatientSignUpFragment#getInstance(SignUpActivity, String)} method to construct this fragment
 */
public class PatientSignUpFragment extends RoboFragment {
    /**
     * Log tag for every message the registration task writes.
     */
    public static final String TAG = PatientSignUpFragment.class.getSimpleName();

    public @InjectView(R.id.account_setup_first_name)
    TextView mFirstName;

    public @InjectView(R.id.account_setup_middle_name)
    TextView mMiddleName;

    public @InjectView(R.id.account_setup_last_name)
    TextView mLastName;

    public @InjectView(R.id.account_setup_date_of_birth)
    TextView mDob;

    public @InjectView(R.id.account_setup_email)
    TextView mEmailTextView;

    /**
     * Prefill value from getInstance; initViews copies it into the email field once and nothing
     * reads it again, because the field's text is what gets validated and sent.
     */
    private String mEmail;

    public @InjectView(R.id.account_setup_password)
    TextView mPassword;

    public @InjectView(R.id.account_setup_confirm_password)
    TextView mConfirmPassword;
    public @InjectView(R.id.account_setup_terms_conditions)
    CheckBox mTerms;

    public @InjectView(R.id.terms_and_conditions_textview)
    TextView mTermsAndConditionsTextView;

    @Inject
    private PreferenceUtil mPreferenceUtil;

    @Inject
    private NetworkClient mNetworkClient;

    /**
     * Written on the main thread just before RegisterPatientAccount starts and read by its
     * doInBackground, so it must be set before executeOnExecutor is called.
     */
    private PatientLogin mlogin;
    private SignUpActivity mSignUpActivity;

    /**
     * Holds the chosen birth date: initViews creates it as the current moment, the picker updates
     * it, the picker opens on it, and sign-up compares it with now.
     */
    private Calendar mCalendar;
    /**
     * Pattern for the birth date label and the value sent; Calendar stores months from 0 while MM
     * prints them from 01, so picker month 0 shows as 01.
     */
    public final String DATE_FORMAT = "yyyy-MM-dd";

    private DatePickerDialog.OnDateSetListener date;

    /**
     * Both values live only in plain fields, so set them before the view is created: initViews
     * reads mEmail once, and every Toast, dialog and date picker uses mSignUpActivity as its
     * Context. A fragment the system recreates gets its activity in onAttach; its email field
     * keeps its text through the saved view state.
     */
    public static PatientSignUpFragment getInstance(SignUpActivity signUpActivity, String email) {
        PatientSignUpFragment patientSignUpFragment = new PatientSignUpFragment();
        patientSignUpFragment.setSignUpActivity(signUpActivity);
        patientSignUpFragment.setEmail(email);
        return patientSignUpFragment;
    }

    public void setSignUpActivity(final SignUpActivity signUpActivity) {
        this.mSignUpActivity = signUpActivity;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces whatever getInstance set with the hosting activity, which must be a
        // SignUpActivity or the cast throws ClassCastException.
        setSignUpActivity((SignUpActivity) activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_patient_sign_up, container, false);
        ButterKnife.inject(this, rootView);

        // Must follow ButterKnife.inject, since initViews dereferences the injected widgets.
        initViews();

        return rootView;
    }

    private void initViews() {
        if (mEmail != null) {
            mEmailTextView.setText(mEmail);
        }

        mCalendar = Calendar.getInstance();

        // Taking the keyboard's next action from the last name opens the birth date picker.
        mLastName.setOnEditorActionListener(new OnEditActionListener());

        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so the values are stored
                // as given; the time of day in mCalendar stays at its creation time.
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        mDob.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on mCalendar's date: today on the first tap, and the last
                // chosen date after that.
                new DatePickerDialog(mSignUpActivity, date, mCalendar
                        .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // The resource text is compiled as a regular expression, so any regex metacharacters in it
        // take their regex meaning.
        Pattern patternsTermsAndConditions = Pattern.compile(getString(R.string.terms_and_conditions));
        Linkify.TransformFilter termsAndConditionsTransformFilter = new Linkify.TransformFilter() {
            @Override
            public final String transformUrl(final Matcher match, String url) {
                // Replaces the matched phrase with tos; Linkify then builds the link target from
                // the scheme string followed by that result.
                return match.group(0).replace(getString(R.string.terms_and_conditions), "tos");
            }
        };
        String scheme = "https://pharmacy.example/";
        Linkify.addLinks(mTermsAndConditionsTextView, patternsTermsAndConditions, scheme, null, termsAndConditionsTransformFilter);
        mTermsAndConditionsTextView.setLinkTextColor(getResources().getColor(R.color.teal));
    }


    private class OnEditActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returns false in every case, so the keyboard's default action, such as moving focus,
            // still runs after the picker opens.
            if(actionId == EditorInfo.IME_ACTION_NEXT){
                mDob.performClick();
            }
            return false;
        }
    }

    private void updateLabel(){
        // Locale.US keeps the digits and separators the same whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        mDob.setText(sdf.format(mCalendar.getTime()));
    }


    /**
     * Checks run in this order: first, middle and last name, birth date present, birth date not in
     * the future, email present, email format, password, confirmation, match, terms. The first
     * failure shows one toast and ends the method. Only when all pass is mlogin built and the task
     * started. Emptiness checks trim the text, but the values sent are untrimmed.
     */
    @OnClick(R.id.account_setup_sign_up_button)
    public void onSignUpButtonClickInformation() {
        if (mFirstName.getText().toString().trim().equals("")) {
            Toast.makeText(mSignUpActivity,
                    getString(R.string.you_must_enter_your_first_name_to_register_a_new_account),
                    Toast.LENGTH_SHORT).show();

        } else if (mMiddleName.getText().toString().trim().equals("")) {
            Toast.makeText(mSignUpActivity,
                    getString(R.string.you_must_enter_your_middle_name_to_register_a_new_account),
                    Toast.LENGTH_SHORT).show();

        } else if (mLastName.getText().toString().trim().equals("")) {
            Toast.makeText(mSignUpActivity,
                    getString(R.string.you_must_enter_your_last_name_to_register_a_new_account),
                    Toast.LENGTH_SHORT).show();
        } else if (mDob.getText().toString().trim().equals("")) {
            Toast.makeText(mSignUpActivity,
                    getString(R.string.signup_date_error),
                    Toast.LENGTH_SHORT).show();
        } else {
            Calendar currentTime = Calendar.getInstance();
            // Rejects a birth date later than now. Choosing today passes, because mCalendar keeps
            // the time of day from when initViews created it, which is earlier than this click.
            if(currentTime.before(mCalendar)){
                Toast.makeText(mSignUpActivity,
                        getString(R.string.signup_date_error),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (!mEmailTextView.getText().toString().trim().equals("")) {
                if (!mEmailTextView.getText().toString()
                        .matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{1,})$")) {
                    Toast.makeText(mSignUpActivity,
                            getString(R.string.signup_email_error),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if (mPassword.getText().toString().trim().equals("")) {
                    Toast.makeText(mSignUpActivity,
                            getString(R.string.you_must_enter_a_password_to_register_a_new_account),
                            Toast.LENGTH_SHORT).show();

                } else if (mConfirmPassword.getText().toString().trim()
                        .equals("")) {
                    Toast.makeText(mSignUpActivity,
                            getString(R.string.you_must_confirm_your_password_to_register_a_new_account),
                            Toast.LENGTH_SHORT).show();
                } else if (!mPassword.getText().toString()
                        .equals(mConfirmPassword.getText().toString())) {
                    Toast.makeText(mSignUpActivity,
                            getString(R.string.your_passwords_must_match_to_register_an_account),
                            Toast.LENGTH_SHORT).show();
                } else if (!(mTerms.isChecked())) {
                    Toast.makeText(mSignUpActivity,
                            getString(R.string.signup_terms_error),
                            Toast.LENGTH_SHORT).show();
                } else {

                    Patient mcredential = new Patient(mFirstName.getText()
                            .toString(), mMiddleName.getText().toString(),
                            mLastName.getText().toString());
                    mcredential.setEmail(mEmailTextView.getText().toString());
                    mcredential.setPassword(mPassword.getText().toString());
                    mcredential.setDateOfBirth(mDob.getText().toString());
                    // mlogin carries the new patient plus the stored device token, which the
                    // concatenation turns into a String.
                    mlogin = new PatientLogin(mcredential);
                    mlogin.setAuthenticationToken("" + mPreferenceUtil.getDeviceToken());

                    RegisterPatientAccount task = new RegisterPatientAccount();
                    // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead
                    // of queuing behind them on the default serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                // Reached when the trimmed email is empty.
                Toast.makeText(
                        mSignUpActivity,
                        getString(R.string.you_must_enter_an_email_to_register_a_new_account),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends mlogin to NetworkClient.registerPatientAccount on a worker thread and turns the
     * outcome into feedback through the BaseRestAsync callbacks it overrides.
     */
    private class RegisterPatientAccount extends BaseRestAsync<Void, Patient> {

        @Override
        protected Result<Patient> doInBackground(Void... params) {
            return mNetworkClient.registerPatientAccount(mlogin);
        }

        @Override
        public void onEmptyResult() {
            // Only logs; the user sees no message in this case.
            Log.w(TAG, "Empty result returned while trying to register patient");
        }

        @Override
        public void onSuccess(Patient information) {
            // Skips UI work if the activity is gone or finishing, or this fragment is no longer
            // in it (a rotation replaced both), because the result can arrive after the user has
            // left.
            if (mSignUpActivity != null && !mSignUpActivity.isFinishing() && isAdded()) {
                showConfirmAccountDialog();
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred trying to register patient", error);
            // Same guard as onSuccess before any toast.
            if (mSignUpActivity != null && !mSignUpActivity.isFinishing() && isAdded()) {
                Error signUpError = null;
                Errors signUpErrors = null;

                // The error body is tried as both shapes; a failed cast is logged and leaves that
                // variable null, so neither attempt stops the other.
                try {
                    signUpError = (Error) error.getBodyAs(Error.class);
                } catch (ClassCastException e) {
                    Log.e(TAG, "Filed to convert body to Error class", e);
                }

                try {
                    signUpErrors = (Errors) error.getBodyAs(Errors.class);
                } catch (ClassCastException e) {
                    Log.e(TAG, "Filed to convert body to Errors class", e);
                }

                // A non-empty first entry of the error list wins over the single error message; if
                // neither has text, only the generic registration error is shown.
                if (signUpErrors != null && signUpErrors.getErrors() != null &&
                        signUpErrors.getErrors().size() > 0 && signUpErrors.getErrors().get(0) != null &&
                                !TextUtils.isEmpty(signUpErrors.getErrors().get(0))) {
                    Toast.makeText(mSignUpActivity,
                            getString(R.string.signup_registration_error) + ". " + signUpErrors.getErrors().get(0), Toast.LENGTH_SHORT).show();
                } else if (signUpError != null && signUpError.getError() != null &&
                        !TextUtils.isEmpty(signUpError.getError())) {
                    Toast.makeText(mSignUpActivity,
                            getString(R.string.signup_registration_error) + ". " + signUpError.getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mSignUpActivity,
                            getString(R.string.signup_registration_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to register patient");
            // Always logs, but only shows a toast while the fragment is still added to a live
            // activity, as in onSuccess.
            if (mSignUpActivity != null && !mSignUpActivity.isFinishing() && isAdded()) {
                Toast.makeText(mSignUpActivity,
                        getString(R.string.timed_out_while_trying_to_register_account),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a cancellable confirmation: backing out dismisses the dialog and stays on the sign-up
     * screen, while OK closes it, starts LoginActivity and finishes the sign-up activity.
     */
    private void showConfirmAccountDialog() {
        if (mSignUpActivity != null && !mSignUpActivity.isFinishing()) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    mSignUpActivity);

            // set title
            alertDialogBuilder.setTitle(getString(R.string.account_created));

            // set dialog message
            alertDialogBuilder
                    .setMessage(getString(R.string.account_created_message))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                    Intent intentLogin = new Intent(
                                            mSignUpActivity,
                                            LoginActivity.class);
                                    // Started through the fragment before the activity is
                                    // finished, so the login screen is launched while the sign-up
                                    // activity still exists.
                                    startActivity(intentLogin);
                                    mSignUpActivity.finish();
                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        }
    }
}
