package com.dravitor.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns server times into the text the lists show, in the device's time zone. A missing or
 * unreadable time gives "".
 */
public class TimeStampUtil {

    private String mTimeStamp;

    public TimeStampUtil() {
    }

    /**
     * @param timeStamp a server time such as "2015-03-04T12:34:56.789Z"
     */
    public TimeStampUtil(String timeStamp) {
        mTimeStamp = timeStamp;
    }

    /**
     * The time given to the constructor as local date and time, e.g. "03/04/2015 4:34 AM".
     */
    public String getTimeLocal() {
        Date date = GsonUtil.parseDate(mTimeStamp);
        return date != null ? new SimpleDateFormat("MM/dd/yyyy h:mm a").format(date) : "";
    }

    /**
     * The day a drug was prescribed, e.g. "03/04/2015".
     */
    public String getTimeLocalDrugAdapter(Date date) {
        return date != null ? new SimpleDateFormat("MM/dd/yyyy").format(date) : "";
    }
}
