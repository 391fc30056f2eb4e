package com.dravitor.android.prescriberapp;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dravitor.android.R;
import com.dravitor.android.ui.LoginActivity;
import com.dravitor.android.ui.PatientSignUpFragment;
import com.dravitor.android.ui.PrescriberSignUpFragment;
import com.dravitor.android.ui.SignUpActivity;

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
 * The prescriber app (its own manifest) starts to its login screen, and its sign-up leads to the
 * prescriber form.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriberLoginActivityTest {

    @Test
    public void prescriberAppStartsToLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.dravitor.android.prescriber", app.getPackageName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.mEmailEditText.getVisibility());
        assertEquals(View.VISIBLE, activity.mPasswordEditText.getVisibility());
        assertEquals(View.GONE, activity.mProgressBar.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(activity.findViewById(R.id.signUpButton).performClick());
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());

        SignUpActivity signUpActivity = Robolectric.buildActivity(SignUpActivity.class, signUp).setup().get();
        assertTrue(signUpActivity.getSupportFragmentManager().findFragmentByTag(PrescriberSignUpFragment.TAG)
                instanceof PrescriberSignUpFragment);
        assertNull(signUpActivity.getSupportFragmentManager().findFragmentByTag(PatientSignUpFragment.TAG));
    }
}
