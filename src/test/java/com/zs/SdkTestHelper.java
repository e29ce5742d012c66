package com.zs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zs.sdk.framework.callback.CallbackManager;
import com.zs.sdk.framework.callback.ZsResultCallback;
import com.zs.sdk.framework.permission.PermissionFragment;
import com.zs.stub.server.SdkStubServer;
import com.zs.view.ZsH5SdkActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared test plumbing: one server stand-in per test JVM (the app reads its host once, when
 * HttpContract loads), the looper, and a recorder of the results the SDK sends to the game page.
 */
public final class SdkTestHelper {

    private static SdkStubServer server;

    /** Codes and data of every result the SDK sent, in order. */
    public static final List<Integer> codes = new ArrayList<>();
    public static final List<JSONObject> results = new ArrayList<>();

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

    public static View view(Dialog dialog, String idName) {
        int id = dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName());
        return id == 0 ? null : dialog.findViewById(id);
    }

    public static void clearResults() {
        codes.clear();
        results.clear();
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
