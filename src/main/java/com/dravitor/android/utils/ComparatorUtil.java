/*
 * Holds a comparator that sorts drugs by creation date, newest first.
 */
package com.dravitor.android.utils;

import com.dravitor.android.network.models.Drug;

import java.util.Comparator;

public class ComparatorUtil {

    /**
     * Returns 1 when lhs was created before rhs, so older drugs sort later, and -1 in the reverse
     * case. It returns 0 when the dates are equal or either date is null.
     */
    public static final Comparator<Drug> DRUG_DATE_COMPARATOR = new Comparator<Drug>() {
        @Override
        public int compare(Drug lhs, Drug rhs) {
            int result = 0;
            if (lhs.getCreatedAt() != null && rhs.getCreatedAt() != null && lhs.getCreatedAt().before(rhs.getCreatedAt())) {
                result = 1;
            } else if (lhs.getCreatedAt() != null && rhs.getCreatedAt() != null && rhs.getCreatedAt().before(lhs.getCreatedAt())) {
                result = -1;
            }
            return result;
        }
    };
}
