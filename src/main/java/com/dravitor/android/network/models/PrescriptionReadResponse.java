package com.dravitor.android.network.models;

/**
 * Answer to marking a prescription as read. No field of it is read.
 */
public class PrescriptionReadResponse {
}
