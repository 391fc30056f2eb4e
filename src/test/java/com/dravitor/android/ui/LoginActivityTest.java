/*
 * Boots the app under Robolectric and checks that its launcher entry resolves to LoginActivity. It
 * then builds that activity from the launch intent and asserts the starting login form.
 * SignInSupport.setUp runs before the Application is read. The screen is printed before the
 * visibility checks so its texts can be inspected when an assertion fails.
 */
package com.dravitor.android.ui;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dravitor.android.testing.SignInSupport;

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
 * The patient app starts to its login screen and prints what it shows:
 * mvn -q test-compile surefire:test@default-test -Dtest=LoginActivityTest
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void patientAppStartsToLoginScreen() throws Exception {
        SignInSupport.setUp();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.getrxpatient.android", app.getPackageName());

        // The launch intent comes from the package manager's manifest data. It is null, and the
        // next assertion fails, if no activity carries the launcher intent filter.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // setup() drives create, start, postCreate, resume and visible, so the layout is inflated
        // and the fields read below exist.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        SignInSupport.printScreen(activity);
        assertFalse(activity.isFinishing());
        // The sign-in label is looked up among all visible texts of the window rather than on one
        // view, so it does not matter which widget carries it.
        assertTrue(SignInSupport.visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(com.dravitor.android.R.string.login_sign_in)));
        assertEquals(View.VISIBLE, activity.mEmailEditText.getVisibility());
        assertEquals(View.VISIBLE, activity.mPasswordEditText.getVisibility());
        // The hidden progress bar shows the screen is idle at start. The sign-in tests expect it
        // hidden again after a request ends.
        assertEquals(View.GONE, activity.mProgressBar.getVisibility());
        // no stored token: nothing is started until the user signs in
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
