/*
 * Drives the pay flow of the yzxsdk plugin under Robolectric against SdkStubServer, one scenario
 * per test. Each test logs in with a random account and calls pay, then waits for the dialog the
 * plugin opens and works its views. It checks what reached the server (orders, request routes,
 * logged events) and the result codes in SdkTestHelper.codes. The server object comes from
 * SdkTestHelper and its fields are shared, so tearDown puts back each one the tests change. Timed
 * order checks are driven with SdkTestHelper.advance, and any answers that arrive later on other
 * threads are run with SdkTestHelper.idle.
 */
package com.zs;

import static com.zs.SdkTestHelper.logInWithRandomAccount;
import static com.zs.SdkTestHelper.pay;
import static com.zs.SdkTestHelper.shown;
import static com.zs.SdkTestHelper.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsPayBindIdDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.pay.ZsPayDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.pay.ZsPayTipsDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.pay.ZsPayTipsDialog2;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.pay.ZsPayWebView;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.stub.server.SdkStubServer;
import com.zs.view.ZsH5SdkActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Pay through the yzxsdk plugin: ZsSDK.pay after a login, against the server and Alipay stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class YzxPayTest {

    private SdkStubServer server;
    private ActivityController<ZsH5SdkActivity> app;

    @Before
    public void setUp() throws Exception {
        server = SdkTestHelper.server();
        SdkTestHelper.clearResults();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes as Android does: no image, no bitmap
    }

    @After
    public void tearDown() {
        SdkTestHelper.logOutAndClose(app);
        // Puts back the server fields that single tests change (order refusal code, reply delay,
        // real-name state, ad setting), so the next test starts from the same answers.
        server.payOrderCode = 0;
        server.delayMillis = 0;
        server.idCheck = "1";
        server.adSdkType = "none";
    }

    @Test
    public void orderListsTheChannelsAndOpensThePayPage() throws Exception {
        app = SdkTestHelper.startApp();
        logInWithRandomAccount();
        pay(payParam(""));
        ZsPayDialog dialog = waitShown(ZsPayDialog.class);
        SdkStubServer.Order order = server.lastOrder();
        // The order must carry the logged-in user, the price given to ZsPayParam as 6 (shown by
        // the server as "6.0"), and the game's bill number under cp_bill.
        assertEquals(ZsSDK.getInstance().getUserInfo().getUserId(), order.userId);
        assertEquals("6.0", order.money);
        assertEquals("cp1", order.params.get("cp_bill"));
        assertEquals("hero", text(dialog, "tv_role_name"));
        assertEquals("6.0元", text(dialog, "tv_money"));

        final ListView list = (ListView) SdkTestHelper.view(dialog, "listView");
        // Row 1 is the second channel the server lists, which openPayPage also maps to
        // wechath5pay.
        assertEquals("微信支付", text(list.getChildAt(1), "tv_desc"));
        // Icons load in the background, so the test polls until both rows hold a decoded bitmap
        // rather than the placeholder.
        SdkTestHelper.waitFor("channel icons", () -> icon(list, 0) instanceof BitmapDrawable
                && icon(list, 1) instanceof BitmapDrawable);
        // performItemClick(view, position, id) selects row 1, which must uncheck row 0's radio, so
        // only one channel is checked at a time.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertFalse(radio(list, 0).isChecked());
        assertTrue(radio(list, 1).isChecked());
        // ll_pay opens the pay page, and idle runs the main-thread work it posts before the URL is
        // read.
        SdkTestHelper.view(dialog, "ll_pay").performClick();
        SdkTestHelper.idle();
        String url = shadowOf(webView(shown(ZsPayWebView.class))).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "?method=pay.pay&"));
        // Each parameter is framed by '&' on both sides so that a longer parameter that merely
        // contains the same text cannot match.
        assertTrue(url, url.contains("&order_id=" + order.orderId + "&") && url.contains("&pay_channel=wechath5pay&"));

        shown(ZsPayWebView.class).dismiss();
        // Counts icon fetches so far; routes are matched by prefix, so "ico/" counts every icon
        // request.
        int fetched = requests("ico/");
        pay(payParam(""));
        dialog = waitShown(ZsPayDialog.class);
        final ListView again = (ListView) SdkTestHelper.view(dialog, "listView");
        SdkTestHelper.waitFor("cached icons", () -> icon(again, 0) instanceof BitmapDrawable
                && icon(again, 1) instanceof BitmapDrawable);
        // The second dialog shows both bitmaps without a new "ico/" request, so icons come from a
        // cache kept between dialogs.
        assertEquals(fetched, requests("ico/"));
        SdkTestHelper.view(dialog, "iv_exit").performClick();
        // Closing the pay dialog with iv_exit reports code 13 last, and its result object has no
        // keys.
        assertEquals(13, (int) SdkTestHelper.codes.get(SdkTestHelper.codes.size() - 1));
        assertEquals(0, SdkTestHelper.lastResult(13).length());
    }

    @Test
    public void aChannelIconThatIsNoImageKeepsThePlaceholder() throws Exception {
        // An HttpServer that answers every request with HTML and no delay, so the third channel's
        // icon URL gets a body that is not an image.
        HttpServer notAnImage = SdkTestHelper.replying("<html>no image</html>", 0);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Icon decoding runs off the main thread, so a crash there would not fail the test on its
        // own; the default handler collects such crashes instead and is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The third channel is added at index 2 after the two default channels and is removed at
        // the same index in finally.
        server.payChannels.add(new SdkStubServer.PayChannel("网银", "bank", SdkTestHelper.baseUrl(notAnImage) + "bank.png"));
        try {
            app = SdkTestHelper.startApp();
            logInWithRandomAccount();
            // Resets the reply counter so that waiting for a value above zero means the icon
            // request reached notAnImage during this pay.
            SdkTestHelper.fixedReplies.set(0);
            pay(payParam(""));
            ListView list = (ListView) SdkTestHelper.view(waitShown(ZsPayDialog.class), "listView");
            SdkTestHelper.waitFor("the icon's download", () -> SdkTestHelper.fixedReplies.get() > 0);
            // After the reply arrives, the decode and the post back to the main thread still have
            // to run; the sleep gives the background work time before idle runs what it posted.
            Thread.sleep(500);
            SdkTestHelper.idle();
            assertEquals(Collections.emptyList(), crashes);
            // With invalid image data refused in setUp, the HTML decodes to no bitmap and row 2
            // keeps its placeholder.
            assertFalse(icon(list, 2) instanceof BitmapDrawable);
        } finally {
            server.payChannels.remove(2);
            Thread.setDefaultUncaughtExceptionHandler(handler);
            notAnImage.stop(0);
        }
    }

    @Test
    public void payPageHandsItsLinksToAlipayOrToTheSystem() throws Exception {
        app = SdkTestHelper.startApp();
        logInWithRandomAccount();
        ZsPayWebView page = openPayPage("alipay");
        // Returning true means the client took the link itself; the page then closes and code 13
        // is reported.
        assertTrue(client(page).shouldOverrideUrlLoading(webView(page), payLink(page)));
        SdkTestHelper.waitForCode(13);
        assertFalse(page.isShowing());

        page = openPayPage("wechath5pay");
        String link = payLink(page);
        assertTrue(link, link.startsWith("weixin://"));
        // A weixin link is handed to the system as an ACTION_VIEW intent started from the SDK's
        // activity, with the link as the intent's data.
        client(page).shouldOverrideUrlLoading(webView(page), link);
        Intent intent = shadowOf(ZsSDK.getInstance().getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(link, intent.getDataString());

        // With checkActivities on, Robolectric fails a startActivity that no installed activity
        // resolves, so the client must take its no-app path: a toast and a closed page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing takes the link
        client(page).shouldOverrideUrlLoading(webView(page), link);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        SdkTestHelper.idle();
        assertFalse(page.isShowing());
    }

    @Test
    public void paidOrderCheckReportsThePayment() throws Exception {
        // This ad setting is returned by the server and switches on the payment event that the end
        // of this test looks for.
        server.adSdkType = "up_pay_100";
        app = SdkTestHelper.startApp();
        logInWithRandomAccount();
        ZsPayWebView page = openPayPage("alipay");
        // The page calls backGame through the JavaScript interface registered as androidPayJSPlug;
        // the test calls it by reflection in the same way.
        Object bridge = shadowOf(webView(page)).getJavascriptInterface("androidPayJSPlug");
        Method backGame = bridge.getClass().getMethod("backGame");
        // getMethod finds the public method, but calling it through a class that is not public
        // still needs setAccessible.
        backGame.setAccessible(true);
        backGame.invoke(bridge);
        SdkTestHelper.idle();
        assertFalse(page.isShowing());
        ZsPayTipsDialog tips = shown(ZsPayTipsDialog.class);

        SdkStubServer.Order order = server.lastOrder();
        // Marking the order paid on the server makes the next timed check, one second later,
        // report success.
        order.status = 1;
        SdkTestHelper.advance(1000);
        SdkTestHelper.waitForCode(9);
        JSONObject paid = SdkTestHelper.lastResult(9);
        String uid = ZsSDK.getInstance().getUserInfo().getUserId();
        // The paid result repeats the user id under three keys and gives back the game's bill, the
        // server's order id, the amount and the extension from payParam.
        assertEquals(uid, paid.getString("uid"));
        assertEquals(uid, paid.getString("user_id"));
        assertEquals(uid, paid.getString("account"));
        assertEquals("cp1", paid.getString("cpOrderNo"));
        assertEquals(order.orderId, paid.getString("orderNo"));
        assertEquals("6.0", paid.getString("amount"));
        assertEquals("ext", paid.getString("extension"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertFalse(tips.isShowing());
        // The payment event is sent asynchronously, so the test polls the server's logs until it
        // appears, then checks the price it carries.
        SdkTestHelper.waitFor("payment report", () -> event("toutiao_pay") != null);
        assertEquals("6.0", event("toutiao_pay").get("price"));
    }

    @Test
    public void overlappingOrderChecksReportThePaymentOnce() throws Exception {
        app = SdkTestHelper.startApp();
        logInWithRandomAccount();
        // Leaving the pay page with back starts the timed order checks.
        openPayPage("alipay").onBackPressed();
        SdkTestHelper.idle();
        final int before = requests("pay.check");
        server.lastOrder().status = 1;
        // Every server answer now lags one second, so the checks sent in the next 3.5 seconds are
        // all in flight before the first answer returns.
        server.delayMillis = 1000;
        // Checks go out at 1000, 2000 and 3000 ms, so 3500 ms sends three of them.
        SdkTestHelper.advance(3500); // three checks, one a second, go out before the first answer
        SdkTestHelper.waitFor("three checks", () -> requests("pay.check") == before + 3);
        // Waits past the one-second lag so all three paid answers arrive; code 9 must still appear
        // only once.
        Thread.sleep(1500);
        SdkTestHelper.idle();
        assertEquals(1, java.util.Collections.frequency(SdkTestHelper.codes, 9));
    }

    @Test
    public void unpaidOrderCheckGivesUpAfterFourChecks() throws Exception {
        app = SdkTestHelper.startApp();
        logInWithRandomAccount();
        ZsPayWebView page = openPayPage("alipay");
        page.onBackPressed();
        SdkTestHelper.idle();
        ZsPayTipsDialog tips = shown(ZsPayTipsDialog.class);
        final int before = requests("pay.check");
        // Each pass moves the clock one second and waits until that check reaches the server, so
        // check n is sent at n seconds.
        for (int i = 1; i <= 4; i++) {
            final int n = before + i;
            SdkTestHelper.advance(1000);
            SdkTestHelper.waitFor("check " + n, () -> requests("pay.check") == n);
        }
        SdkTestHelper.waitForCode(11);
        // After four unpaid answers the flow gives up with code 11 and a result object that has no
        // keys, closing the tips dialog.
        assertEquals(0, SdkTestHelper.lastResult(11).length());
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(tips.isShowing());
        SdkTestHelper.advance(2000);
        // Two more seconds produce no fifth check, so the timer stops after the fourth.
        assertEquals(before + 4, requests("pay.check"));
    }

    @Test
    public void rememberedChannelGoesStraightToThePayPage() throws Exception {
        app = SdkTestHelper.startApp();
        logInWithRandomAccount();
        // A remembered channel given as oldPayType skips the channel list and opens the pay page
        // for that channel at once.
        pay(payParam("wechath5pay"));
        ZsPayWebView page = waitShown(ZsPayWebView.class);
        assertNull(shown(ZsPayDialog.class));
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        assertTrue(url, url.contains("&order_id=" + server.lastOrder().orderId + "&") && url.contains("&pay_channel=wechath5pay&"));
    }

    @Test
    public void realNameRefusalBindsTheIdBeforePay() throws Exception {
        // With idCheck "0" the account logs in without a bound id, and payOrderCode 991 then makes
        // the server refuse the order.
        server.idCheck = "0";
        app = SdkTestHelper.startApp();
        logInWithRandomAccount();
        server.payOrderCode = 991;
        pay(payParam(""));
        ZsPayBindIdDialog bind = waitShown(ZsPayBindIdDialog.class);
        // The refusal is also reported as code 11, with the server's code in the result.
        assertEquals(991, SdkTestHelper.lastResult(11).getInt("code"));
        ((TextView) SdkTestHelper.view(bind, "et_name")).setText("张三");
        ((TextView) SdkTestHelper.view(bind, "et_code")).setText("110101199003074514");
        SdkTestHelper.view(bind, "btn_confirm").performClick();
        SdkTestHelper.waitFor("bound", () -> !bind.isShowing());
        assertEquals("登记成功", ShadowToast.getTextOfLatestToast());
        // Confirming the form stores the id on the server's user record, which now reads "1".
        assertEquals("1", server.findUser(ZsSDK.getInstance().getUserInfo().getUserName()).idCheck);

        // payOrderCode is still 991, but with the id now bound the second refusal shows
        // ZsPayTipsDialog2 instead of the bind dialog.
        pay(payParam(""));
        ZsPayTipsDialog2 tips = waitShown(ZsPayTipsDialog2.class);
        assertEquals("根据国家规定，充值前请先完成实名认证", text(tips, "tv_tips"));
    }

    @Test
    public void otherRefusalsShowTheirReason() throws Exception {
        // With idCheck "2", a 991 refusal still opens the bind dialog; leaving it with tv_exit
        // ends the pay with a toast.
        server.idCheck = "2";
        app = SdkTestHelper.startApp();
        logInWithRandomAccount();
        server.payOrderCode = 991;
        pay(payParam(""));
        SdkTestHelper.view(waitShown(ZsPayBindIdDialog.class), "tv_exit").performClick();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // Any other order refusal code shows the plugin's own failure text and passes the code on
        // in the code 11 result.
        server.payOrderCode = 500;
        pay(payParam(""));
        assertEquals("下单失败", text(waitShown(ZsPayTipsDialog2.class), "tv_tips"));
        assertEquals(500, SdkTestHelper.lastResult(11).getInt("code"));

        shown(ZsPayTipsDialog2.class).dismiss();
        ZsSDK.getInstance().logout();
        int orders = requests("pay.order");
        pay(payParam(""));
        assertEquals("请先登录再进行充值", text(waitShown(ZsPayTipsDialog2.class), "tv_tips"));
        // Without a user the plugin stops before ordering, so no pay.order request is sent.
        assertEquals(orders, requests("pay.order"));
    }

    /**
     * An empty oldPayType means no remembered channel, so pay opens the channel list; a channel
     * name opens its pay page directly.
     */
    private static ZsPayParam payParam(String oldPayType) {
        ZsPayParam param = new ZsPayParam();
        param.setCpBill("cp1");
        param.setProductId("p6");
        param.setProductName("60 gems");
        param.setProductDesc("60 gems");
        param.setServerId("1");
        param.setServerName("S1");
        param.setRoleId("1001");
        param.setRoleName("hero");
        param.setRoleLevel(1);
        // Price 6 appears as "6.0" in the order, the dialog's money text and the paid result.
        param.setPrice(6);
        param.setExtension("ext");
        param.setOldPayType(oldPayType);
        return param;
    }

    /** Pays, chooses the channel's row in ZsPayDialog and pays there. */
    private static ZsPayWebView openPayPage(String channel) throws Exception {
        pay(payParam(""));
        ZsPayDialog dialog = waitShown(ZsPayDialog.class);
        ListView list = (ListView) SdkTestHelper.view(dialog, "listView");
        // Alipay is the server's first listed channel and any other channel is taken to be the
        // second; a third channel would need its own row.
        int row = "alipay".equals(channel) ? 0 : 1;
        list.performItemClick(list.getChildAt(row), row, row);
        SdkTestHelper.view(dialog, "ll_pay").performClick();
        return waitShown(ZsPayWebView.class);
    }

    /** The pay link the stand-in's page offers, as the web view would resolve it. */
    private static String payLink(ZsPayWebView page) throws Exception {
        URL url = new URL(shadowOf(webView(page)).getLastLoadedUrl());
        String html;
        // Fetches the page the web view loaded from the same server, because the shadow web view
        // does not render HTML.
        try (InputStream in = url.openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("<a id=\"pay\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, m.find());
        // The href is unescaped from its HTML form and resolved against the page URL, so a
        // relative link becomes absolute the way the web view would make it.
        return url.toURI().resolve(m.group(1).replace("&amp;", "&")).toString();
    }

    private static WebView webView(Dialog page) {
        return (WebView) SdkTestHelper.view(page, "webView");
    }

    private static WebViewClient client(ZsPayWebView page) {
        return shadowOf(webView(page)).getWebViewClient();
    }

    private static String text(Dialog dialog, String idName) {
        return ((TextView) SdkTestHelper.view(dialog, idName)).getText().toString();
    }

    private static String text(View row, String idName) {
        return ((TextView) row.findViewById(id(idName))).getText().toString();
    }

    private static Drawable icon(ListView list, int row) {
        return ((ImageView) list.getChildAt(row).findViewById(id("imageView"))).getDrawable();
    }

    private static RadioButton radio(ListView list, int row) {
        return list.getChildAt(row).findViewById(id("radio"));
    }

    private static int id(String idName) {
        // Looks up a view id by name in the given resource package; getIdentifier returns 0 for an
        // unknown name, and findViewById then finds nothing.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.valvadex.qqw");
    }

    /** Requests the stand-in received so far whose route starts with the prefix. */
    private int requests(String route) {
        int n = 0;
        for (SdkStubServer.Req r : server.requests) {
            // Prefix match, unlike an exact route comparison, so one prefix counts every request
            // under it.
            if (r.route.startsWith(route)) n++;
        }
        return n;
    }

    private Map<String, String> event(String name) {
        for (Map<String, String> log : server.logs) {
            // Returns the first logged entry whose "event" equals the name, or null when none has
            // been logged yet, which is what the polling waits on.
            if (name.equals(log.get("event"))) return log;
        }
        return null;
    }
}
