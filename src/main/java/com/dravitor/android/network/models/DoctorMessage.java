package com.dravitor.android.network.models;

/**
 * Answer to a message sent to the office. No field of it is read.
 */
public class DoctorMessage {
}
