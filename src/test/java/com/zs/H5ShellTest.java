/*
 * Tests ZsH5SdkActivity, the H5 shell around the game page, under Robolectric. SDK results passed
 * to sendResult are relayed into the page as javascript:akresultcallback(code,data) URLs, and some
 * codes also change the shell: the splash goes, the register dialog opens, the page reloads or a
 * toast appears. The page-loading UI is tested by calling the WebViewClient and WebChromeClient
 * the shell installed on the web view directly. Other tests check URL overriding, event logs
 * reaching the server with the public parameters, and extra listeners for activity results.
 * Results are cleared before each test; id resolves resource ids by name and texts flattens a view
 * tree's text.
 */
package com.zs;

import static com.zs.SdkTestHelper.advance;
import static com.zs.SdkTestHelper.idle;
import static com.zs.SdkTestHelper.lastResult;
import static com.zs.SdkTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsRegisterDialog;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.model.ZsRoleParam;
import com.zs.sdk.framework.proxy.extra.IExtra;
import com.zs.stub.server.SdkStubServer;
import com.zs.view.ZsH5SdkActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The H5 shell around the game page: results relayed to it, its loading, events, extra listeners. */
@RunWith(RobolectricTestRunner.class)
public class H5ShellTest {

    /**
     * Clearing before every test keeps lastResult reading only this test's codes.
     */
    @Before
    public void clearResults() {
        SdkTestHelper.clearResults();
    }

    @Test
    public void resultsReachThePageAndDriveTheShell() throws Exception {
        SdkStubServer server = SdkTestHelper.server();
        ZsH5SdkActivity activity = SdkTestHelper.startApp().get();
        WebView page = SdkTestHelper.gameWebView(activity);
        View splash = activity.findViewById(id(activity, "fragment_container"));
        String gameUrl = server.getBaseUrl() + "h5/index.html?time=";
        // The game page is loaded from the server's base URL, and the ?time= value after it
        // differs per load.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(gameUrl));
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("fragment"));
        advance(1000);
        // About a second in, the init result (code 1) has been relayed, with its data embedded
        // exactly as lastResult(1) prints it.
        assertEquals("javascript:akresultcallback(1," + lastResult(1) + ")", shadowOf(page).getLastLoadedUrl());

        ZsSDK.getInstance().sendResult(3, new JSONObject().put("uid", "7"));
        // The relay is synchronous, but the splash and its fragment go later, hence the wait
        // below.
        assertEquals("javascript:akresultcallback(3,{\"uid\":\"7\"})", shadowOf(page).getLastLoadedUrl());
        waitFor("the splash to go", () -> splash.getVisibility() == View.GONE
                && activity.getFragmentManager().findFragmentByTag("fragment") == null);

        ZsSDK.getInstance().sendResult(4, null);
        idle();
        // Null data leaves the second argument empty, giving "(4,)". Code 4 also opens the
        // register dialog, which is dismissed so that it does not linger for the later steps.
        assertEquals("javascript:akresultcallback(4,)", shadowOf(page).getLastLoadedUrl());
        assertTrue(ZsRegisterDialog.getInstance(activity).isShowing());
        ZsRegisterDialog.getInstance(activity).dismiss();

