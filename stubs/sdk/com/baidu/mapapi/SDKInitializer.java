/* Stand-in for the Baidu map SDK, which no registry here serves: only the members this app calls. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    /**
     * Only the context is kept, for isInitialized; the real SDK's initialize also starts its map
     * engine.
     */
    public static void initialize(Context appContext) {
        context = appContext;
    }

    public static boolean isInitialized() {
        return context != null;
    }
}
