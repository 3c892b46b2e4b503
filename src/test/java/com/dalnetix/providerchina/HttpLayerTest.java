/*
 * Checks the app's two HTTP paths against the test server: RestHelper calls answered through a
 * ResponseCallback's onResponse or onFalseStatus, and BasicHttp.postExec form posts answered
 * through IMyCallBack. It also covers ProviderManager turning a server refusal into a null result,
 * and what each path tells the user when nothing answers.
 */
package com.dalnetix.providerchina;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.beans.general.Response;
import com.dalnetix.providerchina.beans.response.Profile;
import com.dalnetix.providerchina.ui.activity.provider.ProviderManager;
import com.dalnetix.providerchina.utils.AppUtil;
import com.dalnetix.providerchina.utils.BasicHttp;
import com.dalnetix.providerchina.webservices.ApiUrlConstant;
import com.dalnetix.providerchina.webservices.ResponseCallback;
import com.dalnetix.providerchina.webservices.RestHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HttpLayerTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Records which callback ran in `seen`, as "ok " plus the first profile's name or "false "
     * plus the server message; onResponse assumes the result list has at least one profile.
     */
    private ResponseCallback<Response<Profile>> profileCallback(AtomicReference<String> seen) {
        return new ResponseCallback<Response<Profile>>(context, ApiUrlConstant.PROFILE_DATA, null) {
            @Override
            public void onResponse(Response<Profile> result, String serviceName) {
                seen.set("ok " + result.getResult().get(0).getName());
            }

            @Override
            public void onFalseStatus(Response<Profile> result, String serviceName) {
                seen.set("false " + result.getMessage());
            }
        };
    }

    @Test
    public void retrofitCallReachesTheCallerOrItsFalseStatus() {
        AtomicReference<String> seen = new AtomicReference<>();
        // Driver "7" exists on the server and reaches onResponse; "999" does not and reaches
        // onFalseStatus with the server's message.
        RestHelper.getInstance().getProfileData("7", profileCallback(seen));
        waitFor("profile", () -> seen.get() != null);
        assertEquals("ok 王师傅", seen.get());

        seen.set(null);
        RestHelper.getInstance().getProfileData("999", profileCallback(seen));
        waitFor("false status", () -> seen.get() != null);
        assertEquals("false 司机不存在", seen.get());
    }

    @Test
    public void formCallGivesTheBodyOrTheRefusal() {
        AtomicReference<String> seen = new AtomicReference<>();
        // The form body is the app's basic request fields from AppUtil plus provider_id;
        // onResponse gets the raw body, which is parsed here for result.provider_name.
        BasicHttp.postExec(context, ApiUrlConstant.API_BASE_URL + "/get-provider",
                AppUtil.getBasicRequestBody(context).add("provider_id", "1").build(), new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        seen.set(JSONObject.parseObject(response).getJSONObject("result").getString("provider_name"));
                    }

                    @Override
                    public void onFailure(String message) {
                        seen.set("failure");
                    }
                });
        waitFor("provider", () -> seen.get() != null);
        assertEquals("东方道路救援", seen.get());

        // A case the provider may not see: the server refuses with error_code -2 and the caller gets null.
        AtomicReference<Boolean> gotNull = new AtomicReference<>();
        signedInAs(true, "2");
        // ProviderManager needs an activity, so one is started only to own the request; provider 2
        // asks for case 501.
        new ProviderManager(start(com.dalnetix.providerchina.ui.activity.HelpAutoRunActivity.class)).getCaseDetailInfo("501", result -> gotNull.set(result == null));
        waitFor("refusal", () -> gotNull.get() != null);
        assertTrue(gotNull.get());
    }

    @Test
    public void transportFailureIsToldOnBothPaths() {
        String base = ApiUrlConstant.API_BASE_URL;
        // Nothing is expected to answer on port 1; API_BASE_URL is a static shared by all tests,
        // so the finally block puts the old value back.
        ApiUrlConstant.API_BASE_URL = "http://127.0.0.1:1/axaChina/v1.0";
        try {
            AtomicReference<String> seen = new AtomicReference<>();
            BasicHttp.postExec(context, ApiUrlConstant.API_BASE_URL + "/get-provider", AppUtil.getBasicRequestBody(context).build(), new BasicHttp.IMyCallBack() {
                @Override
                public void onResponse(String response) {
                    seen.set("response");
                }

                @Override
                public void onFailure(String message) {
                    seen.set("failure");
                }
            });
            waitFor("form failure", () -> seen.get() != null);
            assertEquals("failure", seen.get());
            // The form path reports a transport failure twice, through onFailure and with the
            // no_internet toast.
            waitForToast(context.getString(R.string.no_internet));

            // Toasts are cleared so the next wait can only be met by the Retrofit path's own
            // toast.
            org.robolectric.shadows.ShadowToast.reset();
            seen.set(null);
            RestHelper.getInstance().getProfileData("7", profileCallback(seen));
            waitForToast(context.getString(R.string.no_internet));
            // The Retrofit path only shows the toast: neither onResponse nor onFalseStatus runs,
            // so `seen` stays null.
            assertNull(seen.get());
        } finally {
            ApiUrlConstant.API_BASE_URL = base;
        }
    }
}
