package com.dravitor.android.billing;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the app stores' in-app billing: Google Play's billing service, or Amazon's in-app
 * purchasing service on an Amazon install. No store can be reached here, so every purchase flow
 * ends as it ends for a user who never completes payment: unpaid, with no purchase.
 *
 * Only test code may make it answer paid, through {@link #setAnswer(Answer)}. No main code and no
 * setting calls that method, so outside the tests nothing is ever bought.
 */
public final class StoreBilling {

    public enum Store {
        GOOGLE_PLAY,
        AMAZON
    }

    /**
     * Receives the end of a purchase flow: the paid purchase, or null when nothing was paid.
     */
    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(Purchase purchase);
    }

    /**
     * Decides how a purchase flow ends. A null purchase means unpaid.
     */
    public interface Answer {
        Purchase answer(Store store, String sku);
    }

    /**
     * The user never completes payment.
     */
    public static final Answer UNPAID = new Answer() {
        @Override
        public Purchase answer(Store store, String sku) {
            return null;
        }
    };

    private static volatile Answer sAnswer = UNPAID;

    private StoreBilling() {
    }

    /**
     * For tests only. Null restores {@link #UNPAID}.
     */
    public static void setAnswer(Answer answer) {
        sAnswer = answer != null ? answer : UNPAID;
    }

    /**
     * Starts buying sku from the given store. The listener is called later on the main thread, as
     * a store answers only once its purchase screen has closed.
     */
    public static void launchPurchaseFlow(final Store store, final String sku, final OnPurchaseFinishedListener listener) {
        final Answer answer = sAnswer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(answer.answer(store, sku));
            }
        });
    }

    /**
     * A paid purchase as the store reports it: Google Play gives the purchase data and the store's
     * signature of it, Amazon gives a receipt id and its user id.
     */
    public static final class Purchase {
        private final String mSku;
        private final String mOriginalJson;
        private final String mSignature;
        private final String mReceiptId;
        private final String mUserId;

        public Purchase(String sku, String originalJson, String signature, String receiptId, String userId) {
            mSku = sku;
            mOriginalJson = originalJson;
            mSignature = signature;
            mReceiptId = receiptId;
            mUserId = userId;
        }

        public String getSku() {
            return mSku;
        }

        public String getOriginalJson() {
            return mOriginalJson;
        }

        public String getSignature() {
            return mSignature;
        }

        public String getReceiptId() {
            return mReceiptId;
        }

        public String getUserId() {
            return mUserId;
        }
    }
}
