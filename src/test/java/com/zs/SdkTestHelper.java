package com.zs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zs.partners.yzxsdk.sdk.ZS;
import com.zs.partners.yzxsdk.sdk.utils.common.LimitUseTime;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsFastLoginDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsForgetPwdDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsLoginDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsLoginTipDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsMobileLoginDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsRegisterDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsSavePwdImgDialog;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.callback.CallbackManager;
import com.zs.sdk.framework.callback.ZsResultCallback;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.permission.PermissionFragment;
import com.zs.sdk.framework.proxy.statistics.StatisticsImpl;
import com.zs.sdk.simple.sdk.ZSS;
import com.zs.stub.server.SdkStubServer;
import com.zs.view.ZsH5SdkActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared test plumbing: one server stand-in per test JVM (the app reads its host once, when
 * HttpContract loads), the looper, a recorder of the results the SDK sends to the game page, the
 * dialogs shown, a login through the register dialog, and the SDK statics put back between tests.
 */
public final class SdkTestHelper {

    private static SdkStubServer server;
    /** When the last ZsSDK.pay went out (System.currentTimeMillis). */
    private static long lastPay;

    /** Codes and data of every result the SDK sent, in order. */
    public static final List<Integer> codes = new ArrayList<>();
    public static final List<JSONObject> results = new ArrayList<>();
    public static final AtomicInteger fixedReplies = new AtomicInteger();

    private SdkTestHelper() {
    }

    public static synchronized SdkStubServer server() throws Exception {
        if (server == null) {
            server = new SdkStubServer(configKey(), 0);
            server.start();
            System.setProperty("zs.sdk.host", server.getBaseUrl());
        }
        return server;
    }

