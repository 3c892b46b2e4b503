/*
 * The Application object is created before any screen or service. It hands its start-up logic to
 * the delegate class it names to Tinker and keeps a static reference to itself.
 * LocationUpdateService writes each new fix into the public fields, and other code reads them
 * through getInstance.
 */
package com.dalnetix.providerchina.base;

import com.baidu.location.BDLocation;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * The application: Tinker loads it and hands the start-up to MyAppLike. It also holds the
 * driver's latest position fix for the screens and services.
 */
public class ProviderApp extends TinkerApplication {
    private static ProviderApp instance;

    /** The latest fix, null until the first one. */
    public BDLocation mLatestLocation;
    /** When mLatestLocation was taken, in ms since the epoch. */
    public long mLatestLocationTime;

    public ProviderApp() {
        // The delegate and the loader are passed as class names, not as class references.
        super(ShareConstants.TINKER_ENABLE_ALL, "com.dalnetix.providerchina.base.MyAppLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
        // Set in the constructor, so getInstance returns null only before the Application exists.
        instance = this;
    }

    public static ProviderApp getInstance() {
        return instance;
    }
}
