package com.dravitor.android.testing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravitor.android.network.models.AccountList;
import com.dravitor.android.ui.LoginActivity;
import com.dravitor.android.ui.accounts.AccountActivity;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the sign-in, sign-up, account and push tests, which run against the back-end stand-in
 * (TestBackend), and the clicks, waits, toasts and views that all tests share.
 */
public final class SignInSupport {

    private SignInSupport() {
    }

    /** Starts the stand-in and keeps analytics from sending hits. */
    public static void setUp() throws IOException {
        TestBackend.url();
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
    }

    /** Registers a patient as the sign-up screen does (POST, no token), with the password "secret-1". */
    public static void registerPatient(String email) throws IOException {
        assertEquals(201, TestBackend.request("POST", "/api/patients", null, "{\"api_patient\":{\"first_name\":\"Pat\","
                + "\"middle_name\":\"Q\",\"last_name\":\"Ient\",\"email\":\"" + email + "\",\"password\":\"secret-1\","
                + "\"date_of_birth\":\"1980-01-02\"}}").getResponseCode());
    }

    public static PreferenceUtil preferences() {
        Application app = RuntimeEnvironment.getApplication();
        return RoboGuice.getOrCreateBaseApplicationInjector(app).getInstance(PreferenceUtil.class);
    }

    /**
     * Clicks and runs the main looper: ButterKnife's click listeners stay off after a click until
     * a posted runnable turns them on again, for every later test of the JVM too.
     */
    public static void click(View view) {
        assertTrue("nothing handles a click on " + view, view.performClick());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds: network tasks run on the AsyncTask pool and
     * post their results to the main thread. The clock moves on too, for work that other threads
     * put off (Picasso hands over its images so).
     */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        waitUntil("the condition", condition);
    }

    /** Runs the main looper until the activity starts another one, and returns its intent. */
    public static Intent waitForStartedActivity(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Forgets the toasts shown so far; {@link #waitForToast()} then waits for the next one. */
    public static void clearToasts() {
        ShadowToast.reset();
    }

    public static String waitForToast() throws Exception {
        waitUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with the given text. */
    public static void waitForToast(final String text) throws Exception {
        try {
            waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A row of a list as its adapter makes it, with the adapter's own click listeners. */
    public static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Waits until the screen under this tag is the one showing, and hands it back. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(FragmentActivity activity, final String tag) throws Exception {
        final FragmentManager fragments = activity.getSupportFragmentManager();
        waitUntil(tag + " is shown", () -> fragments.findFragmentByTag(tag) != null && fragments.findFragmentByTag(tag).isVisible());
        return (T) fragments.findFragmentByTag(tag);
    }

    /** The texts (or, where empty, the hints) of the visible TextViews under the view, in order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints what the activity's screen shows. */
    public static void printScreen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getPackageName() + ": " + activity.getClass().getSimpleName() + " shows");
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            out.append("\n  ").append(text);
        }
        System.out.println(out);
    }

    /** Signs in on the login screen and returns the intent of the screen it opens. */
    public static Intent signIn(LoginActivity login, String email, String password) throws Exception {
        login.mEmailEditText.setText(email);
        login.mPasswordEditText.setText(password);
        click(login.mSignInButton);
        return waitForStartedActivity(login);
    }

    /** Asks for a new password for the e-mail in the login form and checks the answer shown. */
    public static void assertForgotPassword(LoginActivity login, int answer) throws Exception {
        clearToasts();
        click(login.mForgotPasswordTextView);
        assertEquals(login.getString(answer), waitForToast());
    }

    /** Asks again for the confirmation e-mail (the dialog offers the form's e-mail) and checks the answer shown. */
    public static void assertResendConfirmation(LoginActivity login, String answer) throws Exception {
        click(login.mResendConfirmationEmail);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.mEmailEditText.getText().toString(), ((EditText) shadowOf(dialog).getView()).getText().toString());
        clearToasts();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(answer, waitForToast());
    }

    /** Waits for AccountActivity's list, taps the account of the given type and returns the screen it opens. */
    public static Intent chooseAccount(final AccountActivity activity, String userType) throws Exception {
        waitUntil("the account list", () -> activity.mListView.getVisibility() == View.VISIBLE);
        for (int i = 0; i < activity.mListView.getAdapter().getCount(); i++) {
            if (userType.equals(((AccountList.AccountInterface) activity.mListView.getAdapter().getItem(i)).getUserType())) {
                assertTrue(shadowOf(activity.mListView).performItemClick(i));
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }
}
