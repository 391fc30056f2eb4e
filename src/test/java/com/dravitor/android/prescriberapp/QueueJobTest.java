/*
 * Robolectric tests of supervised prescribing. Prescriptions written by a scribe or a midlevel
 * under Alice Prescott, id 1, reach her approval or review queue, where she acts on them from her
 * own PrescriberMainActivity. Each test signs Alice in, links a patient and buys a 20 pack. It
 * then has the writer send through writeUnderSupervisor and signs Alice in again before opening
 * her queue. The helpers find a prescription's row in the queue's ListView by id, and state reads
 * the prescription back from the back end to check what each action stored.
 */
package com.dravitor.android.prescriberapp;

import android.view.View;
import android.widget.ListView;

import com.dravitor.android.R;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.ui.prescriber.approval.ApprovalQueueFragment;
import com.dravitor.android.ui.prescriber.review.ReviewQueueFragment;
import com.dravitor.android.ui.prescriber.script.ScriptFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dravitor.android.testing.PrescriberTestSupport.*;
import static com.dravitor.android.testing.SignInSupport.click;
import static com.dravitor.android.testing.SignInSupport.row;
import static com.dravitor.android.testing.SignInSupport.waitUntil;
import static com.dravitor.android.testing.TestBackend.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A scribe's and a midlevel's prescriptions, written under their supervising prescriber (the
 * seeded Alice Prescott), and that prescriber's approval and review queues.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueJobTest {

    /** Writes for the patient as a scribe or midlevel, who picks the supervising prescriber. */
    private static JsonObject writeUnderSupervisor(Doctor writer, String patient) throws Exception {
        // Starts the writer's own main screen and waits for the supervisor picker to show. The
        // picker must preselect Alice Prescott, and the sent JSON must name her id, 1.
        PrescriberMainActivity app = start(writer);
        ScriptFragment script = script(app);
        waitUntil(() -> script.mPrescribinSupervisorLayout.getVisibility() == View.VISIBLE);
        assertEquals("Alice Prescott", script.mPrescribingSupervisorSpinner.getSelectedItem());
        writeAndKeep(app, patient);
        JsonObject sent = sent(writer, app);
        assertEquals("1", sent.get("supervising_prescriber_id").getAsString());
        return sent;
    }

    @Test
    public void scribesScriptsAreApprovedRejectedOrEditedByTheirPrescriber() throws Exception {
        Doctor alice = signIn("prescriber@clinic.test", "prescriber1");
        Patient patient = linkedPatient(alice, "Quentin", "Queue", 1);
        PrescriberMainActivity aliceApp = start(alice);
        buy(aliceApp, "20_prescriptions");

        Doctor scribe = signIn("scribe@clinic.test", "scribe1");
        JsonObject keflex = writeUnderSupervisor(scribe, "Quentin");
        // A scribe's script is queued with state "created" and the in-queue toast; a midlevel's
        // script is sent at once instead.
        assertEquals(aliceApp.getString(R.string.prescription_in_queue), ShadowToast.getTextOfLatestToast());
        assertEquals("created", keflex.get("state").getAsString());
        // Two more prescriptions for the same patient are created directly, so the filtered queue
        // holds three.
        Prescription prednisone = prescribe(patient, "Prednisone", 1, null);
        Prescription gabapentin = prescribe(patient, "Gabapentin", 1, null);

        signIn("prescriber@clinic.test", "prescriber1");
        click(aliceApp.findViewById(R.id.menu_approval_queue));
        ApprovalQueueFragment queue = (ApprovalQueueFragment) aliceApp.findFragment(ApprovalQueueFragment.TAG);
        ListView list = queue.mListView;
        // The queue loads asynchronously, so the wait ends only when the list is showing and holds
        // the scribe's script.
        waitUntil(() -> shown(list) && position(list, keflex.get("id").getAsInt()) >= 0);
        queue.mSearchBar.setText("Quentin");
        // Searching for "Quentin" narrows the adapter to this patient's three prescriptions.
        assertEquals(3, list.getAdapter().getCount());

        // Each action must remove its row from the list and change the stored state: approve gives
        // "approved", and reject gives "rejected".
        click(rowOf(list, keflex.get("id").getAsInt()).findViewById(R.id.approval_item_approve));
        waitUntil(() -> shown(list) && position(list, keflex.get("id").getAsInt()) < 0);
        assertEquals("approved", state(alice, keflex.get("id").getAsInt()));
        click(rowOf(list, prednisone.getId()).findViewById(R.id.approval_item_reject));
        waitUntil(() -> shown(list) && position(list, prednisone.getId()) < 0);
        assertEquals("rejected", state(alice, prednisone.getId()));

        // Edit opens the script screen filled from the prescription. After signing and sending,
        // the new prescription is "approved" and the original becomes "modified".
        click(rowOf(list, gabapentin.getId()).findViewById(R.id.approval_item_edit));
        ScriptFragment script = script(aliceApp);
        assertEquals("Quentin Queue", script.mPatientNameEditText.getText().toString());
        assertEquals("Gabapentin", script.mDrugNameEditText.getText().toString());
        drawSignature(aliceApp, R.id.script_sign_button);
        keep(send(aliceApp));
        assertEquals("approved", sent(alice, aliceApp).get("state").getAsString());
        assertEquals("modified", state(alice, gabapentin.getId()));
    }

    @Test
    public void midlevelsScriptIsMarkedReadInTheReviewQueue() throws Exception {
        Doctor alice = signIn("prescriber@clinic.test", "prescriber1");
        linkedPatient(alice, "Maeve", "Review", 2);
        PrescriberMainActivity aliceApp = start(alice);
        buy(aliceApp, "20_prescriptions");

        JsonObject sent = writeUnderSupervisor(signIn("midlevel@clinic.test", "midlevel1"), "Maeve");
        // A midlevel's script is sent rather than queued, and it appears in Alice's review queue
        // instead.
        assertEquals(aliceApp.getString(R.string.prescription_sent), ShadowToast.getTextOfLatestToast());
        int id = sent.get("id").getAsInt();

        signIn("prescriber@clinic.test", "prescriber1");
        click(aliceApp.findViewById(R.id.menu_review_queue));
        ReviewQueueFragment queue = (ReviewQueueFragment) aliceApp.findFragment(ReviewQueueFragment.TAG);
        ListView list = queue.mListView;
        waitUntil(() -> shown(list) && position(list, id) >= 0);
        queue.mSearchBar.setText("Maeve");
        assertEquals(1, list.getAdapter().getCount());
        click(rowOf(list, id).findViewById(R.id.review_item_mark_as_read));
        // Marking the item as read removes it, which may empty the queue and show the empty-queue
        // text in place of the list, so either outcome ends the wait.
        waitUntil(() -> queue.mNoQueueItemsTextView.getVisibility() == View.VISIBLE || shown(list) && position(list, id) < 0);
        // The oversight queue's JSON must no longer contain the id followed by a comma, the form
        // an id key takes inside an object that has more fields.
        assertTrue(call("GET", "/api/prescriptions/queue?queue=oversight", as(alice), null).toString().indexOf("\"id\":" + id + ",") < 0);
    }

    /** The list is loaded and showing (it is hidden while a load runs). */
    private static boolean shown(ListView list) {
        return list.getVisibility() == View.VISIBLE && list.getAdapter() != null;
    }

    /**
     * Scans the adapter in order for the prescription with this id and returns its index, or -1
     * when it is absent; the waits use -1 to detect a removed row.
     */
    private static int position(ListView list, int prescriptionId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Prescription) list.getAdapter().getItem(i)).getId() == prescriptionId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the row view for the id through SignInSupport.row; callers first wait until the id
     * is listed.
     */
    private static View rowOf(ListView list, int prescriptionId) {
        return row(list, position(list, prescriptionId));
    }

    /**
     * Reads the prescription from the back end as the given doctor and returns its state field,
     * such as "approved" or "modified".
     */
    private static String state(Doctor doctor, int id) throws Exception {
        return call("GET", "/api/prescriptions/" + id, as(doctor), null).getAsJsonObject().get("state").getAsString();
    }
}
