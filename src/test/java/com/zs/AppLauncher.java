/*
 * Starts the stub SDK server and the launcher activity under Robolectric, then prints to stdout
 * whatever is new on each pass until a deadline. Each pass reports the SDK results the helper
 * recorded, the requests the server received, a newly shown dialog with its visible texts, a new
 * toast and a new URL loaded in the game web view. Index counters into the helper's codes and
 * results lists and the server's requests list carry over between passes, so each entry is printed
 * once. The last dialog, toast and URL are remembered so that only changes are printed.
 */
package com.zs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zs.stub.server.SdkStubServer;
import com.zs.view.ZsH5SdkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the SDK server stand-in on loopback and the launcher activity under Robolectric.
 * Not a test (outside surefire's default includes): run it with
 * mvn test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dzs.run.seconds=20]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        SdkStubServer server = SdkTestHelper.server();
        System.out.println("[start] SDK server stand-in at " + server.getBaseUrl());
        // The run time comes from the zs.run.seconds system property, 20 when it is unset; for
        // example, -Dzs.run.seconds=5 gives a deadline 5000 ms after this point.
        long seconds = Long.getLong("zs.run.seconds", 20);
        ZsH5SdkActivity activity = SdkTestHelper.startApp().get();
        System.out.println("[screen] consent dialog (zs_dialog_permission) confirmed, permissions granted");
        long deadline = System.currentTimeMillis() + seconds * 1000;
        int shownResults = 0;
        int shownRequests = 0;
        Dialog lastDialog = null;
        String lastToast = null;
        String lastUrl = null;
        while (System.currentTimeMillis() < deadline) {
            // Each pass moves the helper's clock by 100 ms and, at the end of the pass, also
            // sleeps 100 ms of real time, so work scheduled on either clock gets a chance to show
            // up.
            SdkTestHelper.advance(100);
            // codes and results are read at the same index, so results must have at least as many
            // entries as codes whenever codes grows.
            for (; shownResults < SdkTestHelper.codes.size(); shownResults++) {
                System.out.println("[result] code " + SdkTestHelper.codes.get(shownResults) + " " + SdkTestHelper.results.get(shownResults));
            }
            for (; shownRequests < server.requests.size(); shownRequests++) {
                System.out.println("[server] " + server.requests.get(shownRequests));
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // An identity check spots a new dialog; a dialog that is already dismissed when first
            // seen is never printed.
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                lastDialog = dialog;
                System.out.println("[screen] dialog " + dialog.getClass().getName() + ": " + texts(dialog.getWindow().getDecorView()));
            }
            String toast = ShadowToast.getTextOfLatestToast();
            // Toasts are compared by text, so a second toast with the same text as the last one is
            // not printed.
            if (toast != null && !toast.equals(lastToast)) {
                lastToast = toast;
                System.out.println("[screen] toast " + toast);
            }
            WebView webView = SdkTestHelper.gameWebView(activity);
            // No URL is read while the helper finds no web view, which keeps shadowOf away from a
            // null.
            String url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
            if (url != null && !url.equals(lastUrl)) {
                lastUrl = url;
                System.out.println("[screen] web view loads " + url);
            }
            Thread.sleep(100);
        }
        System.out.println("[start] stopped after " + seconds + " s");
        server.stop();
    }

    /**
     * Depth-first walk that brackets the text of each visible, non-empty TextView and turns
     * newlines into spaces. A title "Hi" and a button "OK" give "[Hi][OK]". Only the TextView's
     * own visibility is checked, so text under a hidden parent is still printed.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                out.append('[').append(text.toString().replace('\n', ' ')).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
