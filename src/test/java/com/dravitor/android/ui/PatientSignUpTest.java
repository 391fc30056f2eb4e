/*
 * Drives the patient sign-up form, a PatientSignUpFragment hosted by SignUpActivity. The tests
 * reach the form from the login screen's sign-up button or by a direct intent, fill its fields,
 * choose the birth date through the date picker dialog and tap the sign-up button. The helpers
 * openForm, fill, pickDate and assertRefused are shared by all three tests. Refusals are read from
 * the latest toast, so every check clears toasts before clicking. One test completes a
 * registration, one walks through each validation message in turn, and one recreates the activity
 * while a registration request is in flight.
 */
package com.dravitor.android.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dravitor.android.R;
import com.dravitor.android.testing.SignInSupport;
import com.dravitor.android.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A patient signs up from the launcher: the form, the account-created dialog, the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientSignUpTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Runs the shared sign-in setup before each test reads the Application. The field is used
        // only for its package manager and string resources.
        SignInSupport.setUp();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void patientSignsUpAndReturnsToLogin() throws Exception {
        // With Play services on the device the login screen registers for push and stores the
        // device token that sign-up sends.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // The package is registered through the shadow package manager before the login activity
        // is built, so it is already present when that screen starts.
        shadowOf(mApp.getPackageManager()).installPackage(playServices);
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        final PreferenceUtil prefs = SignInSupport.preferences();
        // The token is stored asynchronously, so the test polls for it instead of reading it right
        // after setup. The prefix check pins the token format this setup is expected to store.
        SignInSupport.waitUntil("the device token", () -> prefs.getDeviceToken() != null);
        assertTrue(prefs.getDeviceToken().startsWith("gcm-"));

        // The address typed here is carried into the sign-up form, which the assertion after
        // openForm checks.
        login.mEmailEditText.setText("patient.signs.up@example.com");
        SignInSupport.click(login.findViewById(R.id.signUpButton));
        // getNextStartedActivity pops the intent the sign-up button started. openForm asserts that
        // the intent targets SignUpActivity and then builds that activity.
        PatientSignUpFragment form = openForm(shadowOf(login).getNextStartedActivity());
        assertEquals("patient.signs.up@example.com", form.mEmailTextView.getText().toString());
        fill(form, "secret-3", "secret-3");
        // Calendar months are zero-based, so MARCH (2) with day 7 must show as 1985-03-07 in the
        // date field.
        pickDate(form, 1985, Calendar.MARCH, 7);
        assertEquals("1985-03-07", form.mDob.getText().toString());
        SignInSupport.click(form.getView().findViewById(R.id.account_setup_sign_up_button));

        // The date picker is itself an AlertDialog, so the latest alert dialog stays a
        // DatePickerDialog until the registration answer opens a new one. Waiting for that change
        // keeps the test from reading the picker by mistake.
        SignInSupport.waitUntil("the account-created dialog",
                () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof DatePickerDialog));
        AlertDialog created = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.account_created), shadowOf(created).getTitle().toString());
        SignInSupport.click(created.getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming the dialog starts LoginActivity from the sign-up activity and finishes it,
        // which returns the user to login.
        Intent next = shadowOf(form.getActivity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(form.getActivity().isFinishing());
    }

    @Test
    public void formShowsWhatItRefuses() throws Exception {
        // The form is opened straight by intent here. With no e-mail extra, the test types the
        // address itself.
        PatientSignUpFragment form = openForm(new Intent(mApp, SignUpActivity.class));
        form.mEmailTextView.setText("dual@clinic.test");
        fill(form, "secret-4", "secret-4");
        // A single space must count as empty for the first-name check.
        form.mFirstName.setText(" ");
        assertRefused(form, R.string.you_must_enter_your_first_name_to_register_a_new_account);

        form.mFirstName.setText("Ann");
        // Each step fixes the field named by the previous toast, so the next toast belongs to the
        // following check. With a name but no date picked, that check is the date.
        assertRefused(form, R.string.signup_date_error);

        // A date one year ahead of today lies in the future and must get the same date error as a
        // missing date.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        pickDate(form, nextYear.get(Calendar.YEAR), Calendar.JANUARY, 1);
        assertRefused(form, R.string.signup_date_error);

        // A valid past date moves the check on to the password pair, which is made to differ here.
        pickDate(form, 1990, Calendar.JUNE, 30);
        form.mConfirmPassword.setText("secret-5");
        assertRefused(form, R.string.your_passwords_must_match_to_register_an_account);

        // the back end already has this e-mail: its message follows the form's
        form.mConfirmPassword.setText("secret-4");
        // Toasts are cleared first, so waitForToast reads the answer to this click and not the
        // earlier refusal.
        SignInSupport.clearToasts();
        SignInSupport.click(form.getView().findViewById(R.id.account_setup_sign_up_button));
        // The expected text is the form's own error string, then a period and a space, then the
        // message the back end returned for the address it already holds.
        assertEquals(mApp.getString(R.string.signup_registration_error) + ". Email has already been taken",
                SignInSupport.waitForToast());
    }

    @Test
    public void formOutlivesRotations() throws Exception {
        // The address arrives as EXTRA_EMAIL, and the form must still show it after recreation.
        ActivityController<SignUpActivity> controller = Robolectric.buildActivity(SignUpActivity.class,
                new Intent(mApp, SignUpActivity.class).putExtra(SignUpActivity.EXTRA_EMAIL, "rotated.patient@example.com")).setup();
        PatientSignUpFragment form = (PatientSignUpFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(PatientSignUpFragment.TAG);
        fill(form, "secret-7", "secret-7");
        pickDate(form, 1985, Calendar.MARCH, 7);
        // the answer to a registration sent before the rotation reaches a form that is gone
        form.getView().findViewById(R.id.account_setup_sign_up_button).performClick();
        controller.recreate();
        // The sleep and idle give the pending answer time to arrive and its callbacks time to run.
        // The test fails if delivering that late answer to the destroyed form throws.
        Thread.sleep(1000);
        SignInSupport.idle();

        // The fragment is looked up again by tag because recreation replaces the instance, and the
        // old reference points at a destroyed view.
        form = (PatientSignUpFragment) controller.get().getSupportFragmentManager().findFragmentByTag(PatientSignUpFragment.TAG);
        assertEquals("rotated.patient@example.com", form.mEmailTextView.getText().toString());
        // Picking a date and blanking the first name shows that the rebuilt form still validates
        // and still shows toasts.
        pickDate(form, 1990, Calendar.JUNE, 30);
        form.mFirstName.setText(" ");
        assertRefused(form, R.string.you_must_enter_your_first_name_to_register_a_new_account);
    }

    /**
     * Builds the activity the intent names through its full lifecycle and returns the form
     * fragment it added under PatientSignUpFragment.TAG. It fails if the intent targets another
     * activity or if the fragment is absent.
     */
    private PatientSignUpFragment openForm(Intent signUp) {
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class, signUp).setup().get();
        PatientSignUpFragment form = (PatientSignUpFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PatientSignUpFragment.TAG);
        assertNotNull(form);
        return form;
    }

    /**
     * Fills every field except the e-mail and the birth date, which tests set separately. The two
     * password values are taken separately so that a mismatch can be tested.
     */
    private static void fill(PatientSignUpFragment form, String password, String confirmation) {
        form.mFirstName.setText("Ann");
        form.mMiddleName.setText("B");
        form.mLastName.setText("Sign-Up");
        form.mPassword.setText(password);
        form.mConfirmPassword.setText(confirmation);
        form.mTerms.setChecked(true);
    }

    /**
     * Opens the picker by clicking the date field, sets the date on the latest dialog and confirms
     * it, so the form receives the date through its own callback. The month is zero-based, as in
     * Calendar.
     */
    private static void pickDate(PatientSignUpFragment form, int year, int month, int day) {
        SignInSupport.click(form.mDob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        SignInSupport.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Clears toasts, taps sign up and compares the next toast with the given string resource.
     */
    private void assertRefused(PatientSignUpFragment form, int message) throws Exception {
        SignInSupport.clearToasts();
        SignInSupport.click(form.getView().findViewById(R.id.account_setup_sign_up_button));
        assertEquals(mApp.getString(message), SignInSupport.waitForToast());
    }
}
