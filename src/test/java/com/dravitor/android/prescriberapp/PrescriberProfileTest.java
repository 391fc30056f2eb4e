package com.dravitor.android.prescriberapp;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dravitor.android.R;
import com.dravitor.android.billing.StoreBilling;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.ui.prescriber.profile.ProfileFragment;
import com.dravitor.android.ui.prescriber.script.ScriptSignatureActivity;
import com.dravitor.android.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.RoboGuice;

import static com.dravitor.android.testing.PrescriberSocialTestSupport.signIn;
import static com.dravitor.android.testing.PrescriberSocialTestSupport.signUpPrescriber;
import static com.dravitor.android.testing.PrescriberSocialTestSupport.waitForToast;
import static com.dravitor.android.testing.SignInSupport.click;
import static com.dravitor.android.testing.SignInSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profile: shown with the prescriptions remaining, edited and saved, a new signature drawn and
 * uploaded; the 100 pack's button starts its purchase (BuyJobTest buys the 20 pack from here); a
 * failed load shows the error text.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriberProfileTest {

    @After
    public void unpaid() {
        StoreBilling.setAnswer(null);
    }

    @Test
    public void profileIsShownEditedSavedAndSigned() throws Exception {
        String email = "profile.edit.7b@example.com";
        signUpPrescriber(email, "Pat", "Profile");
        final PrescriberMainActivity activity = signIn(email);
        final ProfileFragment profile = openProfile(activity);
        assertEquals("Pat Profile", profile.mNameTextView.getText().toString());
        assertEquals(activity.getString(R.string.prescriber_profile_prescriptions_remaining, 0),
                profile.mPrescriptionsRemaining.getText().toString());

        click(activity.findViewById(R.id.profile_editButton));
        assertEquals(View.VISIBLE, profile.mEditLayout.getVisibility());
        assertEquals("Pat", profile.mFirstNameEditText.getText().toString());
        profile.mFirstNameEditText.setText("Patricia");
        profile.mCityEditText.setText("Chatham");
        click(activity.findViewById(R.id.profile_saveButton));
        waitUntil("saved profile", () -> profile.mTextLayout.getVisibility() == View.VISIBLE
                && profile.mNameTextView.getText().toString().equals("Patricia Profile"));
        assertTrue(profile.mAddressTextView.getText().toString().contains("Chatham"));
        assertEquals(activity.getString(R.string.prescriber_profile_prescriptions_remaining, 0),
                profile.mPrescriptionsRemaining.getText().toString());

        click(activity.findViewById(R.id.profile_sign_button));
        ShadowActivity.IntentForResult signing = shadowOf(activity).getNextStartedActivityForResult();
        ScriptSignatureActivity signature = Robolectric.buildActivity(ScriptSignatureActivity.class, signing.intent).setup().get();
        long now = SystemClock.uptimeMillis();
        signature.mSignatureView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        signature.mSignatureView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 20, 0));
        click(signature.findViewById(R.id.signature_save_button));
        assertEquals(Activity.RESULT_OK, shadowOf(signature).getResultCode());
        shadowOf(activity).receiveResult(signing.intent, Activity.RESULT_OK, shadowOf(signature).getResultIntent());
        assertEquals(View.VISIBLE, profile.mImageView.getVisibility());
        waitUntil("uploaded signature", () -> activity.getDoctor().getSignatureUrl() != null);
    }

    @Test
    public void buy100ButtonBuysItsPackAndAFailedLoadShowsTheError() throws Exception {
        String email = "profile.buy.7b@example.com";
        signUpPrescriber(email, "Bea", "Buyer");
        PrescriberMainActivity activity = signIn(email);
        final List<String> asked = new ArrayList<>();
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
        click(activity.findViewById(R.id.menu_scriptTab));
        activity.loadProfileScreen();
        waitUntil("load error", () -> profile.mErrorText.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profile.mProgressBarLayout.getVisibility());
    }

    private static ProfileFragment openProfile(PrescriberMainActivity activity) throws Exception {
        click(activity.findViewById(R.id.menu_profile));
        final ProfileFragment profile = (ProfileFragment) activity.findFragment(ProfileFragment.TAG);
        waitUntil("profile", () -> profile.mTextLayout.getVisibility() == View.VISIBLE);
        return profile;
    }
}
