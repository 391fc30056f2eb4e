/*
 * Robolectric tests of the two-step prescriber sign-up in SignUpActivity. PrescriberSignUpFragment
 * collects the prescriber, and its continue button switches to ClinicInfoFragment and its toolbar
 * title. The clinic step's sign-up button then sends the request built from both steps. Most tests
 * call fillFirstStep, continueToClinic and fillClinic in that order, and continueToClinic asserts
 * that the switch happened. The tests also cover back navigation, a validation toast per blank
 * field, a clinic step reached without a first-step request, and recreation of the activity, where
 * the pending request must survive and a late registration answer must leave the recreated screen
 * on the clinic step.
 */
package com.dravitor.android.prescriberapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.dravitor.android.R;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.ApiUser;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.login.DoctorLogin;
import com.dravitor.android.testing.SignInSupport;
import com.dravitor.android.ui.ClinicInfoFragment;
import com.dravitor.android.ui.LoginActivity;
import com.dravitor.android.ui.PrescriberSignUpFragment;
import com.dravitor.android.ui.SignUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A prescriber signs up in the prescriber app: the prescriber form, the clinic step, the
 * account-created dialog, the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriberSignUpTest {

    @Before
    public void setUp() throws Exception {
        // Runs the shared sign-in setup before each test.
        SignInSupport.setUp();
    }

    @Test
    public void prescriberSignsUpThroughTheClinicStep() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignInSupport.click(login.findViewById(R.id.signUpButton));
        // The activity is built from the Intent the sign-up button started, so it opens as it
        // would from the login screen.
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        PrescriberSignUpFragment form = (PrescriberSignUpFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PrescriberSignUpFragment.TAG);
        fillFirstStep(form, "prescriber.signs.up@example.com");
        ClinicInfoFragment clinic = continueToClinic(activity, form);

        // back from the clinic step returns to the filled first step
        activity.onBackPressed();
        // idle lets the pending back navigation finish before the state is checked.
        SignInSupport.idle();
        assertFalse(activity.isOnClinicInfo());
        assertFalse(activity.isFinishing());
        assertFalse(clinic.isAdded());
        assertEquals(activity.getString(R.string.account_setup_title), activity.mPseudoToolbarTitle.getText().toString());
        // The first-step fragment kept its field values, so the user does not have to retype them.
        assertEquals("prescriber.signs.up@example.com", form.mEmailEdit.getText().toString());

        clinic = continueToClinic(activity, form);
        fillClinic(clinic);
        // An alert dialog already exists before the click. The wait below compares by identity
        // against it, so the wait ends only when a newer dialog appears.
        final AlertDialog playServicesMissing = ShadowAlertDialog.getLatestAlertDialog();
        SignInSupport.click(clinic.getView().findViewById(R.id.account_setup_sign_up_button));
        SignInSupport.waitUntil("the account-created dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != playServicesMissing);
        AlertDialog created = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.account_created), shadowOf(created).getTitle().toString());
        SignInSupport.click(created.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // the back end has the prescriber with the clinic of the second step
        Doctor doctor = RoboGuice.getInjector(activity).getInstance(NetworkClient.class)
                .doctorLogin(new DoctorLogin(new ApiUser("prescriber.signs.up@example.com", "secret-6"))).getModel();
        // Logging in through NetworkClient with the new credentials reads the doctor back, which
        // shows that the clinic from the second step reached the back end.
        assertEquals("Sign-Up Clinic", doctor.getClinic().getName());
        assertEquals("Springfield", doctor.getClinic().getAddress().getCity());
    }

    @Test
    public void clinicStepNamesEachBlankField() throws Exception {
        // Built directly, without the login screen, the activity still opens on the prescriber
        // form.
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        PrescriberSignUpFragment form = (PrescriberSignUpFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PrescriberSignUpFragment.TAG);
        fillFirstStep(form, "clinic.fields@example.com");
        ClinicInfoFragment clinic = continueToClinic(activity, form);
        fillClinic(clinic);
        // fields and messages are parallel arrays: each index pairs a clinic field with the toast
        // that a blank value in it must raise.
        EditText[] fields = {clinic.mClinicNameEdit, clinic.mPhoneEdit, clinic.mFaxEdit, clinic.mStreetEdit,
                clinic.mCityEdit, clinic.mStateEdit, clinic.mZipEdit};
        int[] messages = {R.string.signup_clinic_name_error, R.string.signup_phone_error, R.string.signup_fax_error,
                R.string.signup_street_error, R.string.signup_city_error, R.string.signup_state_error, R.string.signup_zip_error};
        for (int i = 0; i < fields.length; i++) {
            String value = fields[i].getText().toString();
            // A single space must count as blank. All other fields stay filled, so only this one
            // can fail, and its value is restored before the next index.
            fields[i].setText(" ");
            // Toasts are cleared so the assertion reads the toast from this click.
            SignInSupport.clearToasts();
            SignInSupport.click(clinic.getView().findViewById(R.id.account_setup_sign_up_button));
            assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            fields[i].setText(value);
        }
    }

    @Test
    public void clinicStepWithoutTheFirstStepsRequestGoesBackAndSendsNothing() throws Exception {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // moveToClinicInfo skips the first step's continue button, so no prescriber sign-up
        // request exists yet.
        activity.moveToClinicInfo();
        SignInSupport.idle();
        ClinicInfoFragment clinic = (ClinicInfoFragment) activity.getSupportFragmentManager().findFragmentByTag(ClinicInfoFragment.TAG);
        fillClinic(clinic);
        SignInSupport.clearToasts();
        SignInSupport.click(clinic.getView().findViewById(R.id.account_setup_sign_up_button));
        // Without that request, the sign-up button must return to the first step and keep the
        // request null.
        assertFalse(activity.isOnClinicInfo());
        assertNull(activity.getPrescriberSignUpRequest());
        // a registration would answer with a dialog or a toast
        Thread.sleep(1000);
        SignInSupport.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void clinicStepOutlivesRotations() throws Exception {
        ActivityController<SignUpActivity> controller = Robolectric.buildActivity(SignUpActivity.class).setup();
        PrescriberSignUpFragment form = (PrescriberSignUpFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(PrescriberSignUpFragment.TAG);
        fillFirstStep(form, "rotated.prescriber@example.com");
        continueToClinic(controller.get(), form);
        // recreate replaces the activity as a configuration change would. The new one must reopen
        // on the clinic step with the first step's request and the clinic title restored.
        SignUpActivity activity = controller.recreate().get();
        SignInSupport.idle();
        assertTrue(activity.isOnClinicInfo());
        assertEquals(activity.getString(R.string.clinic_setup_title), activity.mPseudoToolbarTitle.getText().toString());
        assertEquals("rotated.prescriber@example.com", activity.getPrescriberSignUpRequest().getApiPrescriber().email);
        ClinicInfoFragment clinic = (ClinicInfoFragment) activity.getSupportFragmentManager().findFragmentByTag(ClinicInfoFragment.TAG);
        // The clinic fields were never filled before the recreation, so validation stops at the
        // first field, the clinic name.
        SignInSupport.click(clinic.getView().findViewById(R.id.account_setup_sign_up_button));
        assertEquals(activity.getString(R.string.signup_clinic_name_error), ShadowToast.getTextOfLatestToast());

        // back pops the clinic step; the restored first step continues to it again
        activity.onBackPressed();
        SignInSupport.idle();
        assertFalse(activity.isOnClinicInfo());
        assertFalse(activity.isFinishing());
        form = (PrescriberSignUpFragment) activity.getSupportFragmentManager().findFragmentByTag(PrescriberSignUpFragment.TAG);
        assertEquals("rotated.prescriber@example.com", form.mEmailEdit.getText().toString());
        clinic = continueToClinic(activity, form);

        // the answer to a registration sent before a rotation reaches a clinic step that is gone
        fillClinic(clinic);
        // The click sends the registration and recreate follows at once, so the answer arrives
        // after the clinic step that sent it has been destroyed.
        clinic.getView().findViewById(R.id.account_setup_sign_up_button).performClick();
        controller.recreate();
        Thread.sleep(1000);
        SignInSupport.idle();
        // The current activity, read again from the controller, must still show the clinic step
        // after the late answer.
        assertTrue(controller.get().isOnClinicInfo());
    }

    /**
     * Fills every first-step field with a valid value and ticks both agreements. The password
     * "secret-6" is the one the first test later logs in with.
     */
    private static void fillFirstStep(PrescriberSignUpFragment form, String email) {
        form.mFirstNameEdit.setText("Pia");
        form.mLastNameEdit.setText("Sign-Up");
        form.mEmailEdit.setText(email);
        form.mPasswordEdit.setText("secret-6");
        form.mConfirmPasswordEdit.setText("secret-6");
        form.mNpiEdit.setText("1234567890");
        form.mDeaEdit.setText("AB1234563");
        form.mTermsAndConditionsCheckBox.setChecked(true);
        form.mBusinessAssociateCheckBox.setChecked(true);
    }

    /**
     * Clicks continue on the first step and asserts the switch: the activity reports the clinic
     * step, the title changes and the clinic fragment is added. It then returns that fragment.
     */
    private static ClinicInfoFragment continueToClinic(SignUpActivity activity, PrescriberSignUpFragment form) {
        SignInSupport.click(form.mContinueButton);
        assertTrue(activity.isOnClinicInfo());
        assertEquals(activity.getString(R.string.clinic_setup_title), activity.mPseudoToolbarTitle.getText().toString());
        ClinicInfoFragment clinic = (ClinicInfoFragment) activity.getSupportFragmentManager().findFragmentByTag(ClinicInfoFragment.TAG);
        assertTrue(clinic.isAdded());
        return clinic;
    }

    /**
     * Fills all seven clinic fields, which clinicStepNamesEachBlankField blanks one at a time. The
     * clinic name and city are the values the first test reads back from the back end.
     */
    private static void fillClinic(ClinicInfoFragment clinic) {
        clinic.mClinicNameEdit.setText("Sign-Up Clinic");
        clinic.mPhoneEdit.setText("2175550100");
        clinic.mFaxEdit.setText("2175550101");
        clinic.mStreetEdit.setText("1 Main St");
        clinic.mCityEdit.setText("Springfield");
        clinic.mStateEdit.setText("IL");
        clinic.mZipEdit.setText("62701");
    }
}
