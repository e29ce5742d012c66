/*
 * Drives the SDK through the game web view's JavaScript bridge object akopenapi, reached via its
 * Robolectric shadow. The first test walks the config getters, login, role reports, pay, customer
 * service and logout, checking each against the stub server's logs and orders or the started
 * activities. The second puts a recording statistics plugin first in the plugin list to catch the
 * game events three bridge calls raise. Both call the bridge only through js, which accepts
 * annotated methods alone and runs each off the test thread.
 */
package com.zs.webview;

import static com.zs.SdkTestHelper.idle;
import static com.zs.SdkTestHelper.registerRandomAccount;
import static com.zs.SdkTestHelper.waitFor;
import static com.zs.SdkTestHelper.waitForCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zs.SdkTestHelper;
import com.zs.partners.yzxsdk.sdk.view.floatball.activity.ZsCustomerActivity;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.config.ZsSDKConfig;
import com.zs.sdk.framework.model.ZsRoleParam;
import com.zs.sdk.framework.proxy.statistics.IStatisticsPlugin;
import com.zs.sdk.framework.proxy.statistics.StatisticsImpl;
import com.zs.sdk.framework.proxy.statistics.StatisticsProxy;
import com.zs.stub.server.SdkStubServer;
import com.zs.view.ZsH5SdkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The game page calling the SDK through akopenapi, as a page's script would. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    /**
     * Set at the start of each test from that test's web view; js looks methods up on it by name.
     */
    private Object akopenapi;

    @Test
    public void pageDrivesTheSdkThroughAkopenapi() throws Exception {
        SdkStubServer server = SdkTestHelper.server();
        ZsH5SdkActivity activity = SdkTestHelper.startApp().get();
        akopenapi = shadowOf(SdkTestHelper.gameWebView(activity)).getJavascriptInterface("akopenapi");

        assertEquals("com.valvadex.qqw", js("getpkg"));
        assertEquals("com.valvadex.qqw", js("getgamekey"));
        assertEquals("1001", js("getgameid"));
        assertEquals("1", js("getsdkpartnerid"));
        assertEquals("1", js("getchannelid"));
        // Once HD_CHANNEL_ID holds a value, getchannelid returns it instead of the configured 1.
        ZsSDKConfig.saveSdkConfig("HD_CHANNEL_ID", "hume_5"); // as TouTiaoPlugin keeps a HumeSDK channel
        assertEquals("hume_5", js("getchannelid"));
        assertEquals("1.0", js("getappversion"));
        assertEquals("1", js("getbuildversion"));

        js("login"); // opens the register dialog: no account is stored yet
        registerRandomAccount();
        waitForCode(3);
        String userId = ZsSDK.getInstance().getUserInfo().getUserId();
        String role = "{\"serverid\":\"s1\",\"servername\":\"S1\",\"roleid\":\"r9\",\"rolename\":\"hero\",\"rolelevel\":3}";
        js("createrole", role);
        js("entergame", role);
        // Only the end of the JSON contains "3}", so rolelevel 3 becomes 4 and every other field
        // stays the same.
        js("roleuplevel", role.replace("3}", "4}"));
        List<Map<String, String>> roleLogs = new ArrayList<>();
        // Each poll clears and refills the list, so it holds the current non-event entries instead
        // of piling up copies, and the wait ends only at exactly three.
        waitFor("three role logs", () -> {
            roleLogs.clear();
            server.logs.stream().filter(p -> !"event".equals(p.get("type"))).forEach(roleLogs::add);
            return roleLogs.size() == 3;
        });
        List<String> types = new ArrayList<>();
        for (Map<String, String> log : roleLogs) {
            types.add(log.get("type") + ":" + log.get("role_lev"));
            assertEquals(userId, log.get("user_id"));
            assertEquals("r9", log.get("role_id"));
            assertEquals("S1", log.get("server_name"));
        }
        // Sorting removes any dependence on arrival order; levelup carries the new level 4 while
        // create and enter keep 3.
        types.sort(null);
        assertEquals(Arrays.asList("create:3", "enter:3", "levelup:4"), types);

        js("pay", "{\"cpbill\":\"cp1\",\"productid\":\"p6\",\"productname\":\"60 gems\",\"price\":\"6\","
                + "\"serverid\":\"s1\",\"roleid\":\"r9\",\"extension\":\"ext\"}");
        waitFor("an order", () -> server.lastOrder() != null);
        Map<String, String> order = server.lastOrder().params;
        assertEquals(userId, order.get("user_id"));
        // The page passes price as the string 6, and the order sends it as money 6.0.
        assertEquals("6.0", order.get("money"));
        assertEquals("p6", order.get("product_id"));
        assertEquals("cp1", order.get("cp_bill"));
        assertEquals("r9", order.get("role_id"));
        assertEquals("ext", order.get("extension"));

        // Each call takes one intent off the shadow's queue, so draining it leaves the next read
        // with only the intent opencustomerservicecenter starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop the activities started so far
        }
        js("opencustomerservicecenter");
        Intent customer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZsCustomerActivity.class.getName(), customer.getComponent().getClassName());
        assertTrue(customer.getStringExtra("weburl").startsWith(server.getBaseUrl() + "kf.html?ct=kf&"));

        js("logout");
        waitForCode(7);
        assertNull(ZsSDK.getInstance().getUserInfo());
    }

    @Test
    public void updateCheckAndEnterButtonReachTheStatistics() throws Exception {
        SdkTestHelper.clearResults();
        ZsH5SdkActivity activity = SdkTestHelper.startApp().get();
        akopenapi = shadowOf(SdkTestHelper.gameWebView(activity)).getJavascriptInterface("akopenapi");
        List<String> events = new ArrayList<>();
        // pluginList is private in StatisticsImpl, so the recorder is added through reflection
        // with an unchecked cast.
        Field plugins = StatisticsImpl.class.getDeclaredField("pluginList");
        plugins.setAccessible(true);
        // First in the list, so the next test's reset drops it.
        ((List<IStatisticsPlugin>) plugins.get(StatisticsImpl.getInstance())).add(0, new StatisticsProxy() {
            @Override
            public void setGameEvent(ZsRoleParam role, String event) {
                events.add(event + ":" + role.getRoleId() + ":" + role.getRoleLevel());
            }
        });
        String role = "{\"serverid\":\"s1\",\"roleid\":\"r9\",\"rolelevel\":3}";
        js("checkupdatestart", role);
        js("checkupdatefinish", role);
        js("clickentergamebutton", role);
        // Each bridge call turns into a CamelCase event name with the role id and level from the
        // JSON; no wait is needed because js runs idle after every call.
        assertEquals(Arrays.asList("CheckUpdateStart:r9:3", "CheckUpdateFinish:r9:3", "ClickEnterGameButton:r9:3"), events);
    }

    /** Calls a bridge method on a thread of its own, as the web view does; only exposed methods. */
    private Object js(String name, Object... args) throws Exception {
        // Takes the first public method with this name; any overload after it is never tried.
        for (Method method : akopenapi.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                assertTrue(name + " is not exposed to the page", method.isAnnotationPresent(JavascriptInterface.class));
                // Without this, Method.invoke refuses even a public method if its declaring class
                // is not public.
                method.setAccessible(true);
                FutureTask<Object> call = new FutureTask<>(() -> method.invoke(akopenapi, args));
                new Thread(call, "JavaBridge").start();
                // The test thread blocks here while the method runs, so work it posts to the main
                // looper waits for idle below; a method that waited on the main thread would fail
                // after 10 seconds, and an exception it throws comes back wrapped in
                // ExecutionException.
                Object result = call.get(10, TimeUnit.SECONDS);
                idle();
                return result;
            }
        }
        // Reached only when no public method has this name.
        throw new AssertionError("akopenapi has no " + name);
    }
}
