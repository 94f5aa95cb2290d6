// Stand-in for the Gson TypeToken shaded into the SendBird SDK (not served): Gson's own TypeToken.
package com.sendbird.android.shadow.com.google.gson.reflect;

public class TypeToken<T> extends com.google.gson.reflect.TypeToken<T> {
    protected TypeToken() {
    }
}
