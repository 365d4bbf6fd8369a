package com.qualera.fbase;

import android.util.Log;

// The app's analytics wrapper for purchase steps; events go to the log (no analytics backend in this build)
public class PaymentEvents {
    private static final String TAG = "PaymentEvents";

    /**
     * A null coupon logs as "null", as do other null arguments.
     */
    public static void logOnlinePaymentStart(String coupon){
        Log.i(TAG, "online_payment_start: " + coupon);
    }

    public static void logOnlinePaymentProceed(String coupon){
        Log.i(TAG, "online_payment_proceed: " + coupon);
    }

    public static void logOutletSearch(String state, String city){
        Log.i(TAG, "outlet_search: " + state + ", " + city);
    }

    /**
     * Nothing beyond the log line happens here.
     */
    public static void logBankTransfer(){
        Log.i(TAG, "bank_transfer");
    }
}
