// Stand-in for the real-time streaming SDK, which is not served: holds the application context the SDK runs in.
package com.brameren.environment.android;

import android.content.Context;

public final class AndroidContext {
    private static Context context;

    private AndroidContext() {
    }

    public static void setContext(Context context) {
        AndroidContext.context = context.getApplicationContext();
    }
}
