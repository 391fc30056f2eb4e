/*
 * Checks the Gson instance from GsonUtil.getGson() in three ways. Model fields use snake_case JSON
 * keys, and dates in three server forms parse to exact instants. An Android Address can be written
 * for search rows. A SendPrescription with a TypedFile signature survives a JSON round trip
 * through a Bundle string.
 */
package com.dravitor.android.utils;

import android.os.Bundle;

import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.HistoryItem;
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.network.models.SendPrescription;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import retrofit.mime.TypedFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GsonUtilTest {

    /** 2015-03-04T12:34:56.789Z */
    private static final long INSTANT = 1425472496789L;

    @Test
    public void modelsReadAndWriteSnakeCaseKeysAndIsoDates() {
        Gson gson = GsonUtil.getGson();
        Drug drug = gson.fromJson("{\"id\":7,\"generic_name\":\"Amoxicillin\",\"number_of_refills\":\"2\","
                + "\"created_at\":\"2015-03-04T12:34:56.789Z\",\"patient_name\":\"Ann Lee\"}", Drug.class);
        assertEquals("Amoxicillin", drug.getGenericName());
        assertEquals("2", drug.getNumberOfRefills());
        assertEquals(INSTANT, drug.getCreatedAt().getTime());
        assertEquals("Ann Lee", drug.getPatientName());

        // Writing the drug back out must produce the same snake_case key and the same millisecond
        // ISO date text that were read.
        String json = gson.toJson(drug);
        assertTrue(json, json.contains("\"generic_name\":\"Amoxicillin\""));
        assertTrue(json, json.contains("\"created_at\":\"2015-03-04T12:34:56.789Z\""));
        // Reading the written JSON again must give the same instant, so the date format loses
        // nothing in a round trip.
        assertEquals(INSTANT, gson.fromJson(json, Drug.class).getCreatedAt().getTime());

        // the other forms a server may send: no milliseconds with an offset, and a plain day
        assertEquals(INSTANT - 789, gson.fromJson("{\"time\":\"2015-03-04T13:34:56+01:00\"}", HistoryItem.class).getTime().getTime());
        // A plain day reads as UTC midnight, which is INSTANT minus 12:34:56.789, or 45296789 ms
        // earlier.
        assertEquals(INSTANT - (12 * 3600 + 34 * 60 + 56) * 1000L - 789,
                gson.fromJson("{\"time\":\"2015-03-04\"}", HistoryItem.class).getTime().getTime());
    }

    @Test
    public void aGeocoderAddressCanBeWrittenForTheSearchRows() {
        android.location.Address address = new android.location.Address(java.util.Locale.US);
        address.setAddressLine(0, "1 Main St");
        // The test only checks that the address line reaches the JSON and does not pin down its
        // shape.
        String json = GsonUtil.getGson().toJson(address);
        assertTrue(json, json.contains("1 Main St"));
    }

    @Test
    public void sendPrescriptionKeepsItsSignatureThroughABundle() {
        Prescription prescription = new Prescription(null, "Ann Lee", new Date(INSTANT), "Bob Ray",
                "1 Main St ", "2 Oak Ave ", new ArrayList<Drug>());
        SendPrescription sent = new SendPrescription(prescription, "0");
        // No file is read here; the path and mime type only have to survive serialization.
        sent.setSignature(new TypedFile("image/png", new File("/data/files/temp.png")));

        Bundle bundle = new Bundle();
        // The prescription travels in the Bundle as JSON text under "script" and is rebuilt from
        // that string on the other side.
        bundle.putString("script", GsonUtil.getGson().toJson(sent));
        SendPrescription received = GsonUtil.getGson().fromJson(bundle.getString("script"), SendPrescription.class);

        assertEquals("0", received.getPatientId());
        assertEquals("image/png", received.getSignature().mimeType());
        assertEquals(new File("/data/files/temp.png"), received.getSignature().file());
        assertEquals("Ann Lee", received.getPrescription().getPatientName());
        // The birth date has to come back as the same millisecond that went in, not just the same
        // day.
        assertEquals(INSTANT, received.getPrescription().getPatientDateOfBirth().getTime());
    }
}
