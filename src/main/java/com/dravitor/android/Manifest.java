/*
 * Holds the app's custom permission names for the messaging and map receivers as string constants
 * that other code can refer to.
 */
package com.dravitor.android;

public final class Manifest {

    public static final class permission {
        public static final String RECEIVE_ADM_MESSAGE = "com.dravitor.android.permission.RECEIVE_ADM_MESSAGE";
        public static final String C2D_MESSAGE = "com.dravitor.android.permission.C2D_MESSAGE";

        public static final String MAPS_RECEIVE = "com.dravitor.permission.MAPS_RECEIVE";
    }
}
