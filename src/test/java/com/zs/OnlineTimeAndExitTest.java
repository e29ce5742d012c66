/*
 * Drives the launcher activity, the alarm service and the SDK dialogs under Robolectric against
 * the shared stub server. It checks online-time reports, curfews that end a session or stop a
 * login, the exit dialog and the customer-service page. Each test starts the app through the
 * helper and logs in or registers when it needs an account. It then makes the service report or
 * taps dialog buttons, and polls the main looper for result codes and dialogs. Curfews are fields
 * on the server object that every test shares, so the teardown puts them back before the next
 * test.
 */
package com.zs;

import static com.zs.SdkTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.webkit.WebView;
import android.widget.TextView;

import com.zs.partners.yzxsdk.sdk.alarm.AlarmService;
import com.zs.partners.yzxsdk.sdk.view.floatball.activity.ZsCustomerActivity;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsExitDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsFastLoginDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsRegisterDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsTimeOutBindIdDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsTimeOutDialog;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.model.ZsRoleParam;
import com.zs.stub.server.SdkStubServer;
import com.zs.view.ZsH5SdkActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Online time and anti-addiction, the exit dialog and the customer centre (yzxsdk plugin). */
@RunWith(RobolectricTestRunner.class)
public class OnlineTimeAndExitTest {

    /**
     * Kept so the teardown can log out and destroy the activity this test started; logOutAndClose
     * skips it while it is still null.
     */
    private ActivityController<ZsH5SdkActivity> app;
    /**
     * Only set by tests that run the alarm service; the teardown destroys it when present.
     */
    private ServiceController<AlarmService> service;

    @After
    public void closeApp() throws Exception {
        SdkStubServer server = server();
        // The server outlives each test, so its curfews and ID-check answer go back to what the
        // other tests expect before the activity is closed.
        server.curfew = null;
        server.userCurfews.clear();
        server.idCheck = "1";
        if (service != null) {
            service.destroy();
        }
        logOutAndClose(app);
    }

    @Test
    public void onlineReportCarriesTheRoleAndItsCurfewEndsTheSession() throws Exception {
        SdkStubServer server = server();
        app = startApp();
        FloatUserCentreTest.login();
        ZsRoleParam role = new ZsRoleParam();
        role.setServerId("s1");
        role.setServerName("一区");
        role.setRoleId("r9");
        role.setRoleName("剑客");
        role.setRoleLevel(12);
        ZsSDK.getInstance().enterGame(role);
        service = startedAlarmService();

        // Calls the report directly so the test need not wait for the service to send it.
        service.get().sendPlayInfo();
        // The report is matched by the user id the SDK holds after login, so reports of other
        // users on the shared server are skipped.
        Map<String, String> report = waitForReport(server, ZsSDK.getInstance().getUserInfo().getUserId());
        assertEquals("剑客", report.get("role_name"));
        assertEquals("12", report.get("role_lev"));
        assertEquals("s1", report.get("server_id"));
        // No curfew is set yet, so the answer to this report must not end the session.
        assertNull(shown(ZsTimeOutDialog.class));

        // Curfews are keyed by account name; the answer to the next report carries this one and
        // its message.
        server.userCurfews.put(FloatUserCentreTest.name, new SdkStubServer.Curfew(0, "今日游戏时间已用完"));
        service.get().sendPlayInfo();
        Dialog timeOut = waitShown(ZsTimeOutDialog.class);
        assertEquals("今日游戏时间已用完", ((TextView) view(timeOut, "tv_desc")).getText().toString());
        view(timeOut, "btn_exit").performClick();
        waitForCode(7);
        // The login stored the account, so after code 7 the SDK offers the stored-account dialog
        // rather than registration.
        assertNotNull("back to the stored accounts", shown(ZsFastLoginDialog.class));

        // Ending the session also stops the alarm service, which Robolectric records as the next
        // stopped service.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(AlarmService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void curfewForAnUnverifiedUserBindsTheIdThenLogsOut() throws Exception {
        SdkStubServer server = server();
        // With this ID-check answer, the time-out dialog's exit leads to the ID-binding dialog
        // instead of straight to code 7.
        server.idCheck = "2";
        app = startApp();
        FloatUserCentreTest.login();
        server.userCurfews.put(FloatUserCentreTest.name, new SdkStubServer.Curfew(0, "未实名用户游戏时间已到"));
        service = startedAlarmService();
        service.get().sendPlayInfo();
        view(waitShown(ZsTimeOutDialog.class), "btn_exit").performClick();
        idle();

        Dialog bind = shown(ZsTimeOutBindIdDialog.class);
        ((TextView) view(bind, "et_name")).setText("王五");
        ((TextView) view(bind, "et_code")).setText("110101198801011234");
        view(bind, "btn_confirm").performClick();
        // The bind request is answered on the server's own thread, so the dialog's closing is
        // polled rather than checked once.
        waitFor("bound", () -> !bind.isShowing());
        assertEquals("登记成功，请重新登录3秒后退出登录", ShadowToast.getTextOfLatestToast());
        assertEquals("110101198801011234", server.findUser(FloatUserCentreTest.name).idno);
        // Code 7 is held back after a successful binding; advancing the main looper 3000 ms lets
        // the delayed logout run, and only then does code 7 arrive.
        assertFalse(codes.contains(7));
        advance(3000);
        waitForCode(7);
        assertNotNull(shown(ZsFastLoginDialog.class));
    }

