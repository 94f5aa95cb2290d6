// Stand-in for Play Billing 1.x's logging helper (not served).
package com.android.billingclient.util;

import android.util.Log;

public final class BillingHelper {
    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
