/*
 * Drives the float ball and its user-centre dialog under Robolectric after a login through ZsSDK
 * against SdkStubServer. Each test starts the app and calls login(), which registers a random
 * account and keeps its name and password in static fields for later asserts. The ball is found
 * among the views in the activity's window manager, and tapping it opens ZsFloatRootDialog. Each
 * page is reached by clicking views looked up by resource name and is submitted with btn_confirm.
 * The test then waits until the user_center menu is visible again and checks the server's user
 * record, the SDK's user info and the latest toast. closeApp runs after every test and hands the
 * controller to the helper to log out and close.
 */
package com.zs;

import static com.zs.SdkTestHelper.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.partners.yzxsdk.sdk.view.floatball.ui.ZsFloatRootDialog;
import com.zs.sdk.ZsSDK;
import com.zs.stub.server.SdkStubServer;
import com.zs.view.ZsH5SdkActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The float ball and its user centre (yzxsdk plugin), after a login against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FloatUserCentreTest {

    /** Name and plain password of the account the last login() registered. */
    static String name;
    /**
     * Set only by register(); being static, it keeps the previous test's value until login() runs
     * again.
     */
    static String password;

    /**
     * Each test assigns this first, so that closeApp can log out and close the same activity.
     */
    private ActivityController<ZsH5SdkActivity> app;

    @After
    public void closeApp() {
        logOutAndClose(app);
    }

    @Test
    public void floatBallShowsDragsSnapsHalfHidesAndOpensTheUserCentre() throws Exception {
        app = startApp();
        login();
        Activity activity = app.get();
        ImageView ball = ball(activity);
        assertNotNull("ball shown after login", ball);
        // The params are read once and inspected after the gestures, so the later asserts rely on
        // the ball updating these params in place.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        // A drag from x=10 to three quarters of the width; on a 320-pixel-wide screen that ends at
        // x=240. Releasing it there is expected to park the ball at x = 320 - params.width.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 200);
        touch(ball, MotionEvent.ACTION_MOVE, screenWidth * 3 / 4, 260);
        touch(ball, MotionEvent.ACTION_UP, screenWidth * 3 / 4, 260);
        advance(300);
        assertEquals("snapped to the right edge", screenWidth - params.width, params.x);
        // After a further 2200 ms (2500 ms after release), the ball sits half off the edge and
        // half transparent. With a width of 100, translationX is 50 and alpha is 0.5.
        advance(2200);
        assertEquals("half hidden", params.width / 2f, ball.getTranslationX(), 0.01f);
        assertEquals(0.5f, ball.getAlpha(), 0.01f);

        // closeFloat takes the ball out of the window manager; showFloat must put back the very
        // same ImageView, not a new one.
        ZsSDK.getInstance().closeFloat();
        assertNull(ball(activity));
        ZsSDK.getInstance().showFloat();
        assertSame(ball, ball(activity));

        // A 1-pixel move between down and up must count as a tap, not a drag.
        touch(ball, MotionEvent.ACTION_DOWN, 20, 200);
        touch(ball, MotionEvent.ACTION_UP, 21, 201);
        advance(500);
        Dialog centre = shown(ZsFloatRootDialog.class);
        assertNotNull("tap opens the user centre", centre);
        // The centre shows the registered name in tv_username and the SDK's user id in
        // tv_extension.
        assertEquals(name, ((TextView) view(centre, "tv_username")).getText().toString());
        String uid = ZsSDK.getInstance().getUserInfo().getUserId();
        assertEquals(uid, ((TextView) view(centre, "tv_extension")).getText().toString());

        // The dialog is cancelled and the queue idled before the activity is torn down. After
        // destroy, the window manager must no longer hold the ball.
        centre.cancel();
        idle();
        app.pause().stop().destroy();
        assertNull("the ball goes with the activity", ball(activity));
    }

    @Test
    public void copyPutsTheUserNameOnTheClipboard() throws Exception {
        app = startApp();
        login();
        view(openUserCentre(), "tv_float_copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) app.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(name, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy action must also toast its success text.
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAccountLogsOut() throws Exception {
        app = startApp();
        login();
        String uid = ZsSDK.getInstance().getUserInfo().getUserId();
        Dialog centre = openUserCentre();
        view(centre, "switch_account_rl").performClick();
        // Code 7 is the logout result. It carries the uid of the user who was logged in, and it
        // must also close the centre and remove the ball.
        waitForCode(7);
        assertEquals(uid, lastResult(7).getString("uid"));
        assertFalse(centre.isShowing());
        assertNull("ball hidden", ball(app.get()));
    }

    @Test
    public void bindIdRecordsTheRealName() throws Exception {
        // The same server object is queried afterwards for the stored user record.
        SdkStubServer server = server();
        app = startApp();
        login();
        Dialog centre = openUserCentre();
        view(centre, "bind_id_rl").performClick();
        // Opening a page hides the menu; the menu reappearing later is the sign that the submit
        // succeeded.
        assertEquals(View.GONE, view(centre, "user_center").getVisibility());
        ((TextView) view(centre, "et_real_name")).setText("张三");
        ((TextView) view(centre, "et_id_card")).setText("110101199003071234");
        view(centre, "btn_confirm").performClick();
        waitFor("menu back", () -> view(centre, "user_center").getVisibility() == View.VISIBLE);
        // The ID number must land both in the server's record and in the SDK's cached user info.
        assertEquals("110101199003071234", server.findUser(name).idno);
        assertEquals("110101199003071234", ZsSDK.getInstance().getUserInfo().getIdNo());
        assertEquals("登记成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedIdNumberEndingInXIsShownMasked() throws Exception {
        app = startApp();
        login();
        // The stored name and ID are set straight on the SDK's user info, without the server. The
        // form then shows the first 5 characters, 10 stars and the last 3: "11010" + "**********"
        // + "23X", 18 characters in all.
        ZsSDK.getInstance().getUserInfo().setTrueName("张三");
        ZsSDK.getInstance().getUserInfo().setIdNo("11010119900307123X");
        Dialog centre = openUserCentre();
        view(centre, "bind_id_rl").performClick();
        assertEquals("11010**********23X", ((TextView) view(centre, "et_id_card")).getText().toString());
    }

    @Test
    public void bindPhoneThenChangeTheBoundPhone() throws Exception {
        SdkStubServer server = server();
        app = startApp();
        login();
        Dialog centre = openUserCentre();
        String phone = bindPhone(centre);
        assertEquals(phone, server.findUser(name).phone);
        assertEquals("绑定手机号成功", ShadowToast.getTextOfLatestToast());

        view(centre, "bind_phone_rl").performClick();
        // With a phone already bound, the page opens without a confirm button; change_moblie
        // starts the change flow.
        assertEquals(View.GONE, view(centre, "btn_confirm").getVisibility());
        view(centre, "change_moblie").performClick();
        String tips = ((TextView) view(centre, "iv_tips")).getText().toString();
        // The hint masks the current phone: its first 3 digits, four stars, then everything from
        // index 7. For example, "13800123456" shows as "138****3456".
        assertTrue(tips, tips.contains(phone.substring(0, 3) + "****" + phone.substring(7)));
        // The new number keeps the old length and swaps the first three digits for 139.
        String newPhone = "139" + phone.substring(3);
        enterSmsCode(centre, newPhone);
        view(centre, "btn_confirm").performClick();
        waitFor("menu back", () -> view(centre, "user_center").getVisibility() == View.VISIBLE);
        assertEquals(newPhone, server.findUser(name).phone);
        assertEquals(newPhone, ZsSDK.getInstance().getUserInfo().getPhone());
        assertEquals("更换手机号成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordWithTheOldOne() throws Exception {
        SdkStubServer server = server();
        app = startApp();
        login();
        Dialog centre = openUserCentre();
        view(centre, "modify_psw_rl").performClick();
        ((TextView) view(centre, "et_pwd_old")).setText(password);
        ((TextView) view(centre, "et_pwd_new")).setText("newpass1");
        view(centre, "btn_confirm").performClick();
        waitFor("menu back", () -> view(centre, "user_center").getVisibility() == View.VISIBLE);
        // The server keeps the MD5 of the new password as 32 lowercase hex digits, which md5()
        // reproduces.
        assertEquals(md5("newpass1"), server.findUser(name).passwordMd5);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordBySmsWithABoundPhone() throws Exception {
        SdkStubServer server = server();
        app = startApp();
        login();
        Dialog centre = openUserCentre();
        String phone = bindPhone(centre);
        view(centre, "modify_psw_rl").performClick();
        // With a bound phone, the change-password page offers the SMS row, so no old password is
        // needed.
        assertEquals(View.VISIBLE, view(centre, "rl_input_bing_phone").getVisibility());
        enterSmsCode(centre, phone);
        ((TextView) view(centre, "et_pwd_new")).setText("smspass1");
        view(centre, "btn_confirm").performClick();
        waitFor("menu back", () -> view(centre, "user_center").getVisibility() == View.VISIBLE);
        assertEquals(md5("smspass1"), server.findUser(name).passwordMd5);
    }

    @Test
    public void refusedChangesToastTheServerMessageAndKeepThePage() throws Exception {
        app = startApp();
        login();
        Dialog centre = openUserCentre();
        view(centre, "bind_id_rl").performClick();
        ((TextView) view(centre, "et_real_name")).setText("李四");
        ((TextView) view(centre, "et_id_card")).setText("110101201501011234");
        view(centre, "btn_confirm").performClick();
        // The exact server message must be toasted, and the menu staying hidden shows that the
        // form page is kept. The back button then returns to the menu before the next page is
        // tried.
        waitFor("refusal", () -> "根据国家规定，未成年人需在规定时间内进行游戏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(centre, "user_center").getVisibility());
        view(centre, "rl_zs_float_navigation_back").performClick();

        view(centre, "modify_psw_rl").performClick();
        ((TextView) view(centre, "et_pwd_old")).setText("wrongpass");
        ((TextView) view(centre, "et_pwd_new")).setText("newpass1");
        view(centre, "btn_confirm").performClick();
        // A wrong old password gets the same treatment: the message is toasted and the page is
        // kept.
        waitFor("refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(centre, "user_center").getVisibility());
    }

    /** Registers a fresh account through ZsSDK.login() and the register dialog, up to code 3. */
    static void login() throws Exception {
        register();
        // Code 3 is the login result the helper records.
        waitForCode(3);
        // 300 ms after code 3 the shell takes its splash away, on a timer thread.
        Activity activity = ZsSDK.getInstance().getActivity();
        // The view is looked up by name; if the name is unknown, getIdentifier returns 0,
        // findViewById returns null and the wait below fails on that null.
        int splashId = activity.getResources().getIdentifier("fragment_container", "id", activity.getPackageName());
        View splash = activity.findViewById(splashId);
        waitFor("splash removed", () -> splash.getVisibility() == View.GONE);
    }

    /** ZsSDK.login() opens the register dialog (no stored account); registers its random account. */
    static void register() throws Exception {
        // Results are cleared first, so a code 3 left from an earlier login cannot satisfy
        // waitForCode(3).
        clearResults();
        ZsSDK.getInstance().login();
        // No account is stored, so the register dialog is open and this fills it in.
        Account account = registerRandomAccount();
        name = account.name;
        password = account.password;
    }

    private Dialog openUserCentre() {
        // The half second gives the dialog time to appear; the result is whatever shown() finds
        // for ZsFloatRootDialog.
        ball(app.get()).performClick();
        advance(500);
        return shown(ZsFloatRootDialog.class);
    }

    /** The float ball in the activity's window manager, null when not shown. */
    private static ImageView ball(Activity activity) {
        // The shadow lists every view added to this window manager. The first ImageView among them
        // is taken as the ball, and null means no ball is shown.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof ImageView) {
                return (ImageView) view;
            }
        }
        return null;
    }

    /** Binds a fresh phone from the menu's bind-phone page; returns it once the menu is back. */
    private static String bindPhone(Dialog centre) throws Exception {
        // The phone is "13800" followed by the user id, so each fresh account gets its own number.
        // For example, user id 123456 gives "13800123456".
        String phone = "13800" + ZsSDK.getInstance().getUserInfo().getUserId();
        view(centre, "bind_phone_rl").performClick();
        enterSmsCode(centre, phone);
        view(centre, "btn_confirm").performClick();
        waitFor("menu back", () -> view(centre, "user_center").getVisibility() == View.VISIBLE);
        return phone;
    }

    /** Types the phone on the page shown, asks for a code and types the code the stand-in sent. */
    private static void enterSmsCode(Dialog centre, String phone) throws Exception {
        ((TextView) view(centre, "et_mobile")).setText(phone);
        // After the code request, the button shows a countdown ending in 秒. The wait treats that
        // as the request being accepted, and only then is the code read from the server.
        view(centre, "tv_get_code").performClick();
        TextView getCode = (TextView) view(centre, "tv_get_code");
        waitFor("sms code", () -> getCode.getText().toString().endsWith("秒"));
        ((TextView) view(centre, "et_code")).setText(server().lastSmsCode(phone));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // BigInteger(1, ...) reads the digest as positive, and %032x pads it to 32 hex digits, so
        // a digest starting with byte 0x0a keeps its leading "0a".
        return String.format("%032x", new java.math.BigInteger(1, digest));
    }
}
