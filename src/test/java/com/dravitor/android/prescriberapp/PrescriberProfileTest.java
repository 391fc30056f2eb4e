/*
 * Robolectric tests that drive the profile tab of the prescriber main activity through its views.
 * Each test starts a freshly signed-up prescriber and opens the profile with openProfile. It then
 * clicks buttons and polls view visibility with waitUntil, because loads and saves finish
 * asynchronously. StoreBilling holds a shared answer that the second test replaces, so the @After
 * method puts it back to null before the next test.
 */
package com.dravitor.android.prescriberapp;

import android.view.View;

import com.dravitor.android.R;
import com.dravitor.android.billing.StoreBilling;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.ui.prescriber.profile.ProfileFragment;
import com.dravitor.android.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.RoboGuice;

import static com.dravitor.android.testing.PrescriberTestSupport.drawSignature;
import static com.dravitor.android.testing.PrescriberTestSupport.signUp;
import static com.dravitor.android.testing.PrescriberTestSupport.start;
import static com.dravitor.android.testing.SignInSupport.click;
import static com.dravitor.android.testing.SignInSupport.waitForToast;
import static com.dravitor.android.testing.SignInSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Profile: shown with the prescriptions remaining, edited and saved, a new signature drawn and
 * uploaded; the 100 pack's button starts its purchase (BuyJobTest buys the 20 pack from here); a
 * failed load shows the error text.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriberProfileTest {

    /**
     * Runs after each test, whether it passed or failed, so a purchase answer installed by one
     * test does not carry into another through StoreBilling's shared setting.
     */
    @After
    public void unpaid() {
        StoreBilling.setAnswer(null);
    }

    @Test
    public void profileIsShownEditedSavedAndSigned() throws Exception {
        final PrescriberMainActivity activity = start(signUp("Profile"));
        final ProfileFragment profile = openProfile(activity);
        // The name line joins first and last name, so signUp("Profile") is expected to read "Pat
        // Profile", and a new account shows 0 prescriptions remaining.
        assertEquals("Pat Profile", profile.mNameTextView.getText().toString());
        assertEquals(activity.getString(R.string.prescriber_profile_prescriptions_remaining, 0),
                profile.mPrescriptionsRemaining.getText().toString());

        click(activity.findViewById(R.id.profile_editButton));
        assertEquals(View.VISIBLE, profile.mEditLayout.getVisibility());
        assertEquals("Pat", profile.mFirstNameEditText.getText().toString());
        profile.mFirstNameEditText.setText("Patricia");
        profile.mCityEditText.setText("Chatham");
        click(activity.findViewById(R.id.profile_saveButton));
        // The save finishes asynchronously, so the test polls until the read-only layout is back
        // and the joined name reads "Patricia Profile", rather than checking right after the
        // click.
        waitUntil("saved profile", () -> profile.mTextLayout.getVisibility() == View.VISIBLE
                && profile.mNameTextView.getText().toString().equals("Patricia Profile"));
        assertTrue(profile.mAddressTextView.getText().toString().contains("Chatham"));
        // Saving edited fields must leave the remaining count unchanged at 0.
        assertEquals(activity.getString(R.string.prescriber_profile_prescriptions_remaining, 0),
                profile.mPrescriptionsRemaining.getText().toString());

        drawSignature(activity, R.id.profile_sign_button);
        assertEquals(View.VISIBLE, profile.mImageView.getVisibility());
        // The drawn image shows at once, but the upload completes later; it counts as done once
        // the activity's doctor has a signature URL.
        waitUntil("uploaded signature", () -> activity.getDoctor().getSignatureUrl() != null);
    }

    @Test
    public void buy100ButtonBuysItsPackAndAFailedLoadShowsTheError() throws Exception {
        PrescriberMainActivity activity = start(signUp("Buyer"));
        final List<String> asked = new ArrayList<>();
        // The answer records each SKU the store is asked for and returns null, which the app
        // reports with the purchase-not-completed toast checked below.
        StoreBilling.setAnswer((store, sku) -> {
            asked.add(sku);
            return null;
        });
        ProfileFragment profile = openProfile(activity);
        click(activity.findViewById(R.id.profile_buy100PrescriptionsButton));
        assertEquals(Arrays.asList("100_prescriptions"), asked);
        waitForToast(activity.getString(R.string.purchase_not_completed));

        // An account the token does not own is refused by the back end.
        RoboGuice.getInjector(activity).getInstance(PreferenceUtil.class).setDoctorId(999999);
        // With the stored doctor id set to 999999, the back end refuses the profile request.
        // Switching to the script tab and then loading the profile screen again makes a new
        // request under that id.
        click(activity.findViewById(R.id.menu_scriptTab));
        activity.loadProfileScreen();
        waitUntil("load error", () -> profile.mErrorText.getVisibility() == View.VISIBLE);
        // After the failure the progress layout must be hidden, not left over the error text.
        assertEquals(View.GONE, profile.mProgressBarLayout.getVisibility());
    }

    /**
     * Taps the profile menu item, finds the fragment by its tag and waits until its text layout is
     * visible, which the tests take as the profile having loaded. Callers then read and set the
     * fragment's fields directly.
     */
    private static ProfileFragment openProfile(PrescriberMainActivity activity) throws Exception {
        click(activity.findViewById(R.id.menu_profile));
        final ProfileFragment profile = (ProfileFragment) activity.findFragment(ProfileFragment.TAG);
        waitUntil("profile", () -> profile.mTextLayout.getVisibility() == View.VISIBLE);
        return profile;
    }
}
