/*
 * Checks which screen the splash leads to after its delay, for a fresh install, a signed-in
 * provider and a signed-in driver.
 */
package com.dalnetix.providerchina;

import android.app.Activity;

import com.dalnetix.providerchina.ui.activity.HomeActivity;
import com.dalnetix.providerchina.ui.activity.SelectRoleActivity;
import com.dalnetix.providerchina.ui.activity.SplashActivity;
import com.dalnetix.providerchina.ui.activity.provider.HomeProviderActivity;

import com.dalnetix.providerchina.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {
    /**
     * Lets 1300 ms of simulated main-looper time pass so the splash's delayed hand-over runs, then
     * passes the splash to next, whose result the tests compare by class.
     */
    private Activity afterSplash() {
        SplashActivity splash = start(SplashActivity.class);
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        return next(splash);
    }

    @Test
    public void freshInstallShowsRoleChoice() {
        // No signedInAs call, so no role or id is stored and the splash must offer the role
        // choice.
        assertEquals(SelectRoleActivity.class, afterSplash().getClass());
        // The application's start-up kept the phone's language.
        assertEquals(java.util.Locale.getDefault().getDisplayLanguage(),
                PrefUtils.getSharedPrefString(org.robolectric.RuntimeEnvironment.getApplication(), "lang"));
    }

    @Test
    public void signedInProviderGoesToProviderHome() {
        // true with id "1" stands for the provider; the driver test below passes false with "7".
        signedInAs(true, "1");
        assertEquals(HomeProviderActivity.class, afterSplash().getClass());
    }

    @Test
    public void signedInDriverGoesToDriverHome() {
        signedInAs(false, "7");
        assertEquals(HomeActivity.class, afterSplash().getClass());
    }
}
