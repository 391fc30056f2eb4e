package com.dravitor.android.ui;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dravitor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The patient app starts to its login screen, and its sign-up leads to the patient form.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void patientAppStartsToLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.getrxpatient.android", app.getPackageName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.mEmailEditText.getVisibility());
        assertEquals(View.VISIBLE, activity.mPasswordEditText.getVisibility());
        assertEquals(View.VISIBLE, activity.mSignUpButton.getVisibility());
        assertEquals(View.GONE, activity.mProgressBar.getVisibility());
        // no stored token: nothing is started until the user signs in
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.mEmailEditText.setText("new.patient@example.com");
        assertTrue(activity.findViewById(R.id.signUpButton).performClick());
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("new.patient@example.com", signUp.getStringExtra(SignUpActivity.EXTRA_EMAIL));

        SignUpActivity signUpActivity = Robolectric.buildActivity(SignUpActivity.class, signUp).setup().get();
        assertTrue(signUpActivity.getSupportFragmentManager().findFragmentByTag(PatientSignUpFragment.TAG)
                instanceof PatientSignUpFragment);
        assertNull(signUpActivity.getSupportFragmentManager().findFragmentByTag(PrescriberSignUpFragment.TAG));
    }
}