        // Code 7 clears the cache and history, reloads the page exactly once, and brings back the
        // splash and its fragment.
        ZsSDK.getInstance().sendResult(7, new JSONObject());
        idle();
        assertTrue(shadowOf(page).wasClearCacheCalled());
        assertTrue(shadowOf(page).wasClearHistoryCalled());
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("fragment"));
        assertEquals("javascript:akresultcallback(7,{})", shadowOf(page).getLastLoadedUrl());

        ZsSDK.getInstance().sendResult(11, null);
        // Code 11 toasts the payment-failure text and is still relayed to the page.
        assertEquals("支付失败,请联系客服", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:akresultcallback(11,)", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void pageLoadingShowsProgressErrorsAndAlerts() throws Exception {
        ZsH5SdkActivity activity = SdkTestHelper.startApp().get();
        WebView page = SdkTestHelper.gameWebView(activity);
        String url = shadowOf(page).getLastLoadedUrl();
        WebViewClient client = shadowOf(page).getWebViewClient();
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        ViewGroup content = activity.findViewById(android.R.id.content);

        // The callbacks are called by hand: progress 42 must show a "正在进入42%" text somewhere in
        // the content, and progress 100 must remove it.
        client.onPageStarted(page, url, null);
        chrome.onProgressChanged(page, 42);
        idle();
        assertTrue(texts(content).contains("正在进入42%"));
        chrome.onProgressChanged(page, 100);
        idle();
        assertFalse(texts(content).contains("正在进入42%"));
        View tips = activity.findViewById(id(activity, "webTips"));
        // Robolectric's web view reports no progress; a real one is at 100 when the page finishes.
        client.onPageFinished(new WebView(activity) {
            @Override
            public int getProgress() {
                return 100;
            }
        }, url);
        // Right after the finish, the tips view is visible; it is hidden some time later.
        assertEquals(View.VISIBLE, tips.getVisibility());
        waitFor("the tips background to hide", () -> tips.getVisibility() == View.GONE);

        // A host-lookup error adds an error view as the first child of web_act, giving two
        // children. Its retry button reloads once and removes that view.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        ViewGroup webAct = activity.findViewById(id(activity, "web_act"));
        View retry = webAct.getChildAt(0).findViewById(id(activity, "zz_online_error_retry"));
        assertEquals(2, webAct.getChildCount());
        retry.performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertEquals(1, webAct.getChildCount());

        boolean[] confirmed = {false};
        // onJsAlert must show an AlertDialog with the shell's title and the page's message, and
        // confirm the JsResult itself, without a button click.
        chrome.onJsAlert(page, url, "体力已满", new JsResult(result -> confirmed[0] = true));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("掌上H5游戏", shadowOf(alert).getTitle().toString());
        assertEquals("体力已满", shadowOf(alert).getMessage().toString());
        assertTrue(confirmed[0]);
    }

    @Test
    public void pageLoadingShowsASpinner() throws Exception {
        ZsH5SdkActivity activity = SdkTestHelper.startApp().get();
        WebView page = SdkTestHelper.gameWebView(activity);
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is taken to be the last child of the content view. The spinner is looked for
        // before progress 100 removes the overlay, and the assert comes after, so the overlay is
        // closed either way.
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        boolean spinner = false;
        for (int i = 0; i < overlay.getChildCount(); i++) {
            spinner |= overlay.getChildAt(i) instanceof ProgressBar;
        }
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        idle();
        assertTrue(spinner);
    }

    @Test
    public void linkToAnAppThatIsNotInstalledLeavesThePage() throws Exception {
        ZsH5SdkActivity activity = SdkTestHelper.startApp().get();
        WebView page = SdkTestHelper.gameWebView(activity);
        // With checkActivities on, starting an activity that no app can handle throws. The weixin:
        // link must still be claimed (true), so the web view does not load it.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://dl/business"));
    }

    @Test
    public void splashGoesWhenALoginComesBeforeInitOnARecreatedActivity() throws Exception {
        SdkStubServer server = SdkTestHelper.server();
        ActivityController<ZsH5SdkActivity> app = SdkTestHelper.startApp();
        // The flag sits on the server object, so the finally block turns answers back on even when
        // the wait fails.
        server.offline = true; // the recreated activity's init gets no answer yet
        try {
            ZsH5SdkActivity activity = app.recreate().get();
            idle();
            View splash = activity.findViewById(id(activity, "fragment_container"));
            // A login result that arrives before init has completed must still take the splash
            // away.
            ZsSDK.getInstance().sendResult(3, new JSONObject());
            waitFor("the splash to go", () -> splash.getVisibility() == View.GONE
                    && activity.getFragmentManager().findFragmentByTag("fragment") == null);
        } finally {
            server.offline = false;
        }
    }

    @Test
    public void eventsReachUserLogWithThePublicParams() throws Exception {
        SdkStubServer server = SdkTestHelper.server();
        // The log count before launch marks where this test's entries begin, so entries from
        // earlier launches are skipped.
        int from = server.logs.size();
        SdkTestHelper.startApp();
        List<String> initEvents = Arrays.asList("start_app", "cp_call_init", "callback_cp_init_success");
        waitFor("the init events", () -> server.events().containsAll(initEvents));
        List<Map<String, String>> logs = server.logs.subList(from, server.logs.size());
        List<String> names = new ArrayList<>();
        for (Map<String, String> log : logs) {
            // Only the three init events are checked. Each must carry the fixed game, package,
            // partner and ad values, the current session id and a non-empty uuid, and no user_id,
            // since nobody is logged in.
            if (initEvents.contains(log.get("event"))) {
                names.add(log.get("event"));
                assertEquals("1001", log.get("game_id"));
                assertEquals("com.valvadex.qqw", log.get("game_pkg"));
                assertEquals("1", log.get("partner_id"));
                assertEquals("1", log.get("ad_code"));
                assertEquals(ZsSDK.getInstance().getSessionId(), log.get("sess_id"));
                assertFalse(log.get("uuid").isEmpty());
                assertFalse(log.containsKey("user_id"));
            }
        }
        // Sorting drops the arrival order, which is not asserted; the expected list is in
        // alphabetical order.
        names.sort(null);
        assertEquals(Arrays.asList("callback_cp_init_success", "cp_call_init", "start_app"), names);

        // No one is logged in: the role log is dropped, the five-minute event still goes.
        ZsRoleParam role = new ZsRoleParam();
        role.setRoleId("r1");
        role.setRoleName("hero");
        role.setRoleLevel(2);
        role.setServerId("s1");
        role.setServerName("S1");
        ZsSDK.getInstance().createRole(role);
        // Five minutes on the helper's clock must produce min_5_live, carrying the role set above:
        // setRoleLevel(2) shows up as role_lev "2".
        advance(5 * 60 * 1000);
        waitFor("min_5_live", () -> server.events().contains("min_5_live"));
        Map<String, String> live = server.logs.stream().filter(p -> "min_5_live".equals(p.get("event"))).findFirst().get();
        assertEquals("r1", live.get("role_id"));
        assertEquals("2", live.get("role_lev"));
        assertEquals("S1", live.get("server_name"));
        // With nobody logged in, no log of type create may reach the server.
        assertTrue(server.logs.stream().noneMatch(p -> "create".equals(p.get("type"))));
    }

    @Test
    public void extraInterfaceGetsActivityResultsUntilRemoved() throws Exception {
        Activity activity = SdkTestHelper.startApp().get();
        List<String> seen = new ArrayList<>();
        // The listener records "requestCode:resultCode". RESULT_OK is -1, so only "41:-1" is
        // expected, because the listener is removed before request 42 returns.
        IExtra extra = (requestCode, resultCode, data) -> seen.add(requestCode + ":" + resultCode);
        ZsSDK.getInstance().addExtraInterface(extra);
        Intent first = new Intent(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(first, 41);
        shadowOf(activity).receiveResult(first, Activity.RESULT_OK, new Intent());
        ZsSDK.getInstance().removeExtraInterface(extra);
        Intent second = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(second, 42);
        shadowOf(activity).receiveResult(second, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList("41:" + Activity.RESULT_OK), seen);
    }

    private static int id(Activity activity, String name) {
        // The result is 0 when no id of that name exists.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Depth-first, each TextView's text followed by a newline, whatever its visibility, so hidden
     * text is also matched by contains.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
