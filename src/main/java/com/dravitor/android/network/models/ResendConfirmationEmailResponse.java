/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.dravitor.android.network.models;

public class ResendConfirmationEmailResponse {
}
