/*
 * Checks the launcher activity's start path under Robolectric: the consent and permission dialogs,
 * the signed init request to the shared stub server, the result codes the SDK sends and the game
 * page it loads. Most tests go through the helper's startApp, which waits for result code 1. Tests
 * that expect init to fail use startWithoutWaiting and wait for code 2 instead. Some tests point a
 * static HttpContract URL at a fixed-reply server and restore it in a finally block, since those
 * statics and the server last for the whole test JVM. Setup clears the recorded results, and
 * teardown resets the server's init fields.
 */
package com.zs;

import static com.zs.SdkTestHelper.idle;
import static com.zs.SdkTestHelper.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.sun.net.httpserver.HttpServer;
import com.zs.partners.yzxsdk.sdk.ZS;
import com.zs.partners.yzxsdk.sdk.alarm.AlarmService;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.Http.request.JSONObjectRequest;
import com.zs.sdk.framework.config.ZsSDKConfig;
import com.zs.sdk.framework.controller.EventController;
import com.zs.sdk.framework.net.Http;
import com.zs.sdk.framework.net.HttpContract;
import com.zs.sdk.framework.permission.PermissionFragment;
import com.zs.sdk.framework.permission.ZsPermission;
import com.zs.sdk.framework.permission.ZsPermissionDialog;
import com.zs.sdk.framework.permission.ZsPermissionTipsDialog;
import com.zs.sdk.framework.proxy.plugin.PluginProxyImpl;
import com.zs.sdk.framework.util.MD5Util;
import com.zs.sdk.framework.util.ZsAuthDialog;
import com.zs.stub.server.SdkStubServer;
import com.zs.view.ZsH5SdkActivity;
import com.zs.view.ZsLoginFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The start of the app (issue 2): consent, permissions, signed init, the game page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The one server of the test JVM, shared with every other test class.
     */
    private SdkStubServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestHelper.server();
        // Results recorded by earlier tests would otherwise satisfy lastResult and waitForCode
        // here.
        SdkTestHelper.clearResults();
    }

    @After
    public void tearDown() {
        // Both fields shape the server's init answer, so they go back to 0, which the other tests
        // start with.
        server.initCode = 0;
        server.partnerOut = 0;
    }

    @Test
    public void startReachesTheGamePage() throws Exception {
        ZsH5SdkActivity activity = SdkTestHelper.startApp().get();

        // The code-1 result carries the game's config values and the page URL from the init
        // answer.
        JSONObject result = SdkTestHelper.lastResult(1);
        assertEquals("1001", result.getString("game_id"));
        assertEquals("1", result.getString("partner_id"));
        assertEquals("1", result.getString("channel_id"));
        assertEquals("com.valvadex.qqw", result.getString("game_pkg"));
        String h5Url = server.getBaseUrl() + "h5/index.html";
        assertEquals(h5Url, result.getString("h5_url"));
        assertEquals("", result.getString("h5_test_url"));
        String loaded = shadowOf(SdkTestHelper.gameWebView(activity)).getLastLoadedUrl();
        // The page is loaded with a numeric time parameter appended, so the URL is the base plus
        // h5/index.html?time= followed by digits.
        assertTrue(loaded, loaded.matches(java.util.regex.Pattern.quote(h5Url) + "\\?time=\\d+"));
        assertTrue(activity.getFragmentManager().findFragmentByTag("fragment") instanceof ZsLoginFragment);

        // A second later the result reaches the page too.
        SdkTestHelper.advance(1000);
        // The result reaches the page through a javascript: URL one second later, which advancing
        // the looper releases.
        assertTrue(shadowOf(SdkTestHelper.gameWebView(activity)).getLastLoadedUrl().startsWith("javascript:akresultcallback(1,"));
    }

    @Test
    public void decliningTheConsentShowsTheTipsWhichReopenIt() throws Exception {
        Robolectric.buildActivity(ZsH5SdkActivity.class).setup();
        idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof ZsPermissionDialog);
        view(consent, "cancel").performClick();
        idle();

        // Declining the consent brings up the tips dialog, whose confirm builds a new consent
        // dialog rather than reshowing the old one.
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof ZsPermissionTipsDialog);
        view(tips, "confirm").performClick();
        idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof ZsPermissionDialog);
        assertNotSame(consent, again);
        assertTrue(again.isShowing());
    }

    @Test
    public void consentLinksOpenTheAgreementPages() throws Exception {
        ZsH5SdkActivity activity = Robolectric.buildActivity(ZsH5SdkActivity.class).setup().get();
        idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView title = (TextView) view(consent, "title_tv");
        // The consent title carries one clickable span per agreement, in the order privacy, user,
        // share.
        ClickableSpan[] links = ((Spanned) title.getText()).getSpans(0, title.length(), ClickableSpan.class);
        String[] licences = {"privacy", "user", "share"};
        assertEquals(licences.length, links.length);
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(title);
            idle();
            // Each span opens a ZsAuthDialog whose web view loads the agreement page with that
            // span's licence. The dialog is dismissed so that the next span's dialog is the one
            // found.
            Dialog page = SdkTestHelper.shown(ZsAuthDialog.class);
            assertNotNull(page);
            String url = shadowOf((android.webkit.WebView) view(page, "webView")).getLastLoadedUrl();
            assertTrue(url, url.startsWith(server.getBaseUrl() + "game/?ct=goUrl&"));
            assertTrue(url, url.contains("&page=agreement&") && url.contains("&licence=" + licences[i] + "&"));
            page.dismiss();
        }
    }

    @Test
    public void initRefusedByTheServerGivesCode2() throws Exception {
        // An init status of 500 must end in code 2 and never code 1; startApp would wait for code
        // 1, so the start is not awaited.
        server.initCode = 500;
        startWithoutWaiting();
        SdkTestHelper.waitForCode(2);
        assertFalse(SdkTestHelper.codes.contains(1));
    }

    @Test
    public void initReplyWithoutDataGivesCode2() throws Exception {
        // The stub server never sends a state-1 reply without data, so a fixed-reply server
        // answers init instead. The static URL is restored in finally so later tests reach the
        // stub server again.
        HttpServer fixed = SdkTestHelper.replying("{\"state\":1}", 0);
        String initUrl = HttpContract.SDK_INIT_URL;
        HttpContract.SDK_INIT_URL = SdkTestHelper.baseUrl(fixed);
        try {
            startWithoutWaiting();
            SdkTestHelper.waitForCode(2);
            assertFalse(SdkTestHelper.codes.contains(1));
        } finally {
            HttpContract.SDK_INIT_URL = initUrl;
            fixed.stop(0);
        }
    }

    @Test
    public void configWithoutGameIdShowsTheExitDialog() throws Exception {
        // With an empty game id in the saved config, the activity shows an alert dialog instead of
        // starting.
        ZsSDKConfig.saveSdkConfig("HD_GAME_ID", "");
        Robolectric.buildActivity(ZsH5SdkActivity.class).setup();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("请继承ZsApplication"));
    }

    @Test
    public void requestsAreSignedAndAWrongKeyIsRefused() throws Exception {
        SdkTestHelper.startApp();
        String key = SdkTestHelper.configKey();
        assertFalse(server.requests.isEmpty());
        for (SdkStubServer.Req request : server.requests) {
            if (!"POST".equals(request.verb)) {
                continue;
            }
            // A TreeMap sorts the names, which the signature needs. The sign is removed, the rest
            // joined as name=value with &, the config key appended and the lower-case MD5 hex
            // taken. For a=1, b=2 and key K, the hashed text is a=1&b=2K.
            Map<String, String> params = new TreeMap<>(request.params);
            for (String name : new String[]{"game_id", "game_pkg", "partner_id", "ad_code", "uuid", "onekey",
                    "is_emulator", "sess_id", "dname", "net_type", "os_ver", "sdk_ver", "device", "time"}) {
                assertTrue(name + " in " + request, params.containsKey(name));
            }
            String sign = params.remove("sign");
            StringBuilder plain = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
            assertEquals(MD5Util.md5(plain + key).toLowerCase(), sign);
        }

        SdkTestHelper.clearResults();
        // With a key the server does not know, the signature check fails and the start ends in
        // code 2.
        ZsSDKConfig.KEY = "not-the-key";
        startWithoutWaiting();
        SdkTestHelper.waitForCode(2);
    }

    @Test
    public void getRequestsAndPagesCarryTheirValuesEncodedInTheQuery() throws Exception {
        SdkTestHelper.startApp();
        JSONObjectRequest get = new JSONObjectRequest(server.getBaseUrl() + "partner/auth");
        get.param("role_name", "a b&c=d#e");
        // Values are form-encoded in the query: the space becomes +, & becomes %26, = becomes %3D
        // and # becomes %23, and the URL keeps a trailing &.
        assertEquals(server.getBaseUrl() + "partner/auth?role_name=a+b%26c%3Dd%23e&", get.getRequestUrl());
        String page = Http.url(HttpContract.SDK_GO_URL).param("licence", "a&b=c").buildUrl();
        assertTrue(page, page.startsWith(server.getBaseUrl() + "game/?ct=goUrl&"));
        // Page URLs built through Http.url encode their values the same way.
        assertTrue(page, page.contains("&licence=a%26b%3Dc&"));
    }

    @Test
    public void aBurstOfEventReportsWaitsForTheWorkers() throws Exception {
        SdkTestHelper.startApp();
        // Each reply is delayed 50 ms and requests are answered one at a time, so twenty posts
        // queue behind the SDK's workers; the counter is reset so only this burst counts.
        HttpServer fixed = SdkTestHelper.replying("{\"state\":1}", 50);
        String eventUrl = HttpContract.SDK_EVENT_URL;
        HttpContract.SDK_EVENT_URL = SdkTestHelper.baseUrl(fixed);
        SdkTestHelper.fixedReplies.set(0);
        try {
            for (int i = 0; i < 20; i++) {
                EventController.postEvent("burst_" + i, null, null);
            }
            // Passes only once all twenty reports got an answer, within waitFor's ten-second
            // limit.
            SdkTestHelper.waitFor("20 reports", () -> SdkTestHelper.fixedReplies.get() == 20);
        } finally {
            HttpContract.SDK_EVENT_URL = eventUrl;
            fixed.stop(0);
        }
    }

    @Test
    public void anInterruptedForcedRetryIsAskedAgain() throws Exception {
        ZsH5SdkActivity activity = SdkTestHelper.startApp().get();
        final List<Object> outcome = new ArrayList<>();
        String[] camera = {Manifest.permission.CAMERA};
        // Asks for the camera with the forced flag set; the callback records whether all were
        // granted and which were.
        ZsPermission.requestPermission(activity, true, (allGranted, granted, denied) -> {
            outcome.add(allGranted);
            outcome.add(new ArrayList<>(granted));
        }, camera);
        idle();
        PermissionFragment fragment = (PermissionFragment) activity.getFragmentManager().findFragmentByTag("PermissionFragment");
        // With a rationale to show, the denial that follows makes the fragment ask again instead
        // of reporting.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], true);
        // Each requestCode call takes the next queued request, so it returns the code of the
        // request the fragment has just made.
        fragment.onRequestPermissionsResult(requestCode(activity), camera, new int[]{PackageManager.PERMISSION_DENIED});
        int single = requestCode(activity);
        // An empty result, as when the request is interrupted, must be asked again under the same
        // code, which the next assertion checks.
        fragment.onRequestPermissionsResult(single, new String[0], new int[0]);
        assertEquals(single, requestCode(activity));
        shadowOf(activity.getApplication()).grantPermissions(camera);
        fragment.onRequestPermissionsResult(single, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        // Exactly two entries show the callback ran once, after the grant, with all granted and
        // the camera listed.
        assertEquals(Arrays.asList(true, Arrays.asList(camera)), outcome);
    }

    @Test
    public void lifecycleReachesTheSdkAndItsPlugins() throws Exception {
        // Cleared first so the assertion shows that this start, through the plugin's onCreate, set
        // the flag.
        ZS.SDK_INIT_FLAG = false;
        ActivityController<ZsH5SdkActivity> controller = SdkTestHelper.startApp();
        assertTrue("plugin onCreate ran", ZS.SDK_INIT_FLAG);
        Intent started = shadowOf(controller.get().getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());

        // Cleared so only this test's pause and resume events are seen.
        AppLog.LIFECYCLE_EVENTS.clear();
        controller.pause();
        assertTrue(ZsSDK.getInstance().getIsBackGround());
        assertTrue("statistics plugin paused", AppLog.LIFECYCLE_EVENTS.contains("onPause"));
        assertFalse(AppLog.LIFECYCLE_EVENTS.contains("onResume"));
        controller.resume();
        assertFalse(ZsSDK.getInstance().getIsBackGround());
        assertTrue("statistics plugin resumed", AppLog.LIFECYCLE_EVENTS.contains("onResume"));
    }

    @Test
    public void partnerOutSwapsInTheOwnAccountPlugin() throws Exception {
        // The plugin held before the start, to show that the init answer replaces it.
        Object before = plugin();
        // With partnerOut 1 in the init answer, the SDK loads the yzxsdk plugin in place of the
        // one it had.
        server.partnerOut = 1;
        SdkTestHelper.startApp();
        Object after = plugin();
        assertEquals("com.zs.partners.yzxsdk.SDKPlugin", after.getClass().getName());
        assertNotSame(before, after);
        assertEquals(1, ZsSDK.getInstance().getPartnerOut());
    }

    private static void startWithoutWaiting() throws Exception {
        // Like startApp but without resetting SDK statics or waiting for code 1. It clicks confirm
        // on the latest dialog unconditionally, so the consent dialog must be showing.
        ActivityController<ZsH5SdkActivity> controller = Robolectric.buildActivity(ZsH5SdkActivity.class).setup();
        SdkTestHelper.recordResults();
        idle();
        view(ShadowDialog.getLatestDialog(), "confirm").performClick();
        idle();
        SdkTestHelper.grantRequestedPermissions(controller.get());
    }

    /** The request code of the permission request the activity passed on last. */
    private static int requestCode(ZsH5SdkActivity activity) {
        // Takes the next activity started for result, which is how the fragment's permission
        // request appears, and keeps its low 16 bits, as grantRequestedPermissions does before
        // answering the fragment.
        return shadowOf(activity).getNextStartedActivityForResult().requestCode & 0xffff;
    }

    private static Object plugin() throws Exception {
        // Reads the private proxy field by reflection, since the test needs the plugin instance
        // itself.
        Field field = PluginProxyImpl.class.getDeclaredField("mIsdkProxy");
        field.setAccessible(true);
        return field.get(PluginProxyImpl.getInstance());
    }
}
