/*
 * A single Robolectric test, run under the prescriber app's manifest, checks that launching the
 * package opens the login screen. It resolves the launcher intent from the package manager, builds
 * the activity from that intent, prints the screen and asserts that the sign-in fields are shown
 * and nothing else is started.
 */
package com.dravitor.android.prescriberapp;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dravitor.android.R;
import com.dravitor.android.testing.SignInSupport;
import com.dravitor.android.ui.LoginActivity;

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
 * The prescriber app (its own manifest) starts to its login screen and prints what it shows:
 * mvn -q test-compile surefire:test@prescriber-app-test -Dtest=PrescriberLoginActivityTest
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriberLoginActivityTest {

    @Test
    public void prescriberAppStartsToLoginScreen() throws Exception {
        SignInSupport.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // Fails fast if the test runs under a different application package.
        assertEquals("com.dravitor.android.prescriber", app.getPackageName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // setup drives the activity through create, start and resume, so the visibility checks
        // below see the screen as it first appears.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        SignInSupport.printScreen(activity);
        assertFalse(activity.isFinishing());
        assertTrue(SignInSupport.visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.login_sign_in)));
        assertEquals(View.VISIBLE, activity.mEmailEditText.getVisibility());
        assertEquals(View.VISIBLE, activity.mPasswordEditText.getVisibility());
        // A hidden progress bar and no next started activity show that the login screen stays in
        // place on launch.
        assertEquals(View.GONE, activity.mProgressBar.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
