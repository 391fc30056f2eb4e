/*
 * Tests the prescriber's script screen by filling ScriptFragment's fields, signing and sending,
 * then checking both the screen and what sent() returns for the doctor's last prescription. One
 * test covers each way out of the pharmacy dialog: keeping the patient's pharmacy, printing,
 * leaving the choice to the patient, a favourite, and a pharmacy found by search. Other tests
 * cover the stored signature, the refusal toasts and the patient search's no-match row. Every test
 * buys "20_prescriptions" before sending, and one checks that a single send leaves 19.
 */
package com.dravitor.android.prescriberapp;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.testing.PatientTestSupport;
import com.dravitor.android.testing.TestBackend;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.ui.prescriber.pharmacy.FavoritePharmacySelectionFragment;
import com.dravitor.android.ui.prescriber.pharmacy.PharmacySelectionFragment;
import com.dravitor.android.ui.prescriber.script.ScriptFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import retrofit.mime.TypedFile;
import roboguice.RoboGuice;

import static com.dravitor.android.testing.PrescriberTestSupport.*;
import static com.dravitor.android.testing.SignInSupport.click;
import static com.dravitor.android.testing.SignInSupport.waitUntil;
import static com.dravitor.android.testing.TestBackend.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Writing a prescription on the script screen and sending it, as a prescriber does in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptJobTest {

    /**
     * The linked patient's pharmacy argument is 1, which is the seeded Main Street Pharmacy
     * expected in the dialog and as pharmacy_id.
     */
    @Test
    public void prescriberWritesAndSendsToPatientsPharmacy() throws Exception {
        Doctor doctor = signUp("writer");
        Patient patient = linkedPatient(doctor, "Wanda", "Writer", 1);
        PrescriberMainActivity activity = start(doctor);
        buy(activity, "20_prescriptions");
        ScriptFragment script = script(activity);
        // The supervisor section stays hidden for this doctor.
        assertEquals(View.GONE, script.mPrescribinSupervisorLayout.getVisibility());

        pick(script.mPatientNameEditText, "Wan");
        // The birth date comes from the picked patient's record, not from anything typed.
        assertEquals("03/09/1970", script.mBirthDateEditText.getText().toString());
        TextView drawer = (TextView) activity.findViewById(R.id.scripts_menu_text_view);
        String none = activity.getString(R.string.no_active_prescriptions_were_found_for_the_selected_patient);
        // With no scripts written for Wanda yet, the drawer shows the no-active-prescriptions
        // text; the end of the test expects one row there.
        waitUntil(() -> drawer.getText().toString().equals(none));

        // Picking the "amox" suggestion also fills the dosage with 500.
        pick(script.mDrugNameEditText, "amox");
        assertEquals("Amoxil (amoxicillin)", script.mDrugNameEditText.getText().toString());
        assertEquals("500", script.mDosage.getText().toString());
        // Route and frequency take the first suggestion of their adapters.
        script.mRouteEditText.setText(script.mRouteEditText.getAdapter().getItem(0).toString());
        script.mFrequencyEditText.setText(script.mFrequencyEditText.getAdapter().getItem(0).toString());
        script.mDispenseAsWrittenCheckbox.setChecked(true);
        drawSignature(activity, R.id.script_sign_button);

        // performClick returns true only when a click listener is set, so this also checks that
        // the send button is wired.
        assertTrue(activity.findViewById(R.id.script_sendButton).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View keep = dialog.findViewById(R.id.pharmacyDialog_keepButton);
        // The keep button is hidden when the dialog opens and shows later, so the address is read
        // only after waiting for it.
        assertFalse(keep.isShown());
        waitUntil(keep::isShown);
        assertTrue(((TextView) dialog.findViewById(R.id.pharmacyDialog_pharmacyAddress)).getText().toString().startsWith("Main Street"));
        click(keep);

        JsonObject sent = sent(doctor, activity);
        assertEquals(activity.getString(R.string.prescription_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(1, sent.get("pharmacy_id").getAsInt());
        assertEquals(patient.getId().intValue(), sent.get("patient_id").getAsInt());
        assertTrue(sent.getAsJsonArray("prescribed_medications").get(0).getAsJsonObject().get("dispense_as_written").getAsBoolean());
        // Twenty bought, one sent, nineteen left.
        assertEquals(19, remaining(doctorNow(doctor)));

        click(page(activity).mSendAnotherButton);
        assertTrue(script.isVisible());
        pick(script.mPatientNameEditText, "Wan");
        // After the send, the same patient's drawer lists one active prescription.
        waitUntil(() -> ((ListView) activity.findViewById(R.id.scripts_menu_list_view)).getAdapter().getCount() == 1);
    }

    @Test
    public void handTypedPatientWithFavouriteMedicationIsPrinted() throws Exception {
        Doctor doctor = signUp("printer");
        PrescriberMainActivity activity = start(doctor);
        buy(activity, "20_prescriptions");
        ScriptFragment script = script(activity);
        // A hand-typed patient, not picked from the search, so there is no pharmacy to keep later.
        typePatient(script, "Paul Printed");
        script.mDrugNameEditText.setText("Lipitor");
        script.mDosage.setText("20");

        script.mAddFavoriteMedicationCheckbox.setChecked(true);
        // Checking the favourite box opens a nickname dialog; the first child of its custom view
        // is the text field.
        AlertDialog nickname = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) nickname.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("statin");
        click(nickname.getButton(AlertDialog.BUTTON_POSITIVE));
        ListView favourites = script.mFavoriteMedsListView;
        waitUntil(() -> favourites.getAdapter() != null && favourites.getAdapter().getCount() == 1);
        // Both fields are cleared so that the values seen after picking from the favourites list
        // come from the list.
        script.mDrugNameEditText.setText("");
        script.mDosage.setText("");
        click(script.mFavoriteMedsButton);
        // Clicking row 0 with no view still selects it and refills drug name and dosage.
        favourites.performItemClick(null, 0, 0);
        assertEquals("Lipitor", script.mDrugNameEditText.getText().toString());
        assertEquals("20", script.mDosage.getText().toString());
        drawSignature(activity, R.id.script_sign_button);

        Dialog dialog = send(activity);
        assertEquals(View.GONE, dialog.findViewById(R.id.pharmacyDialog_keepButton).getVisibility());
        // Taken before the print click, so the shadow below inspects the view the page was loaded
        // into.
        WebView printView = script.mWebView;
        click(dialog.findViewById(R.id.pharmacyDialog_printButton));

        JsonObject printed = sent(doctor, activity);
        assertEquals("print", printed.get("what_do").getAsString());
        assertEquals("Paul Printed", printed.get("patient_name").getAsString());
        // The expected URL is built from the id of the prescription the back end just received.
        String url = TestBackend.url() + "/api/prescriptions/" + printed.get("id").getAsString() + "/fax.html";
        assertEquals(url, shadowOf(printView).getLastLoadedUrl());
        // Loaded, the page goes to the print manager (which says that printing is missing here).
        shadowOf(printView).getWebViewClient().onPageFinished(printView, url);
        // The print step is observed only through the PrintManager log naming the missing print
        // feature.
        assertTrue(ShadowLog.getLogsForTag("PrintManager").toString().contains("android.software.print"));
    }

    @Test
    public void sentToPatientsChoiceOrToAFavouritePharmacy() throws Exception {
        Doctor doctor = signUp("chooser");
        linkedPatient(doctor, "Carla", "Chooser", 2);
        // Pharmacy 3 is marked as a favourite before start, so the favourites list holds exactly
        // one row.
        call("POST", "/api/pharmacies/3/favorite", as(doctor), "{}");
        PrescriberMainActivity activity = start(doctor);
        buy(activity, "20_prescriptions");

        click(writeFor(activity, "Car").findViewById(R.id.pharmacyDialog_patientButton));
        JsonObject waiting = sent(doctor, activity);
        assertTrue(waiting.get("wait_for_patient_to_choose_pharmacy").getAsBoolean());
        // When the patient is to choose, no pharmacy_id key is sent at all.
        assertFalse(waiting.has("pharmacy_id"));

        // Send another returns to the script screen for a second prescription to the same patient.
        click(page(activity).mSendAnotherButton);
        click(writeFor(activity, "Car").findViewById(R.id.pharmacyDialog_myFavoritesButton));
        assertTrue(activity.findFragment(FavoritePharmacySelectionFragment.TAG).isVisible());
        ListView list = (ListView) activity.findViewById(R.id.favorite_pharmacies_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The row's view is built from the adapter and its send button clicked directly.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.pharmacyMapDialog_sendButton));
        assertEquals(3, sent(doctor, activity).get("pharmacy_id").getAsInt());
    }

    @Test
    @Config(shadows = PatientTestSupport.ShadowTownGeocoder.class)
    public void sentToAPharmacyFoundNearThePatientOrByName() throws Exception {
        Doctor doctor = signUp("finder");
        // Fred has no pharmacy, so the change button is used to pick one.
        linkedPatient(doctor, "Fred", "Finder", null);
        PrescriberMainActivity activity = start(doctor);
        buy(activity, "20_prescriptions");

        click(writeFor(activity, "Fre").findViewById(R.id.pharmacyDialog_changeButton));
        assertTrue(activity.findFragment(PharmacySelectionFragment.TAG).isVisible());
        ListView list = (ListView) activity.findViewById(R.id.map_list);
        // Eight pharmacies are listed around the patient's location, with Capitol Drugs first.
        waitUntil(() -> list.getAdapter().getCount() == 8);
        assertEquals("Capitol Drugs", pharmacyName(list));

        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.map_editText);
        search.setText("Gateway");
        // onEditorAction runs the name search as the keyboard's action key would.
        search.onEditorAction(0);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Gateway Pharmacy", pharmacyName(list));
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.pharmacyMapDialog_sendButton));
        // Gateway Pharmacy is pharmacy 8 on the back end.
        assertEquals(8, sent(doctor, activity).get("pharmacy_id").getAsInt());
    }

    @Test
    public void storedSignatureIsSentUntilOneIsDrawnAgain() throws Exception {
        Doctor doctor = signUp("resigner");
        linkedPatient(doctor, "Sara", "Signed", 1);
        File stored = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stored.png");
        try (FileOutputStream out = new FileOutputStream(stored)) {
            // A 2×2 red PNG, small enough that its width tells it apart from a drawn signature.
            Bitmap.createBitmap(new int[]{Color.RED, Color.RED, Color.RED, Color.RED}, 2, 2, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Uploaded through the app's own injected NetworkClient, which must answer true.
        assertTrue(RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(NetworkClient.class)
                .updateSignature(doctor, new TypedFile("image/png", stored)));
        // The doctor is read again after the upload, so the activity starts with the account as it
        // is now.
        PrescriberMainActivity activity = start(doctorNow(doctor));
        buy(activity, "20_prescriptions");
        ScriptFragment script = script(activity);
        waitUntil(() -> script.mImageView.getDrawable() != null);
        // With a stored signature shown, the sign button layout is hidden.
        assertEquals(View.GONE, script.signButtonLayout.getVisibility());
        assertEquals(2, sentSignatureWidth(doctor, activity));

        click(page(activity).mSendAnotherButton);
        waitUntil(() -> script.mImageView.getDrawable() != null);
        // The retry button draws a new signature over the stored one; what is sent afterwards is
        // 700 wide, not 2.
        drawSignature(activity, R.id.script_retry_button);
        assertEquals(700, sentSignatureWidth(doctor, activity));
    }

    /**
     * Writes a script for "Sar" and keeps the pharmacy, then downloads the sent signature_url and
     * returns the decoded image's width.
     */
    private static int sentSignatureWidth(Doctor doctor, PrescriberMainActivity activity) throws Exception {
        writeAndKeep(activity, "Sar");
        try (InputStream in = new URL(sent(doctor, activity).get("signature_url").getAsString()).openStream()) {
            return BitmapFactory.decodeStream(in).getWidth();
        }
    }

    @Test
    public void missingPatientDetailsOrSignatureAreRefused() throws Exception {
        PrescriberMainActivity activity = start(signUp("refused"));
        ScriptFragment script = script(activity);
        script.mDrugNameEditText.setText("Keflex");

        // Refusals come in order: patient info, then a full birth date, then the signature, then
        // the name.
        send(activity);
        assertEquals(activity.getString(R.string.please_enter_patient_info), ShadowToast.getTextOfLatestToast());
        script.mPatientNameEditText.setText("Ann Lee");
        // A birth date of "01/02" without a year is refused like a missing one.
        script.mBirthDateEditText.setText("01/02");
        send(activity);
        assertEquals(activity.getString(R.string.please_enter_patient_info), ShadowToast.getTextOfLatestToast());
        script.mBirthDateEditText.setText("01/02/1990");
        send(activity);
        assertEquals(activity.getString(R.string.please_sign), ShadowToast.getTextOfLatestToast());
        drawSignature(activity, R.id.script_sign_button);
        // typePatient supplies a full birth date and an address, so the one-word name "Cher" is
        // what draws the second patient-info message.
        typePatient(script, "Cher");
        send(activity);
        assertEquals(activity.getString(R.string.please_enter_patient_info_2), ShadowToast.getTextOfLatestToast());
        // None of the refused sends opened the pharmacy dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noMatchRowOfThePatientSearchCannotBePicked() throws Exception {
        PrescriberMainActivity activity = start(signUp("nomatch"));
        AutoCompleteTextView name = script(activity).mPatientNameEditText;
        name.setText("Zed");
        // "Zed" matches no patient; the one row is the no-match row.
        waitUntil(() -> name.getAdapter().getCount() == 1);
        // performClick returns false because the row has no click listener, so the typed text is
        // left as it was.
        assertFalse(name.getAdapter().getView(0, null, new FrameLayout(activity)).performClick());
        assertEquals("Zed", name.getText().toString());
    }

    /**
     * Fills name, a fixed full birth date and an address by typing, bypassing the patient search;
     * RefillJobTest's package can use it too.
     */
    static void typePatient(ScriptFragment script, String name) {
        script.mPatientNameEditText.setText(name);
        script.mBirthDateEditText.setText("02/03/1960");
        script.mAddressTextView.setText("5 Oak St");
    }

    /**
     * Builds the view for row 0 and reads the pharmacy name shown in it.
     */
    private static String pharmacyName(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pinDialog_nameTextView)).getText().toString();
    }
}