    @Test
    public void curfewInTheLoginAnswerStopsTheLogin() throws Exception {
        // This curfew is global, so it comes back in the answer to the login that registration
        // makes.
        server().curfew = new SdkStubServer.Curfew(0, "当前为防沉迷限制时段");
        app = startApp();
        FloatUserCentreTest.register();
        Dialog timeOut = waitShown(ZsTimeOutDialog.class);
        assertEquals("当前为防沉迷限制时段", ((TextView) view(timeOut, "tv_desc")).getText().toString());
        // The curfew stops the login before result code 3 is sent.
        assertFalse(codes.contains(3));

        view(timeOut, "btn_exit").performClick();
        waitForCode(7);
        // Registration stored no account, so after code 7 the register dialog opens again.
        assertNotNull("no account was stored: register again", shown(ZsRegisterDialog.class));
    }

    @Test
    public void stickyRestartWithoutAnIntentLeavesTheNextStartToPoll() throws Exception {
        app = startApp();
        // Drains every queued service start, including the one from the activity's resume, so the
        // final assertion sees only a start made after the restart.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the start onResume asked for
        }
        // As Android restarts the sticky service after the process died: no intent.
        service = Robolectric.buildService(AlarmService.class).create();
        // A null intent mirrors that restart; the startService that follows must still queue a
        // start.
        service.get().onStartCommand(null, 0, 1);
        AlarmService.startService(app.get());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void backOpensTheExitDialogWhoseExitLogsOutAndFinishes() throws Exception {
        app = startApp();
        FloatUserCentreTest.login();
        app.get().onBackPressed();
        idle();
        Dialog exit = shown(ZsExitDialog.class);
        view(exit, "tv_back").performClick();
        // The back button only dismisses the dialog and leaves the activity running.
        assertFalse(exit.isShowing());
        assertFalse(app.get().isFinishing());

        app.get().onBackPressed();
        idle();
        view(shown(ZsExitDialog.class), "tv_exit").performClick();
        waitForCode(7);
        assertTrue(app.get().isFinishing());
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void customerCentreShowsTheSignedServicePage() throws Exception {
        app = startApp();
        ZsSDK.getInstance().openCustomerServiceCenter();
        Intent started = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(ZsCustomerActivity.class.getName(), started.getComponent().getClassName());
        String url = started.getStringExtra("weburl");
        // The service URL must sit on the server's base with the kf query and carry a sign
        // parameter.
        assertTrue(url, url.startsWith(server().getBaseUrl() + "kf.html?ct=kf&") && url.contains("&sign="));

        // Building the activity from the same intent checks that it loads exactly the URL it was
        // handed.
        ZsCustomerActivity customer = Robolectric.buildActivity(ZsCustomerActivity.class, started).setup().get();
        int pageId = customer.getResources().getIdentifier("webView", "id", customer.getPackageName());
        WebView page = customer.findViewById(pageId);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    /** The service as Android runs it from the start the SDK asked for (the next started service). */
    private static ServiceController<AlarmService> startedAlarmService() {
        // Consumes the next queued start, so each call takes a different intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
    }

    /** Params of the first user.tipsOnline of that user the stand-in received, once it has. */
    private static Map<String, String> waitForReport(SdkStubServer server, String userId) throws Exception {
        // Polls the main looper every 20 ms, for up to ten seconds, until the server has logged a
        // matching report.
        waitFor("online report", () -> report(server, userId) != null);
        return report(server, userId);
    }

    /**
     * Scans requests in the order the server received them and returns the params of the first
     * user.tipsOnline for that user, or null when none has arrived.
     */
    private static Map<String, String> report(SdkStubServer server, String userId) {
        for (SdkStubServer.Req request : server.requests) {
            if (request.route.equals("user.tipsOnline") && userId.equals(request.params.get("user_id"))) {
                return request.params;
            }
        }
        return null;
    }
}
