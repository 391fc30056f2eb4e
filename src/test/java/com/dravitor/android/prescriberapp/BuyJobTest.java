/*
 * Signs up a new prescriber and prepares a signed script, then sends with nothing left to spend.
 * StoreBilling.setAnswer decides whether a purchase reports paid. The remaining count is checked
 * both in the activity's doctor and on the server through doctorNow.
 */
package com.dravitor.android.prescriberapp;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.billing.StoreBilling;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.ui.prescriber.profile.ProfileFragment;
import com.dravitor.android.ui.prescriber.script.ScriptFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dravitor.android.testing.PrescriberTestSupport.*;
import static com.dravitor.android.testing.SignInSupport.click;
import static com.dravitor.android.testing.SignInSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Buying prescriptions: from the dialog that a send opens when none remain, and from the profile.
 * The store stand-in answers unpaid unless a test sets it paid.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyJobTest {

    @After
    public void storeAnswersUnpaidAgain() {
        // The store answer is static, so it is reset here; otherwise a paid answer would leak into
        // the next test.
        StoreBilling.setAnswer(null);
    }

    @Test
    public void withNoneRemainingASendOpensTheBuyDialogAndOnlyAPaidPurchaseCounts() throws Exception {
        // A new doctor starts with 0 prescriptions remaining, as the check after the first click
        // confirms.
        Doctor doctor = signUp("buyer");
        PrescriberMainActivity activity = start(doctor);
        ScriptFragment script = script(activity);
        ScriptJobTest.typePatient(script, "Bo Buyer");
        // A patient and a signature are filled in so that the send gets as far as the
        // remaining-count check.
        drawSignature(activity, R.id.script_sign_button);

        // With none remaining, the send opens this dialog, which is told apart from the pharmacy
        // dialog by its title.
        AlertDialog buy = (AlertDialog) send(activity);
        assertEquals(activity.getString(R.string.no_prescriptions_remaining),
                ((TextView) buy.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // While the store answers unpaid, this click shows the not-completed toast and the count
        // stays 0.
        click(buy.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(activity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, remaining(doctorNow(doctor)));

        // The count is still 0, so the send reopens the dialog. The paid answer is set before the
        // positive click.
        buy = (AlertDialog) send(activity);
        StoreBilling.setAnswer(paid());
        click(buy.getButton(AlertDialog.BUTTON_POSITIVE));
        // The purchase finishes asynchronously, so the toast and server checks wait until the
        // activity's doctor shows 100.
        waitUntil(() -> remaining(activity.getDoctor()) == 100);
        assertEquals(activity.getString(R.string.prescriptions_purchased), ShadowToast.getTextOfLatestToast());
        assertEquals(100, remaining(doctorNow(doctor)));

        // With prescriptions now remaining, the send opens the pharmacy dialog, recognized by its
        // change button.
        Dialog pharmacies = send(activity);
        assertNotNull(pharmacies.findViewById(R.id.pharmacyDialog_changeButton));
    }

    @Test
    public void prescriptionsBoughtFromTheProfileShowTheirCount() throws Exception {
        PrescriberMainActivity activity = start(signUp("profilebuyer"));
        click(activity.findViewById(R.id.menu_profile));
        ProfileFragment profile = (ProfileFragment) activity.findFragment(ProfileFragment.TAG);
        String none = activity.getString(R.string.prescriber_profile_prescriptions_remaining, 0);
        // Waiting for the loaded count of 0 first keeps the later wait for 20 from matching a
        // screen that has not loaded.
        waitUntil(() -> profile.mPrescriptionsRemaining.getText().toString().equals(none));

        // The first click is unpaid and only shows the toast. The second is paid and adds 20.
        click(profile.mBuy20PrescriptionsButton);
        assertEquals(activity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        StoreBilling.setAnswer(paid());
        click(profile.mBuy20PrescriptionsButton);
        String twenty = activity.getString(R.string.prescriber_profile_prescriptions_remaining, 20);
        waitUntil(() -> profile.mPrescriptionsRemaining.getText().toString().equals(twenty));
    }
}
