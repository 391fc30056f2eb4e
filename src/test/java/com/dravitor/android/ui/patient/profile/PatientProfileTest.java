/*
 * Two Robolectric tests drive the patient's profile screen inside PatientMainActivity, with every
 * server call going to the back end reached through TestBackend.call. signUpPatient creates
 * accounts, start launches the main activity with an account's JSON, and click, shown and
 * waitUntil step the UI and wait for results that arrive asynchronously. The first test seeds a
 * pharmacy and phone number, edits the profile, and checks both the screen and the stored record.
 * It then photographs both sides of the insurance card through the photograph helper and compares
 * the uploaded bytes. The second test covers three failures: a profile with no pharmacy, a refused
 * save, and a load made with a token the back end rejects.
 */
package com.dravitor.android.ui.patient.profile;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.dravitor.android.R;
import com.dravitor.android.testing.PatientSocialTestSupport.Account;
import com.dravitor.android.ui.CameraActivity;
import com.dravitor.android.ui.patient.PatientMainActivity;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import roboguice.RoboGuice;

import static com.dravitor.android.testing.PatientSocialTestSupport.signUpPatient;
import static com.dravitor.android.testing.PatientTestSupport.start;
import static com.dravitor.android.testing.SignInSupport.click;
import static com.dravitor.android.testing.SignInSupport.shown;
import static com.dravitor.android.testing.SignInSupport.waitUntil;
import static com.dravitor.android.testing.TestBackend.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The patient's profile: viewing it, editing and saving it, and photographing the insurance card's
 * front and back with CameraActivity, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientProfileTest {

    @Test
    public void patientEditsTheProfileAndPhotographsTheInsuranceCard() throws Exception {
        Account patient = signUpPatient("ProfileJobPatient");
        // The PUT runs before the activity starts, so the very first profile load already carries
        // pharmacy 1 and this phone number.
        call("PUT", "/api/patients/" + patient.id, patient.as, "{\"patient\":{\"default_pharmacy_id\":1,\"phone\":\"2175550000\"}}");
        final PatientMainActivity activity = start(patient.json).get();

        click(activity.findViewById(R.id.my_profile_button));
        final PatientProfileFragment profile = shown(activity, PatientProfileFragment.TAG);
        // The pharmacy name is waited for rather than asserted at once, since it fills in only
        // after the load answers. The asserts below assume the rest of the information is in by
        // the time it appears.
        waitUntil("the pharmacy is shown", () -> profile.mPatientPharmacyName.getText().toString().equals("Main Street Pharmacy"));
        assertEquals(View.VISIBLE, profile.mInformationLayout.getVisibility());
        assertEquals("Pat ProfileJobPatient", profile.mNameTextView.getText().toString());
        assertEquals("2175550000", profile.mPatientPhoneNumber.getText().toString());

        // Edit mode has to show the current values. The phone field is checked to hold the number
        // seeded above before it is overwritten.
        click(profile.mEditButton);
        assertEquals(View.VISIBLE, profile.mEditLayout.getVisibility());
        assertEquals("2175550000", profile.mEditPhoneNumber.getText().toString());
        profile.mEditPhoneNumber.setText("2175559999");
        profile.mEditAllergies.setText("Penicillin");
        click(activity.findViewById(R.id.patient_profile_save_button));
        // The toast is the only sign that the save round trip has finished. The fields below are
        // compared only after it appears.
        waitUntil("the profile is saved", () -> activity.getString(R.string.profile_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2175559999", profile.mPatientPhoneNumber.getText().toString());
        assertEquals("Penicillin", profile.mPatientAllergies.getText().toString());
        // The record is read straight from the back end, which proves the allergy reached the
        // server and not just the screen.
        assertEquals("Penicillin", patient(patient).get("allergies").getAsString());

        // Each call colours one pixel differently, so the two JPEGs differ. If front and back were
        // swapped, the byte comparisons at the end would fail.
        byte[] front = photograph(activity, R.id.patient_profile_insurance_front_button, 0x3366cc);
        waitUntil("the front is shown", () -> profile.showInsuranceCardFront.getVisibility() == View.VISIBLE
                && profile.insuranceViewFront.getDrawable() != null);
        byte[] back = photograph(activity, R.id.patient_profile_insurance_back_button, 0xcc6633);
        waitUntil("the back is shown", () -> profile.showInsuranceCardBack.getVisibility() == View.VISIBLE
                && profile.insuranceViewBack.getDrawable() != null);
        // The patient record now holds a URL for each side. Downloading it must give back exactly
        // the bytes that photograph wrote into the camera's file.
        assertArrayEquals(front, download(patient(patient).get("insurance_front_url").getAsString()));
        assertArrayEquals(back, download(patient(patient).get("insurance_back_url").getAsString()));
    }

    @Test
    public void tellsOfNoPharmacyARefusedSaveAndALoadError() throws Exception {
        // This account exists only so that its e-mail is already taken when the second patient
        // tries to save it below.
        signUpPatient("ProfileTakenPatient");
        final PatientMainActivity activity = start(signUpPatient("ProfileErrorPatient").json).get();
        click(activity.findViewById(R.id.my_profile_button));
        final PatientProfileFragment profile = shown(activity, PatientProfileFragment.TAG);
        waitUntil("the profile is shown", () -> profile.mInformationLayout.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_pharmacy_selected), profile.mPatientPharmacyName.getText().toString());

        click(profile.mEditButton);
        // The e-mail belongs to the account signed up first, so the back end should refuse the
        // save and the fragment should show profile_save_failed.
        profile.mEditEmail.setText("profiletakenpatient@patients.social.test");
        click(activity.findViewById(R.id.patient_profile_save_button));
        waitUntil("the save is refused", () -> activity.getString(R.string.profile_save_failed).equals(ShadowToast.getTextOfLatestToast()));
        // the refused save loads the profile again: its answer must be in before the token goes
        waitUntil("the profile is loaded again", () -> profile.mInformationLayout.getVisibility() == View.VISIBLE);

        // The stored token is swapped for one the back end does not know, so every later
        // authenticated call fails.
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PreferenceUtil.class).setAuthToken("expired");
        // Leaving for the doctor screen and coming back makes the profile load again, this time
        // with the bad token.
        click(activity.findViewById(R.id.my_doctor_button));
        click(activity.findViewById(R.id.my_profile_button));
        final PatientProfileFragment reloaded = shown(activity, PatientProfileFragment.TAG);
        waitUntil("the error is told", () -> reloaded.mErrorTextView.getVisibility() == View.VISIBLE);
        // A failed load shows the error text and keeps the information layout hidden.
        assertEquals(View.GONE, reloaded.mInformationLayout.getVisibility());
    }

    /**
     * Taps the upload button, takes and saves the photo in CameraActivity (Robolectric's camera
     * hands it an empty picture, so the test puts a JPEG in the file it saved), and hands the
     * result back to the profile. Answers the photo's bytes.
     */
    private static byte[] photograph(PatientMainActivity activity, int button, int colour) throws Exception {
        click(activity.findViewById(button));
        // The profile starts CameraActivity for a result. The shadow only records that intent, so
        // the test takes it from there and runs the activity by hand.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());

        // Registers a back-facing camera 0 so that CameraActivity has a camera to open under
        // Robolectric.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The activity is built from the recorded intent, so it receives the same extras the
        // profile sent.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        // The clicks follow the screen's order of continue, shutter, then save. Only after save is
        // the result code expected to be RESULT_OK.
        click(camera.continueButton);
        click(camera.mButton);
        click(camera.saveButton);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();

        // A 16 by 10 RGB image is all black except pixel (0,0), which takes the given colour.
        BufferedImage image = new BufferedImage(16, 10, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, colour);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        // The path in the result is the file the profile will upload. The JPEG has to be in it
        // before the result is delivered below.
        try (FileOutputStream out = new FileOutputStream(result.getStringExtra(CameraActivity.EXTRA_FILE_PATH))) {
            out.write(jpeg.toByteArray());
        }
        // Hands the result to the main activity as if CameraActivity had finished, which makes the
        // profile upload the file.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        // Returns the same bytes that were written to the file, for comparison with the download.
        return jpeg.toByteArray();
    }

    private static JsonObject patient(Account patient) throws Exception {
        // Fetches the stored patient record using the patient's own id and patient.as, so the test
        // reads what the server kept rather than what the screen shows.
        return call("GET", "/api/patients/" + patient.id, patient.as, null).getAsJsonObject();
    }

    private static byte[] download(String url) throws Exception {
        // The URL is a full address taken from the patient record, and it is read with the JDK's
        // URL stream, not through the app.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read gives -1 at the end of the stream, and the loop stops on any value that is not
            // above zero.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
