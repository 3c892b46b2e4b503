package com.dalnetix.providerchina;

import android.app.Activity;

import com.dalnetix.providerchina.ui.activity.SelectRoleActivity;
import com.dalnetix.providerchina.ui.activity.provider.HomeProviderActivity;
import com.dalnetix.providerchina.ui.activity.provider.ProviderLoginActivity;
import com.dalnetix.providerchina.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProviderJobsTest extends AppTest {
    @Test
    public void signInFromRoleChoiceOpensHomeAndKeepsAccount() {
        Activity role = start(SelectRoleActivity.class);
        click(role, R.id.btn_provider);
        Activity login = next(role);
        assertEquals(ProviderLoginActivity.class, login.getClass());
        type(login, R.id.login_mobile_et, "ops@tow-east.example");
        type(login, R.id.login_pass_et, "provider123");
        click(login, R.id.login_btn);
        waitFor("provider home", () -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null);
        Activity home = next(login);
        assertEquals(HomeProviderActivity.class, home.getClass());
        assertTrue(PrefUtils.getSharedPrefBoolean(RuntimeEnvironment.getApplication(), "is_provider"));
        assertEquals("1", PrefUtils.getSharedPrefString(RuntimeEnvironment.getApplication(), "driver_id"));
        assertEquals("ops@tow-east.example", PrefUtils.getSharedPrefString(RuntimeEnvironment.getApplication(), "provider_account"));
    }

    @Test
    public void signInChecksEachField() {
        Activity login = start(ProviderLoginActivity.class);
        click(login, R.id.login_btn);
        assertEquals("邮箱地址不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_mobile_et, "ops");
        click(login, R.id.login_btn);
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_mobile_et, "ops@tow-east.example");
        click(login, R.id.login_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
    }
}