    /**
     * A loopback server that answers every request, one at a time and each after delayMillis, with
     * the same body: for replies the stand-in never gives. Tests point an HttpContract URL at its
     * base and stop it afterwards. fixedReplies counts the answers.
     */
    public static HttpServer replying(final String body, final long delayMillis) throws Exception {
        HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", exchange -> {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            fixedReplies.incrementAndGet();
        });
        fixed.start();
        return fixed;
    }

    public static String baseUrl(HttpServer fixed) {
        return "http://127.0.0.1:" + fixed.getAddress().getPort() + "/";
    }

    public static String configKey() throws Exception {
        return config().getString("KEY");
    }

    public static JSONObject config() throws Exception {
        byte[] bytes = Files.readAllBytes(new File("src/main/assets/zs_sdk_config.json").toPath());
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the stand-in answers on its own threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Lets delayed main-looper work (postDelayed) run, as time passes on a device. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Wraps the result callback the activity registered, so the results still reach the page. */
    public static void recordResults() {
        final ZsResultCallback relay = CallbackManager.mZsResultCallback;
        if (relay == null || relay instanceof Recorder) {
            return;
        }
        CallbackManager.mZsResultCallback = new Recorder(relay);
    }

    public static void waitForCode(final int code) throws Exception {
        waitFor("result code " + code, () -> codes.contains(code));
        if (code == 3) {
            // The shell takes its splash down on a timer 300 ms after a login; let it finish here
            // rather than in a later test.
            waitFor("the splash to go", () -> ZsH5SdkActivity.getInstance() == null
                    || ZsH5SdkActivity.getInstance().getFragmentManager().findFragmentByTag("fragment") == null);
        }
    }

    public static JSONObject lastResult(int code) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (codes.get(i) == code) {
                return results.get(i);
            }
        }
        return null;
    }

    /** Starts the launcher activity as Android does and answers the consent and permission steps. */
    public static ActivityController<ZsH5SdkActivity> startApp() throws Exception {
        server();
        forgetSdkStateOfEarlierTests();
        ActivityController<ZsH5SdkActivity> controller = Robolectric.buildActivity(ZsH5SdkActivity.class).setup();
        recordResults();
        idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing() && view(consent, "confirm") != null) {
            view(consent, "confirm").performClick();
            idle();
            grantRequestedPermissions(controller.get());
        }
        waitForCode(1);
        return controller;
    }

    /** Answers the runtime permission request as the system would: every permission granted. */
    public static void grantRequestedPermissions(ZsH5SdkActivity activity) {
        PermissionFragment fragment = (PermissionFragment) activity.getFragmentManager().findFragmentByTag("PermissionFragment");
        if (fragment == null) {
            return;
        }
        // A fragment's request reaches the system as an activity start carrying the names.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] permissions = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] grants = new int[permissions.length];
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        fragment.onRequestPermissionsResult(request.requestCode & 0xffff, permissions, grants);
        idle();
    }

    /** The game page's web view, as the activity holds it in full_web_webview (null before code 1). */
    public static WebView gameWebView(Activity activity) {
        int id = activity.getResources().getIdentifier("full_web_webview", "id", activity.getPackageName());
        ViewGroup holder = activity.findViewById(id);
        return holder == null || holder.getChildCount() == 0 ? null : (WebView) holder.getChildAt(0);
    }

    /** Hands the view a touch event at (x, y), as a finger on the screen would, and runs the looper. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    public static View view(Dialog dialog, String idName) {
        int id = dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName());
        return id == 0 ? null : dialog.findViewById(id);
    }

    public static void clearResults() {
        codes.clear();
        results.clear();
    }

    /** The newest dialog of that type that is showing, null when none. */
    public static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /** The newest dialog of that type that is showing once the looper has run; fails when none. */
    public static <T extends Dialog> T showing(Class<T> type) {
        idle();
        T dialog = shown(type);
        assertNotNull(type.getSimpleName() + " not showing", dialog);
        return dialog;
    }

    /** Runs the looper until a dialog of that type is showing; returns the newest. */
    public static <T extends Dialog> T waitShown(final Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), () -> shown(type) != null);
        return shown(type);
    }

    /** Name and plain password of an account registered through the register dialog. */
    public static final class Account {
        public final String name;
        public final String password;

        Account(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    /**
     * As a new player does: ZsSDK.login() (no account is stored, so the register dialog opens),
     * then registers the random account it offers, up to code 3.
     */
    public static Account logInWithRandomAccount() throws Exception {
        ZsSDK.getInstance().login();
        Account account = registerRandomAccount();
        waitForCode(3);
        return account;
    }

    /**
     * In the register dialog that ZsSDK.login() or the page's login opened: registers the random
     * account it offers, then enters the game from ZsSavePwdImgDialog. Code 3 follows.
     */
    public static Account registerRandomAccount() throws Exception {
        ZsRegisterDialog register = waitShown(ZsRegisterDialog.class);
        TextView username = (TextView) view(register, "et_username");
        waitFor("random account", () -> username.getText().length() > 0);
        Account account = new Account(username.getText().toString(),
                ((TextView) view(register, "et_password")).getText().toString());
        view(register, "btn_register").performClick();
        view(waitShown(ZsSavePwdImgDialog.class), "btn_enter_game").performClick();
        idle();
        return account;
    }

    /** ZsSDK.pay, 2 s after the last one at the earliest: ZsSdkImpl drops a pay sooner than that. */
    public static void pay(ZsPayParam param) throws InterruptedException {
        Thread.sleep(Math.max(0, lastPay + 2100 - System.currentTimeMillis()));
        lastPay = System.currentTimeMillis();
        ZsSDK.getInstance().pay(param);
    }

    /**
     * Puts back the SDK statics a new process starts with. The login dialogs are singletons built
     * on an earlier test's activity, whose windows Robolectric has since reset; LimitUseTime keeps
     * the last login tap's time while each test's clock starts again; each test's Application
     * loads the statistics plugin again into the one list, so all but this test's copy go; and no
     * one is logged in to either plugin yet.
     */
    public static void forgetSdkStateOfEarlierTests() throws Exception {
        ZS.SDK_LOGIN_FLAG = ZS.SDK_LOGOUT_FLAG = ZSS.SDK_LOGIN_FLAG = ZSS.SDK_LOGOUT_FLAG = false;
        for (Class<?> dialog : new Class<?>[] {ZsRegisterDialog.class, ZsLoginDialog.class, ZsFastLoginDialog.class,
                ZsMobileLoginDialog.class, ZsForgetPwdDialog.class, ZsLoginTipDialog.class}) {
            setStatic(dialog, "sInstance", null);
        }
        setStatic(LimitUseTime.class, "lastClickTime", -1L);
        Field plugins = StatisticsImpl.class.getDeclaredField("pluginList");
        plugins.setAccessible(true);
        List<?> loaded = (List<?>) plugins.get(StatisticsImpl.getInstance());
        loaded.subList(0, Math.max(0, loaded.size() - 1)).clear();
    }

    /**
     * As the exit dialog does: logs out, which takes the float ball down (its shown state is
     * static) and lets it take taps again, then closes the activity.
     */
    public static void logOutAndClose(ActivityController<?> app) {
        if (app != null && !app.get().isDestroyed()) {
            ZsSDK.getInstance().logout();
            idle();
            app.pause().stop().destroy();
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static final class Recorder implements ZsResultCallback {
        private final ZsResultCallback relay;

        Recorder(ZsResultCallback relay) {
            this.relay = relay;
        }

        @Override
        public void onResult(int code, JSONObject data) {
            codes.add(code);
            results.add(data);
            relay.onResult(code, data);
        }
    }
}
