/*
 * Robolectric tests that drive the prescriber main screen through favourite medications and
 * favourite pharmacies. Each test signs up a new prescriber and starts the activity. It then fills
 * views directly, taps with click, and polls with waitUntil until the lists, which update
 * asynchronously, catch up. The medication test adds a favourite through the script's checkbox and
 * its nickname dialog, then checks the favourites list and empties it. The pharmacy test takes the
 * add dialog through each refused field before a valid save. The private helpers locate the
 * dialog's text field, set text and assert a refused save.
 */
package com.dravitor.android.prescriberapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dravitor.android.R;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dravitor.android.testing.PrescriberTestSupport.signUp;
import static com.dravitor.android.testing.PrescriberTestSupport.start;
import static com.dravitor.android.testing.SignInSupport.click;
import static com.dravitor.android.testing.SignInSupport.text;
import static com.dravitor.android.testing.SignInSupport.waitForToast;
import static com.dravitor.android.testing.SignInSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Favourite medications (added from the script, listed, removed) and favourite pharmacies (listed,
 * added with the dialog, which refuses a bad name, address, phone or fax).
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriberFavoritesTest {

    @Test
    public void favoriteMedicationIsAddedFromTheScriptListedAndRemoved() throws Exception {
        final PrescriberMainActivity activity = start(signUp("FavoriteMeds"));

        setText(activity.findViewById(R.id.drug_drugNameEditText), "Amoxicillin");
        setText(activity.findViewById(R.id.drug_amountEditText), "500");
        setText(activity.findViewById(R.id.drug_unitEditText), "mg");
        // The box reacts to its check change, which a tap makes.
        ((CheckBox) activity.findViewById(R.id.drug_add_favorite_medication_checkbox)).performClick();
        // The checkbox opens a support-library dialog for the nickname, so the cast is to
        // android.support.v7.app.AlertDialog, unlike the platform AlertDialog the pharmacy test
        // gets from ShadowAlertDialog.
        android.support.v7.app.AlertDialog nickname = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The nickname field is not looked up by id; firstEditText walks the dialog's decor view
        // depth-first and takes the first EditText it meets.
        setText(firstEditText(nickname.getWindow().getDecorView()), "Amox 500");
        click(nickname.getButton(DialogInterface.BUTTON_POSITIVE));
        final ListView scriptFavorites = (ListView) activity.findViewById(R.id.favorite_medications_listView);
        // Saving happens after the tap returns, and the adapter can still be null at first, so the
        // poll checks for null before expecting one favourite on the script.
        waitUntil("favourite on the script", () -> scriptFavorites.getAdapter() != null && scriptFavorites.getAdapter().getCount() == 1);

        click(activity.findViewById(R.id.menu_favorite_meds));
        final ListView list = (ListView) activity.findViewById(R.id.favorite_medications_list);
        waitUntil("favourite listed", () -> list.getAdapter().getCount() == 1);
        // getView with a null convertView inflates a fresh row, so its texts come from the
        // adapter's current data and not from a recycled view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Amox 500", text(row, R.id.favorite_medication_nickname));
        assertEquals("Amoxicillin", text(row, R.id.favorite_medication_name));
        // With one favourite the empty label is gone; removing the only row below must bring it
        // back to VISIBLE together with a zero count.
        assertEquals(View.GONE, activity.findViewById(R.id.favorite_medications_empty).getVisibility());

        click(row.findViewById(R.id.remove_button));
        waitUntil("favourite removed", () -> list.getAdapter().getCount() == 0
                && activity.findViewById(R.id.favorite_medications_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pharmacyDialogRefusesBadFieldsThenAddsTheFavorite() throws Exception {
        PrescriberMainActivity activity = start(signUp("FavoritePharmacies"));

        // A new prescriber's favourite pharmacies load as an empty list, and the plus button that
        // opens the add dialog is shown.
        click(activity.findViewById(R.id.menu_favorite_pharms));
        final ListView list = (ListView) activity.findViewById(R.id.favorite_pharmacies_listview);
        waitUntil("favourites loaded", () -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        View plus = activity.findViewById(R.id.mainActivity_plus_button);
        assertEquals(View.VISIBLE, plus.getVisibility());

        click(plus);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The fields are refused in a fixed order (name, address, phone, fax), so each fill moves
        // the toast to the next field's message. For example, phone 217555 (six digits) is refused
        // and 2175550300 (ten digits) passes, then fax 21755 is refused and 2175550301 passes.
        refused(dialog, R.string.invalid_pharmacy_name);
        setText(dialog.findViewById(R.id.name), "Corner Drugs");
        refused(dialog, R.string.invalid_pharmacy_address);
        setText(dialog.findViewById(R.id.street), "5 Corner Rd");
        setText(dialog.findViewById(R.id.city), "Springfield");
        setText(dialog.findViewById(R.id.zip), "62703");
        setText(dialog.findViewById(R.id.phone), "217555");
        refused(dialog, R.string.invalid_pharmacy_phone);
        setText(dialog.findViewById(R.id.phone), "2175550300");
        setText(dialog.findViewById(R.id.fax), "21755");
        refused(dialog, R.string.invalid_pharmacy_fax);
        setText(dialog.findViewById(R.id.fax), "2175550301");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // A valid save closes the dialog at once; the toast and the refreshed list are awaited
        // afterwards.
        assertFalse(dialog.isShowing());

        waitForToast(activity.getString(R.string.pharmacy_added));
        waitUntil("pharmacy listed", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        assertEquals("Corner Drugs", text(list.getAdapter().getView(0, null, list), R.id.pinDialog_nameTextView));
    }

    /** Add is tapped; the dialog stays with the field's message. */
    private static void refused(AlertDialog dialog, int message) {
        // The expected text is resolved from the string resource through the dialog's own context
        // and compared with the newest toast that Robolectric recorded.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the view itself when it is an EditText, otherwise the first match among its children
     * taken in order, or null when the tree holds none. For a view that is not a ViewGroup the
     * loop condition is false at once.
     */
    private static View firstEditText(View view) {
        if (view instanceof EditText) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The cast means any view other than an EditText throws ClassCastException here.
     */
    private static void setText(View editText, String text) {
        ((EditText) editText).setText(text);
    }
}
