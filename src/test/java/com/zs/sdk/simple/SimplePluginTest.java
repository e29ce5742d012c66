package com.zs.sdk.simple;

import static com.zs.SdkTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.zs.SdkTestHelper;
import com.zs.sdk.ZsApplication;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.config.ZsSDKConfig;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.model.ZsRoleParam;
import com.zs.sdk.framework.proxy.plugin.PluginProxyImpl;
import com.zs.sdk.framework.sql.DbHelper;
import com.zs.sdk.framework.util.PlatformUntilTestUtil;
import com.zs.sdk.framework.util.SharedPreferencesUtil;
import com.zs.sdk.simple.sdk.ZsPayTipsDialog;
import com.zs.sdk.simple.sdk.ZsPayWebView;
import com.zs.sdk.simple.sdk.ZsRegisterDialog;
import com.zs.stub.server.SdkStubServer;
import com.zs.view.ZsH5SdkActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.util.Map;

/** The simple channel plugin, loaded as a game whose config names com.zs.sdk.simple.SDKPlugin. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SimplePluginTest.SimplePluginApp.class)
public class SimplePluginTest {

    /**
     * The shipped config names the yzxsdk plugin. PluginProxyImpl.init keeps the first plugin it
     * loads, so loading the simple one by its class name before the config is read stands for a
     * config naming it.
     */
    public static class SimplePluginApp extends ZsApplication {
        @Override
        protected void attachBaseContext(Context base) {
            PluginProxyImpl.getInstance().init("com.zs.sdk.simple.SDKPlugin");
            super.attachBaseContext(base);
        }
    }

    private ActivityController<ZsH5SdkActivity> app;

    @Before
    public void start() throws Exception {
        clearResults();
        app = startApp();
    }

    @After
    public void stop() throws Exception {
        SdkStubServer server = server();
        server.isZsPay = 1;
        server.payPartnerOut = 0;
        server.payStatusCode = 0;
        server.partnerPayType = 1;
        server.payOrderCode = 0;
        server.delayMillis = 0;
        if (app != null) {
            app.pause().stop().destroy();
        }
    }

    @Test
    public void initShowsFloatIconAndGivesCode1() throws Exception {
        assertEquals(1, (int) codes.get(0));
        ImageView icon = floatIcon();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getLayoutParams();
        assertEquals(0, lp.x);
        assertEquals(app.get().getResources().getDisplayMetrics().heightPixels / 3, lp.y);
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void loginRegistersThenLogsInWithTheStoredName() throws Exception {
        register("simple01", "secret1");
        assertEquals("simple01", DbHelper.getInstance().getFirst().username);
        assertEquals(server().findUser("simple01").userId, lastResult(3).getString("uid"));

        clearResults();
        ZsSDK.getInstance().login();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("simple01", ((EditText) view(dialog, "zs_simple_user")).getText().toString());
        ((EditText) view(dialog, "zs_simple_password")).setText("secret1");
        view(dialog, "zs_simple_login_btn").performClick();
        waitForCode(3);
        assertFalse(dialog.isShowing());
        assertEquals(server().findUser("simple01").token, lastResult(3).getString("token"));
    }

    @Test
    public void loginChecksAndRefusalsToast() throws Exception {
        register("simple02", "secret2");
        ZsSDK.getInstance().login();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText user = (EditText) view(dialog, "zs_simple_user");
        EditText password = (EditText) view(dialog, "zs_simple_password");
        int sent = count("user.userReg") + count("user.login");

        user.setText("simple0123456");
        password.setText("secret2");
        view(dialog, "zs_simple_reg_btn").performClick();
        assertEquals("用户名格式错误,用户名为6-12个字母或数字", ShadowToast.getTextOfLatestToast());
        user.setText("simple02");
        password.setText("12345");
        view(dialog, "zs_simple_login_btn").performClick();
        assertEquals("用户名或是密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, count("user.userReg") + count("user.login"));

        password.setText("secret2");
        view(dialog, "zs_simple_reg_btn").performClick();
        waitFor("the name refused", () -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        password.setText("wrong22");
        view(dialog, "zs_simple_login_btn").performClick();
        waitFor("the password refused", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void logoutGivesCode7() throws Exception {
        register("simple03", "secret3");
        ZsSDK.getInstance().logout();
        assertEquals(0, lastResult(7).length());
        assertNull(ZsSDK.getInstance().getUserInfo());
    }

    @Test
    public void payOpensWebPayAndAPaidCheckGivesCode9() throws Exception {
        register("simple04", "secret4");
        server().payPartnerOut = 1;
        pay();
        ZsPayWebView web = waitForDialog(ZsPayWebView.class);
        SdkStubServer.Order order = server().lastOrder();
        assertEquals("1", order.params.get("partner_out"));
        assertEquals("1", SharedPreferencesUtil.getString(app.get(), "partner_out"));
        String url = shadowOf((WebView) view(web, "webView")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server().getBaseUrl() + "?method=pay.pay&"));
        assertTrue(url, url.contains("&order_id=" + order.orderId + "&") && url.contains("&pay_channel=wechath5pay&"));

        order.status = 1;
        Object page = shadowOf((WebView) view(web, "webView")).getJavascriptInterface("androidPayJSPlug");
        Method backGame = page.getClass().getMethod("backGame");
        backGame.setAccessible(true);
        backGame.invoke(page);
        assertFalse(web.isShowing());
        waitForCode(9);
        JSONObject paid = lastResult(9);
        assertEquals(order.orderId, paid.getString("orderNo"));
        assertEquals("cp-1", paid.getString("cpOrderNo"));
        assertEquals("6.0", paid.getString("amount"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payChannelOrderOfPayType2OpensWebPayAndFourUnpaidChecksGiveCode11() throws Exception {
        register("simple05", "secret5");
        server().isZsPay = 0;
        server().partnerPayType = 2;
        ZsSDKConfig.saveSdkConfig("HD_PARTNER_ID", "2");
        int channelOrders = count("partner/order");
        pay();
        ZsPayWebView web = waitForDialog(ZsPayWebView.class);
        assertEquals(channelOrders + 1, count("partner/order"));

        int before = count("pay.check");
        web.onBackPressed();
        ZsPayTipsDialog tips = waitForDialog(ZsPayTipsDialog.class);
        for (int n = 1; n <= 4; n++) {
            final int checks = before + n;
            waitFor("pay.check " + n, () -> count("pay.check") == checks);
            if (n < 4) {
                advance(1000);
            }
        }
        waitForCode(11);
        assertEquals(0, lastResult(11).length());
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(tips.isShowing());
        assertFalse(codes.contains(9));
    }

    @Test
    public void overlappingPaidChecksGiveCode9Once() throws Exception {
        register("simple07", "secret7");
        server().payPartnerOut = 1;
        pay();
        ZsPayWebView web = waitForDialog(ZsPayWebView.class);
        server().lastOrder().status = 1;
        server().delayMillis = 1000;
        int before = count("pay.check");
        web.onBackPressed();
        advance(2500); // two more checks, one a second, before the first answer
        waitFor("three checks", () -> count("pay.check") == before + 3);
        Thread.sleep(1500);
        idle();
        assertEquals(1, java.util.Collections.frequency(codes, 9));
    }

    @Test
    public void payRefusalsToastAndGiveCode11() throws Exception {
        register("simple06", "secret6");
        server().payStatusCode = 500;
        pay();
        waitForCode(11);
        assertNull(lastResult(11));
        assertTrue(ShadowToast.showedToast("支付暂不可用"));

        clearResults();
        server().payStatusCode = 0;
        server().payOrderCode = 991;
        pay();
        waitForCode(11);
        assertEquals(991, lastResult(11).getInt("code"));
        assertTrue(ShadowToast.showedToast("根据国家规定，充值前请先完成实名认证"));

        ZsSDK.getInstance().logout();
        pay();
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void floatIconDragsSnapsHalfHidesAndATapShowsTheChecklist() throws Exception {
        ImageView icon = floatIcon();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getLayoutParams();
        int width = app.get().getResources().getDisplayMetrics().widthPixels;
        int height = app.get().getResources().getDisplayMetrics().heightPixels;
        touch(icon, MotionEvent.ACTION_DOWN, 5, 200);
        touch(icon, MotionEvent.ACTION_MOVE, 5 + 5000, 200 + 5000);
        assertEquals(width - lp.width, lp.x);
        assertEquals(height - lp.height, lp.y);
        touch(icon, MotionEvent.ACTION_MOVE, 5 + width / 2 + 10, 200);
        touch(icon, MotionEvent.ACTION_UP, 5 + width / 2 + 10, 200);
        advance(2500);
        assertEquals(width - lp.width, lp.x);
        assertEquals(lp.width / 2, icon.getTranslationX(), 0.5f);
        assertEquals(0.5f, icon.getAlpha(), 0.01f);

        touch(icon, MotionEvent.ACTION_DOWN, 300, 300);
        touch(icon, MotionEvent.ACTION_UP, 300, 300);
        advance(500);
        assertEquals(View.GONE, icon.getVisibility());
        AlertDialog checklist = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("接入提示", shadowOf(checklist).getTitle().toString());
        Map<String, String> entries = PlatformUntilTestUtil.getInstance().getMap();
        String message = shadowOf(checklist).getMessage().toString();
        int notCalled = 0;
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            notCalled += entry.getValue().equals("false") ? 1 : 0;
            assertTrue(message, message.contains(entry.getKey() + ":\n" + entry.getValue() + "\n\n"));
        }
        assertTrue(message, message.startsWith("事件数:" + entries.size() + "没调用:" + notCalled + "\n"));
        checklist.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, icon.getVisibility());
    }

    @Test
    public void closeFloatShowFloatAndDestroyJoinTheFloatIcon() throws Exception {
        ImageView icon = floatIcon();
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.get().getSystemService(Context.WINDOW_SERVICE));
        ZsSDK.getInstance().closeFloat();
        assertFalse(windowManager.getViews().contains(icon));
        ZsSDK.getInstance().showFloat();
        assertTrue(windowManager.getViews().contains(icon));
        app.pause().stop().destroy();
        app = null;
        assertFalse(windowManager.getViews().contains(icon));
    }

    @Test
    public void backShowsTheExitDialogAndCancelClosesIt() {
        app.get().onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("SDK退出游戏窗口", shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(exit.isShowing());
        assertFalse(app.get().isFinishing());
    }

    @Test
    public void roleEventsShowTheirToasts() {
        ZsRoleParam role = new ZsRoleParam();
        role.setRoleId("1001");
        role.setRoleName("hero");
        role.setServerId("1");
        role.setServerName("S1");
        role.setRoleLevel(1);
        ZsSDK.getInstance().createRole(role);
        assertEquals("创建角色", ShadowToast.getTextOfLatestToast());
        ZsSDK.getInstance().enterGame(role);
        assertEquals("进入游戏", ShadowToast.getTextOfLatestToast());
        ZsSDK.getInstance().roleUpLevel(role);
        assertEquals("角色升级", ShadowToast.getTextOfLatestToast());
    }

    /** Registers through the plugin's login dialog and waits for code 3. */
    private static void register(String name, String password) throws Exception {
        ZsSDK.getInstance().login();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ZsRegisterDialog);
        ((EditText) view(dialog, "zs_simple_user")).setText(name);
        ((EditText) view(dialog, "zs_simple_password")).setText(password);
        view(dialog, "zs_simple_reg_btn").performClick();
        waitForCode(3);
        assertFalse(dialog.isShowing());
    }

    /** The test order, paid through ZsSDK.pay once the SDK takes a pay again. */
    private static void pay() throws InterruptedException {
        ZsPayParam param = new ZsPayParam();
        param.setCpBill("cp-1");
        param.setProductId("p6");
        param.setProductName("60 gems");
        param.setProductDesc("60 gems");
        param.setPrice(6f);
        param.setRoleId("1001");
        param.setRoleName("hero");
        param.setServerId("1");
        param.setServerName("S1");
        param.setExtension("ext");
        SdkTestHelper.pay(param);
    }

    private static <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static int count(String route) throws Exception {
        int n = 0;
        for (SdkStubServer.Req req : server().requests) {
            n += req.route.equals(route) ? 1 : 0;
        }
        return n;
    }

    private ImageView floatIcon() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.get().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (view instanceof ImageView) {
                return (ImageView) view;
            }
        }
        throw new AssertionError("no float icon");
    }
}
