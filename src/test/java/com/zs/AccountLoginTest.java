/*
 * Robolectric tests that drive the account flows by calling ZsSDK.login() and clicking dialog
 * views found by their resource id names, against an HTTP SdkStubServer. The flows covered are
 * register, password login, fast login, the auto-login tip, SMS login, password reset, real-name
 * binding, agreement pages and logout. The server records each request's route and params, which
 * count() and last() read back. Result codes come through SdkTestHelper: 3 when a login completes
 * and 7 on logout. A login repeated within a short time is ignored, so tests call advance(1000) on
 * the clock before each further login. setUp and tearDown put back the static SDK state and the
 * server settings between tests.
 */
package com.zs;

import static com.zs.SdkTestHelper.advance;
import static com.zs.SdkTestHelper.idle;
import static com.zs.SdkTestHelper.lastResult;
import static com.zs.SdkTestHelper.showing;
import static com.zs.SdkTestHelper.shown;
import static com.zs.SdkTestHelper.view;
import static com.zs.SdkTestHelper.waitFor;
import static com.zs.SdkTestHelper.waitForCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zs.partners.yzxsdk.sdk.ZS;
import com.zs.partners.yzxsdk.sdk.utils.common.ZsSDKStack;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsAuthDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsFastLoginDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsForgetPwdDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsLoginBindIdDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsLoginBindIdNonageDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsLoginCheckBindIdDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsLoginDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsLoginTipDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsMobileLoginDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsMobileLoginTip;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsRegisterDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsSavePwdImgDialog;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.controller.SdkController;
import com.zs.sdk.framework.net.HttpContract;
import com.zs.sdk.framework.sql.DbHelper;
import com.zs.sdk.framework.ui.dialog.LoadingDialog;
import com.zs.stub.server.SdkStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Accounts through the yzxsdk plugin, from ZsSDK.login() on, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    /**
     * Static, so it keeps growing over the whole run; newAccount and the SMS tests add it to a
     * base number, giving each test names and phone numbers not used earlier in the run.
     */
    private static int accounts;
    /**
     * Its public fields (idCheck, openIdCheck, editIdCheckCode, offline, delayMillis) shape the
     * replies, and requests records every call by route.
     */
    private SdkStubServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestHelper.server();
        // The SDK's statics outlive a test; put back those a new process starts with (startApp
        // puts back the rest).
        ZS.SDK_LOGIN_FLAG = false;
        // Emptied so that back and exit navigation starts with no entries, as
        // exitReturnsToTheDialogOnTheStack checks at its end.
        ZsSDKStack.getStack().clear();
        SdkTestHelper.startApp();
        // Results and recorded requests are cleared after startApp, so anything startApp triggers
        // is left out of count(), last() and lastResult().
        SdkTestHelper.clearResults();
        server.requests.clear();
    }

    @After
    public void tearDown() {
        ZsSDK.getInstance().logout(); // takes the float ball down: its shown state is static
        // Puts back the reply settings each test starts with, so a test that changed them does not
        // carry over into the next.
        server.idCheck = "1";
        server.openIdCheck = "0";
        server.editIdCheckCode = 0;
        server.offline = false;
        server.delayMillis = 0;
    }

    @Test
    public void partnerLoginWithoutDataOnlyFailsAndWithoutItsNumbersStillLogsIn() throws Exception {
        String partnerUrl = HttpContract.SDK_PARTNER_LOGIN_URL;
        // bare answers state 1 with no data at all; plain adds only user_id and username, with no
        // id-check field.
        HttpServer bare = SdkTestHelper.replying("{\"state\":1}", 0);
        HttpServer plain = SdkTestHelper.replying("{\"state\":1,\"data\":{\"user_id\":\"77\",\"username\":\"partner77\"}}", 0);
        final List<String> calls = new ArrayList<>();
        SdkCallback callback = new SdkCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                calls.add("success");
            }

            @Override
            public void onFail(JSONObject json) {
                calls.add("fail");
            }
        };
        // The partner login URL is a static field; the finally block restores it and stops both
        // servers even when an assertion fails.
        try {
            HttpContract.SDK_PARTNER_LOGIN_URL = SdkTestHelper.baseUrl(bare);
            SdkController.partnerLogin(new HashMap<String, String>(), callback);
            // Code 4 arrives together with the onFail call, so a reply of state 1 with no data
            // counts as a failure.
            waitForCode(4);
            assertEquals(Collections.singletonList("fail"), calls);

            calls.clear();
            HttpContract.SDK_PARTNER_LOGIN_URL = SdkTestHelper.baseUrl(plain);
            SdkController.partnerLogin(new HashMap<String, String>(), callback);
            waitForCode(3);
            assertEquals(Collections.singletonList("success"), calls);
            assertEquals("77", ZsSDK.getInstance().getUserInfo().getUserId());
            // The reply has no id-check field, and getIdCheck comes back 0.
            assertEquals(0, ZsSDK.getInstance().getUserInfo().getIdCheck());
        } finally {
            HttpContract.SDK_PARTNER_LOGIN_URL = partnerUrl;
            bare.stop(0);
            plain.stop(0);
        }
    }

    @Test
    public void loginOpensRegisterWithNoStoredAccountAndIgnoresASecondTap() throws Exception {
        ZsSDK.getInstance().login();
        // With no stored account, login opens the register dialog; backing out of it leaves the
        // SDK not logged in.
        showing(ZsRegisterDialog.class).onBackPressed();
        // A second login without moving the clock is ignored: no dialog appears and there is still
        // only the one user.getRandUser request from the first opening.
        ZsSDK.getInstance().login();
        idle();
        assertNull(shown(ZsRegisterDialog.class));
        assertEquals(1, count("user.getRandUser"));

        // Once 1000 ms have passed on the clock, login opens the register dialog again.
        advance(1000);
        ZsSDK.getInstance().login();
        showing(ZsRegisterDialog.class);
    }

    @Test
    public void registerSavesTheAccountImageAndLogsIn() throws Exception {
        ZsSDK.getInstance().login();
        // register() returns only after code 3, so the result read next belongs to this login.
        String name = register();

        SdkStubServer.User user = server.findUser(name);
        JSONObject result = lastResult(3);
        // uid, userid and account all hold the server's user id, not the account name.
        assertEquals(user.userId, result.getString("uid"));
        assertEquals(user.userId, result.getString("userid"));
        assertEquals(user.userId, result.getString("account"));
        assertEquals(user.token, result.getString("token"));
        assertEquals(user.userId, DbHelper.getInstance().getFirst().uid);
        // Saving the account image broadcasts a media scan for the file, which is named 玩家 plus
        // the account name with .jpg and must exist on disk.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals("玩家" + name + ".jpg", scan.getData().getLastPathSegment());
        assertTrue(new File(scan.getData().getPath()).isFile());
    }

    @Test
    public void loginDialogShowsARefusalAndStaysThenLogsIn() throws Exception {
        String name = newAccount();
        ZsLoginDialog dialog = openLoginDialog();
        // The server refuses a wrong password; the toast shows and the dialog stays up for another
        // try.
        logIn(dialog, name, "wrong99");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        logIn(dialog, name, "Secret1");
        waitForCode(3);
        assertFalse(dialog.isShowing());
        // The login request carries the password hashed, equal to the MD5 the server stores for
        // that account.
        assertEquals(server.findUser(name).passwordMd5, last("user.login").get("password"));
        assertEquals(server.findUser(name).userId, lastResult(3).getString("uid"));
    }

    @Test
    public void fastLoginLogsInTheAccountChosenFromTheListAndDeletesOne() throws Exception {
        String[] accounts = registerTwoAccounts();
        String older = accounts[0];
        String newer = accounts[1];
        // The results of both registrations are dropped, so lastResult(3) below belongs to the
        // fast login.
        SdkTestHelper.clearResults();

        advance(1000);
        ZsSDK.getInstance().login();
        ZsFastLoginDialog fast = showing(ZsFastLoginDialog.class);
        // The dialog first shows the older account, while list row 0 is the newer one, so the rows
        // run newest first.
        assertEquals(older, text(fast, "tv_username"));
        ListView list = openList(fast);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(newer, text(fast, "tv_username"));
        click(fast, "btn_login");
        waitForCode(3);
        // A stored account logs in by token through user.tokenLogin, sending its user id.
        assertEquals(server.findUser(newer).userId, last("user.tokenLogin").get("user_id"));
        assertEquals(server.findUser(newer).userId, lastResult(3).getString("uid"));

        ZsSDK.getInstance().logout();
        advance(1000);
        ZsSDK.getInstance().login();
        list = openList(showing(ZsFastLoginDialog.class));
        // Row 1 (the older account) is removed through its delete icon; the negative button in the
        // confirm dialog cancels, and both accounts stay.
        list.getAdapter().getView(1, null, list).findViewById(id("iv_delete")).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, DbHelper.getInstance().getAllUser().size());
        list.getAdapter().getView(1, null, list).findViewById(id("iv_delete")).performClick();
        // The positive button deletes: both the store and the list drop to the newer account
        // alone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(newer, DbHelper.getInstance().getAllUser().get(0).username);
        assertEquals(1, DbHelper.getInstance().getAllUser().size());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void fastLoginKeepsThePickedAccountWhenTheListIsDrawnAgain() throws Exception {
        String newer = registerTwoAccounts()[1];

        advance(1000);
        ZsSDK.getInstance().login();
        ZsFastLoginDialog fast = showing(ZsFastLoginDialog.class);
        ListView list = openList(fast);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Opening the list again redraws row 1, and the label must still show the picked account
        // rather than the one that row holds.
        list = openList(fast);
        list.getAdapter().getView(1, null, list);
        assertEquals(newer, text(fast, "tv_username"));
        click(fast, "btn_login");
        waitForCode(3);
        assertEquals(server.findUser(newer).userId, last("user.tokenLogin").get("user_id"));
    }

    @Test
    public void fastLoginDialogIsBuiltAgainForANewActivity() throws Exception {
        // getInstance is first called with the current activity; a different Activity must then
        // get a dialog whose context wraps that new activity.
        ZsFastLoginDialog.getInstance(ZsSDK.getInstance().getActivity());
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        ZsFastLoginDialog dialog = ZsFastLoginDialog.getInstance(next);
        assertSame(next, ((ContextWrapper) dialog.getContext()).getBaseContext());
    }

    @Test
    public void fastLoginUsesTheStoredPasswordOnceTheTokenIsCleared() throws Exception {
        String name = newAccount();
        logIn(openLoginDialog(), name, "Secret1");
        waitForCode(3);
        // What a password change leaves in the account store.
        DbHelper.getInstance().resetPassword(server.findUser(name).userId, "Secret1");
        ZsSDK.getInstance().logout();
        SdkTestHelper.clearResults();

        advance(1000);
        ZsSDK.getInstance().login();
        // With the token cleared, fast login falls back to user.login with the stored name and
        // password, and no token request is sent.
        click(showing(ZsFastLoginDialog.class), "btn_login");
        waitForCode(3);
        assertEquals(name, last("user.login").get("username"));
        assertEquals(0, count("user.tokenLogin"));
    }

    @Test
    public void autoLoginTipLogsInByTokenAfterTwoSecondsUnlessChanged() throws Exception {
        ZsSDK.getInstance().login();
        String name = register();
        ZS.SDK_LOGIN_FLAG = false; // the game is started again: the account and autoLogin stay stored
        SdkTestHelper.clearResults();

        advance(1000);
        ZsSDK.getInstance().login();
        // With autoLogin stored, login shows a tip that names the account and logs it in by token
        // after 2000 ms.
        ZsLoginTipDialog tip = showing(ZsLoginTipDialog.class);
        assertTrue(text(tip, "tv_tips").startsWith(name));
        // btn_change stops that timer: the fast login dialog opens, and after backing out of it,
        // 2000 ms pass with no token login.
        click(tip, "btn_change");
        showing(ZsFastLoginDialog.class).onBackPressed();
        advance(2000);
        assertEquals(0, count("user.tokenLogin"));

        // Left alone, the tip's 2000 ms timer fires and sends user.tokenLogin for that account.
        ZsSDK.getInstance().login();
        showing(ZsLoginTipDialog.class);
        advance(2000);
        waitForCode(3);
        assertEquals(server.findUser(name).userId, last("user.tokenLogin").get("user_id"));
    }

    @Test
    public void autoLoginTipShowsAndLogsInTheLatestStoredAccount() throws Exception {
        ZsSDK.getInstance().login();
        register();
        ZS.SDK_LOGIN_FLAG = false;
        advance(1000);
        ZsSDK.getInstance().login();
        // Changing account and registering from the fast login dialog adds a second account, which
        // becomes the latest one stored.
        click(showing(ZsLoginTipDialog.class), "btn_change");
        click(showing(ZsFastLoginDialog.class), "tv_register");
        String second = register();
        ZS.SDK_LOGIN_FLAG = false;
        SdkTestHelper.clearResults();

        advance(1000);
        ZsSDK.getInstance().login();
        // The tip now names the second account, and its timer logs that one in.
        assertTrue(text(showing(ZsLoginTipDialog.class), "tv_tips").startsWith(second));
        advance(2000);
        waitForCode(3);
        assertEquals(server.findUser(second).userId, last("user.tokenLogin").get("user_id"));
    }

    @Test
    public void mobileLoginTipCompletesOnceWhenRepliesOverlap() throws Exception {
        final int[] successes = {0};
        // Built directly with a phone number and code; the callback only counts successes.
        ZsMobileLoginTip tip = ZsMobileLoginTip.newInstance(ZsSDK.getInstance().getActivity(), HttpContract.SDK_RAND_USER, "13900000000", "1234", new SdkCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                successes[0]++;
            }

            @Override
            public void onFail(JSONObject jsonObject) {
            }
        });
        // Each reply is held for 1000 ms, so requests pile up before any answer arrives.
        server.delayMillis = 1000;
        tip.show();
        advance(2500); // two more requests, every second, before the first answer
        waitFor("three requests", () -> count("user.getRandUser") == 3);
        // A real sleep lets the delayed replies arrive, and idle runs their main-thread listeners;
        // the callback must have fired once, not three times.
        Thread.sleep(1500);
        idle();
        assertEquals(1, successes[0]);
    }

    @Test
    public void accountImageLaysOutTheNameAndPasswordItShows() throws Exception {
        ZsSavePwdImgDialog dialog = new ZsSavePwdImgDialog(ZsSDK.getInstance().getActivity(), "zs55501234", "abc12345", null);
        dialog.create();
        for (String idName : new String[] {"et_username", "et_password"}) {
            TextView field = (TextView) view(dialog, idName);
            // Each field must be at least as wide as its text measured with its own paint, so
            // neither the name nor the password is clipped in the image.
            assertTrue(idName, field.getWidth() >= field.getPaint().measureText(field.getText().toString()));
        }
    }

    @Test
    public void accountImageShowsAnAppLabelGivenAsText() throws Exception {
        PackageInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // With labelRes 0, loadLabel takes nonLocalizedLabel, a plain string rather than a
        // resource; the dialog's app_name must show it.
        app.applicationInfo.labelRes = 0;
        app.applicationInfo.nonLocalizedLabel = "仙侠";
        ZsSavePwdImgDialog dialog = new ZsSavePwdImgDialog(ZsSDK.getInstance().getActivity(), "zs55505678", "abc12345", null);
        dialog.create();
        assertEquals("仙侠", text(dialog, "app_name"));
    }

    @Test
    public void smsLoginCountsDownAndLogsInWithTheSentCode() throws Exception {
        String phone = "139" + (10000000 + accounts++);
        ZsSDK.getInstance().login();
        click(showing(ZsRegisterDialog.class), "tv_mobile_login");
        ZsMobileLoginDialog dialog = showing(ZsMobileLoginDialog.class);
        type(dialog, "et_username", phone);
        click(dialog, "tv_get_code");
        settle();
        // A code requested for login is sent with type general.
        assertEquals("general", last("user.sendSmsCode").get("type"));
        advance(1000);
        // The button counts down: 1000 ms in, it reads 59秒 and ignores taps; 60000 ms later it
        // reads 重新获取 and is clickable again.
        assertEquals("59秒", text(dialog, "tv_get_code"));
        assertFalse(view(dialog, "tv_get_code").isClickable());
        advance(60000);
        assertEquals("重新获取", text(dialog, "tv_get_code"));
        assertTrue(view(dialog, "tv_get_code").isClickable());

        // The server keeps the last code it sent to each phone; typing it logs in and creates an
        // account with that phone.
        type(dialog, "et_code", server.lastSmsCode(phone));
        click(dialog, "btn_login");
        waitForCode(3);
        assertEquals(phone, server.findUser(phone).phone);
        assertEquals(server.findUser(phone).userId, lastResult(3).getString("uid"));
    }

    @Test
    public void forgottenPasswordIsResetBySmsAndTheLoginDialogGetsTheName() throws Exception {
        String name = newAccount();
        String phone = "138" + (10000000 + accounts++);
        // The phone is set on the server's user, so the reset code is sent for this account.
        server.findUser(name).phone = phone;
        click(openLoginDialog(), "iv_forget_pwd");
        ZsForgetPwdDialog forget = showing(ZsForgetPwdDialog.class);
        type(forget, "et_phone_num", phone);
        click(forget, "tv_get_code");
        settle();
        // A password reset requests its code with type editpwd instead of general.
        assertEquals("editpwd", last("user.sendSmsCode").get("type"));
        advance(1000);
        assertEquals("59秒", text(forget, "tv_get_code"));
        // Here 1000 + 59000 ms already end the countdown, so it lasts 60 seconds in all.
        advance(59000);
        assertEquals("重新获取", text(forget, "tv_get_code"));
        assertTrue(view(forget, "tv_get_code").isClickable());
        type(forget, "et_code", server.lastSmsCode(phone));
        type(forget, "et_password", "Newpass2");
        click(forget, "btn_next");
        settle();

        // After the reset, the success toast shows and the login dialog comes back with the
        // account name filled in; the new password then logs in.
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        ZsLoginDialog login = showing(ZsLoginDialog.class);
        assertEquals(name, text(login, "et_username"));
        type(login, "et_password", "Newpass2");
        click(login, "btn_login");
        waitForCode(3);
    }

    @Test
    public void realNameBindingAtLoginThenCompletesTheLogin() throws Exception {
        // idCheck 0 with openIdCheck 1 stops the login at the bind dialog, and that dialog offers
        // tv_exit.
        server.idCheck = "0";
        server.openIdCheck = "1";
        String name = newAccount();
        logIn(openLoginDialog(), name, "Secret1");
        ZsLoginBindIdDialog bind = showing(ZsLoginBindIdDialog.class);
        assertEquals(View.VISIBLE, view(bind, "tv_exit").getVisibility());
        type(bind, "et_name", "张三");
        type(bind, "et_code", "11010119900307001X");
        click(bind, "btn_confirm");
        waitForCode(3);
        // After confirming, the server marks the user 1 and the login completes with idCheck 1.
        assertEquals("登记成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", server.findUser(name).idCheck);
        assertEquals(1, ZsSDK.getInstance().getUserInfo().getIdCheck());
    }

    @Test
    public void realNameCheckDialogLetsTheUserModifyOrGoOn() throws Exception {
        // idCheck 2 with openIdCheck 1 shows the check dialog instead; modify leads to the bind
        // dialog, and exiting it still logs in while keeping idCheck 2.
        server.idCheck = "2";
        server.openIdCheck = "1";
        String name = newAccount();
        logIn(openLoginDialog(), name, "Secret1");
        click(showing(ZsLoginCheckBindIdDialog.class), "btn_modify");
        click(showing(ZsLoginBindIdDialog.class), "tv_exit");
        waitForCode(3);
        assertEquals(2, ZsSDK.getInstance().getUserInfo().getIdCheck());
    }

    @Test
    public void realNameRefusalsLeadToTheNonageTipOrALoginWithoutBinding() throws Exception {
        server.idCheck = "0";
        // openIdCheck 2 hides tv_exit, so the bind dialog cannot be left that way.
        server.openIdCheck = "2";
        String name = newAccount();
        logIn(openLoginDialog(), name, "Secret1");
        ZsLoginBindIdDialog bind = showing(ZsLoginBindIdDialog.class);
        assertEquals(View.GONE, view(bind, "tv_exit").getVisibility());
        type(bind, "et_name", "李四");
        type(bind, "et_code", "110101201501010011");
        click(bind, "btn_confirm");
        settle();
        // This ID leads to the nonage dialog; leaving it returns to the register dialog, and no
        // result code is sent at all.
        click(showing(ZsLoginBindIdNonageDialog.class), "tv_exit");
        showing(ZsRegisterDialog.class);
        assertTrue(SdkTestHelper.codes.isEmpty());

        // With editIdCheckCode 119 the binding fails with a 实名认证失败 toast, yet the dialog's
        // btn_login still completes the login, with idCheck 0.
        server.editIdCheckCode = 119;
        logIn(openLoginDialog(), name, "Secret1");
        bind = showing(ZsLoginBindIdDialog.class);
        type(bind, "et_name", "李四");
        type(bind, "et_code", "110101199001010011");
        click(bind, "btn_confirm");
        settle();
        assertEquals("实名认证失败", ShadowToast.getTextOfLatestToast());
        click(bind, "btn_login");
        waitForCode(3);
        assertEquals(0, ZsSDK.getInstance().getUserInfo().getIdCheck());
    }

    @Test
    public void agreementLinksOpenTheirPages() throws Exception {
        ZsSDK.getInstance().login();
        ZsRegisterDialog register = showing(ZsRegisterDialog.class);
        // Each pair is a view id and the licence value its page URL must carry.
        String[][] links = {{"tv_auth", "user"}, {"tv_auth2", "privacy"}, {"tv_auth3", "share"}};
        for (String[] link : links) {
            click(register, link[0]);
            ZsAuthDialog auth = showing(ZsAuthDialog.class);
            String url = shadowOf((WebView) view(auth, "webView")).getLastLoadedUrl();
            // Each page is a goUrl address on the server's base URL with page=agreement;
            // iv_callback closes the dialog.
            assertTrue(url, url.startsWith(server.getBaseUrl() + "game/?ct=goUrl&"));
            assertTrue(url, url.contains("&licence=" + link[1] + "&"));
            assertTrue(url, url.contains("&page=agreement&"));
            click(auth, "iv_callback");
            assertFalse(auth.isShowing());
        }
    }

    @Test
    public void exitReturnsToTheDialogOnTheStack() throws Exception {
        ZsSDK.getInstance().login();
        click(showing(ZsRegisterDialog.class), "tv_mobile_login");
        click(showing(ZsMobileLoginDialog.class), "tv_account_login");
        // Register, mobile and account login dialogs were opened in turn; each iv_exit returns to
        // the dialog below, and the register dialog at the bottom hides its own exit once the
        // stack is empty.
        click(showing(ZsLoginDialog.class), "iv_exit");
        click(showing(ZsMobileLoginDialog.class), "iv_exit");
        ZsRegisterDialog register = showing(ZsRegisterDialog.class);
        assertEquals(View.GONE, view(register, "iv_exit").getVisibility());
        assertTrue(ZsSDKStack.getStack().isEmpty());
    }

    @Test
    public void logoutSendsCode7AndTheNextLoginListsTheStoredAccount() throws Exception {
        String name = newAccount();
        logIn(openLoginDialog(), name, "Secret1");
        waitForCode(3);
        ZsSDK.getInstance().logout();
        // Logout reports code 7 with an empty JSON object and clears the user info.
        assertEquals("{}", lastResult(7).toString());
        assertNull(ZsSDK.getInstance().getUserInfo());

        // The account stays stored after logout, so the next login opens the fast login dialog
        // showing it.
        advance(1000);
        ZsSDK.getInstance().login();
        assertEquals(name, text(showing(ZsFastLoginDialog.class), "tv_username"));
    }

    @Test
    public void lostConnectionLeavesTheLoginDialogsOpen() throws Exception {
        String name = newAccount();
        logIn(openLoginDialog(), name, "Secret1");
        waitForCode(3);
        ZsSDK.getInstance().logout();
        SdkTestHelper.clearResults();
        // With offline set, requests cannot reach the server; both the fast login and login
        // dialogs must stay open, and code 3 never arrives.
        server.offline = true;

        advance(1000);
        ZsSDK.getInstance().login();
        ZsFastLoginDialog fast = showing(ZsFastLoginDialog.class);
        click(fast, "btn_login");
        settle();
        assertTrue(fast.isShowing());
        click(fast, "tv_account_login");
        ZsLoginDialog login = showing(ZsLoginDialog.class);
        logIn(login, name, "Secret1");
        assertTrue(login.isShowing());
        assertFalse(SdkTestHelper.codes.contains(3));
    }

    @Test
    public void localChecksStopRegisterAndLoginWithAToast() throws Exception {
        ZsSDK.getInstance().login();
        ZsRegisterDialog register = showing(ZsRegisterDialog.class);
        // Settles first so the register dialog's own request is finished before the fields are
        // typed over.
        settle();
        // check_auth starts checked; unchecking it makes btn_register refuse with the agreement
        // toast, and the second click checks it again.
        click(register, "check_auth");
        click(register, "btn_register");
        assertEquals("请同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        click(register, "check_auth");
        // Each case is a name, a password and the toast expected; names and passwords must be 6-12
        // letters or digits, so 5 and 13 characters both fail.
        String[][] cases = {
                {"", "abcdef1", "请输入用户名"},
                {"abcdef1", "", "请输入密码"},
                {"abc12", "abcdef1", "用户名格式错误,用户名为6-12个字母或数字"},
                {"abcdef1", "abc12", "密码格式错误,密码为6-12个字母或数字"},
                {"abcdef1", "abcdefghijk12", "密码格式错误,密码为6-12个字母或数字"}};
        for (String[] c : cases) {
            type(register, "et_username", c[0]);
            type(register, "et_password", c[1]);
            click(register, "btn_register");
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }

        click(register, "tv_login");
        ZsLoginDialog login = showing(ZsLoginDialog.class);
        logIn(login, "abc12", "abcdef1");
        // The login dialog words its checks differently: a short name gets its own toast, while a
        // short password gets the general wrong name-or-password toast.
        assertEquals("用户名过短，用户名为6-12个字母或数字", ShadowToast.getTextOfLatestToast());
        logIn(login, "abcdef1", "abc12");
        assertEquals("用户名或是密码错误", ShadowToast.getTextOfLatestToast());
        // None of these attempts sent a request to the server.
        assertEquals(0, count("user.userReg") + count("user.login"));
    }

    /** A stand-in account with the password "Secret1"; returns its name. */
    private String newAccount() {
        String name = "acct" + (1000000 + accounts++);
        server.addUser(name, "Secret1");
        return name;
    }

    /** With no stored account: ZsSDK.login(), then "log in with an account" in the register dialog. */
    private ZsLoginDialog openLoginDialog() throws Exception {
        // Moving the clock first keeps this login out of the window in which a repeated login is
        // ignored.
        advance(1000);
        ZsSDK.getInstance().login();
        click(showing(ZsRegisterDialog.class), "tv_login");
        return showing(ZsLoginDialog.class);
    }

    private void logIn(ZsLoginDialog dialog, String name, String password) throws Exception {
        type(dialog, "et_username", name);
        type(dialog, "et_password", password);
        click(dialog, "btn_login");
        // Returns once the loading dialog is gone, so callers can check toasts and dialogs right
        // after.
        settle();
    }

    /** Registers the random account the open register dialog offers; returns its name after code 3. */
    /** Registers two accounts, each logged out again, and returns their names, the older first. */
    private String[] registerTwoAccounts() throws Exception {
        ZsSDK.getInstance().login();
        String older = register();
        ZsSDK.getInstance().logout();
        advance(1000);
        ZsSDK.getInstance().login();
        // An account is stored now, so login opens the fast login dialog, and its tv_register
        // leads back to registering.
        click(showing(ZsFastLoginDialog.class), "tv_register");
        String newer = register();
        ZsSDK.getInstance().logout();
        return new String[] {older, newer};
    }

    private String register() throws Exception {
        ZsRegisterDialog dialog = showing(ZsRegisterDialog.class);
        // Waits for the offered name to load before reading it; after registering, the
        // save-password image dialog shows, and 3000 ms on the clock lead on to code 3.
        settle();
        String name = text(dialog, "et_username");
        click(dialog, "btn_register");
        settle();
        showing(ZsSavePwdImgDialog.class);
        advance(3000);
        waitForCode(3);
        return name;
    }

    private ListView openList(ZsFastLoginDialog dialog) {
        click(dialog, "iv_more");
        // The account list is the only child of the popup's FrameLayout.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) ((FrameLayout) popup.getContentView()).getChildAt(0);
    }

    /** Waits until no request is loading (the dialog every request shows is gone). */
    private static void settle() throws Exception {
        waitFor("reply", () -> shown(LoadingDialog.class) == null);
    }

    private static void click(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
        // idle runs the main-thread work the click queued, such as showing the next dialog.
        idle();
    }

    private static void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }

    private static String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    private static int id(String idName) {
        // Looks up a view id by its resource name in the app's own package.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Counts the recorded requests whose route matches exactly.
     */
    private int count(String route) {
        int n = 0;
        for (SdkStubServer.Req req : server.requests) {
            n += req.route.equals(route) ? 1 : 0;
        }
        return n;
    }

    private java.util.Map<String, String> last(String route) {
        // Walks from the end, so the params of the newest matching request are returned; with no
        // match the test fails.
        for (int i = server.requests.size() - 1; i >= 0; i--) {
            if (server.requests.get(i).route.equals(route)) {
                return server.requests.get(i).params;
            }
        }
        throw new AssertionError("no " + route);
    }
}
