/*
 * Checks Patient, Drug and Subscription model rules. These are how the full name is built, that
 * both date-of-birth inputs agree, that Drug equality goes by id, and that plan parsing does not
 * depend on the default locale.
 */
package com.dravitor.android.network.models;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PatientTest {

    @Test
    public void fullNameShowsTheMiddleNameOnlyWhenGiven() {
        // An empty middle name and a null one give the same single-spaced result.
        assertEquals("Ann Lee", new Patient("Ann", "", "Lee").getFullName());
        assertEquals("Ann Lee", new Patient("Ann", null, "Lee").getFullName());
        assertEquals("Ann B Lee", new Patient("Ann", "B", "Lee").getFullName());
        // the search placeholders are compared with their text plus one space
        assertEquals("No patients found. ", new Patient("No patients found.", "", "").getFullName());
    }

    @Test
    public void dateOfBirthReadsBothFormsAndShowsMonthDayYear() {
        Patient fromServer = new Patient("Ann", "", "Lee");
        // The server's "yyyy-MM-dd" form and the typed "MM/dd/yyyy" form must give the same Date
        // and the same text.
        fromServer.setDateOfBirth("1990-04-15");
        Patient typed = new Patient("Ann", "", "Lee", "04/15/1990");

        assertEquals("04/15/1990", fromServer.getDateOfBirthString());
        assertEquals("04/15/1990", typed.getDateOfBirthString());
        assertEquals(fromServer.getDateOfBirthDate(), typed.getDateOfBirthDate());
        // With no date of birth set, the text is null, not "".
        assertNull(new Patient("Ann", "", "Lee").getDateOfBirthString());
    }

    @Test
    public void drugsWithTheSameIdAreOneInASet() {
        Set<Drug> drugs = new HashSet<Drug>();
        // The two drugs with id 7 count as one despite their different names, so the set ends with
        // 2 entries.
        drugs.add(new Drug("Amoxil", 7));
        drugs.add(new Drug("Amoxicillin", 7));
        drugs.add(new Drug("Advil", 8));
        assertEquals(2, drugs.size());
    }

    @Test
    public void subscriptionPlanReadsUnderATurkishLocale() {
        Locale before = Locale.getDefault();
        // Under a Turkish default locale, uppercasing "lite" gives a dotted capital İ, so a
        // default-locale comparison would miss LITE. The finally block restores the locale for the
        // other tests.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(Subscription.SubscriptionPlan.LITE, new Subscription(5, "lite").getPlan());
        } finally {
            Locale.setDefault(before);
        }
    }
}
