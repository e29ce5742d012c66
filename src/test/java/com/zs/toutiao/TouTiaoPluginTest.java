package com.zs.toutiao;

import static com.zs.SdkTestHelper.advance;
import static com.zs.SdkTestHelper.idle;
import static com.zs.SdkTestHelper.logInWithRandomAccount;
import static com.zs.SdkTestHelper.view;
import static com.zs.SdkTestHelper.waitFor;
import static com.zs.SdkTestHelper.waitForCode;
import static org.junit.Assert.assertEquals;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.zs.SdkTestHelper;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.pay.ZsPayDialog;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.model.ZsRoleParam;
import com.zs.stub.server.SdkStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

/** The TouTiao statistics plugin, as the config lists it, reporting to AppLog and user.log. */
@RunWith(RobolectricTestRunner.class)
public class TouTiaoPluginTest {

    /**
     * Set at the start of the test because event reads the logs through it.
     */
    private SdkStubServer server;

    @Test
    public void reportsReachGameReportHelperAndUserLog() throws Exception {
        server = SdkTestHelper.server();
        // This adSdkType comes back in the toutiao_pay entry, which also expects price 7.0 and a
        // purchase amount of 7 although the game asks for 10.
        server.adSdkType = "up_pay_70";
        SdkTestHelper.startApp();
        assertEquals("200001", AppLog.getInitConfig().getAppId());
        assertEquals("1", AppLog.getInitConfig().getChannel());
        advance(500);
        assertIds(event("toutiao_init"));

        logInWithRandomAccount();
        assertIds(event("toutiao_reg"));
        assertEquals(ZsSDK.getInstance().getUserInfo().getUserId(), assertIds(event("toutiao_login")).get("user_id"));

        ZsRoleParam role = new ZsRoleParam();
        role.setRoleId("r1");
        role.setRoleLevel(5);
        role.setServerId("s1");
        ZsSDK.getInstance().createRole(role);
        ZsSDK.getInstance().roleUpLevel(role);

        ZsPayParam pay = new ZsPayParam();
        pay.setProductId("p10");
        pay.setProductName("100 gems");
        pay.setProductDesc("gems");
        pay.setPrice(10);
        ZsSDK.getInstance().pay(pay);
        waitFor("the pay dialog", () -> ShadowDialog.getLatestDialog() instanceof ZsPayDialog);
        view(ShadowDialog.getLatestDialog(), "ll_pay").performClick();
        // Status 1 is put on the stub order before the back press, so any check of the order made
        // once the dialog closes sees it; a paid report is then expected.
        server.lastOrder().status = 1;
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        advance(1000);
        waitForCode(9);
        Map<String, String> paid = assertIds(event("toutiao_pay"));
        assertEquals("7.0", paid.get("price"));
        assertEquals("up_pay_70", paid.get("ad_sdk_type"));
        assertEquals("r1", paid.get("role_id"));
        assertEquals(Arrays.asList("register:官方sdk:true", "login:官方sdk:true", "create_gamerole:r1", "update_level:5",
                "purchase:gems:100 gems:p10:1::¥:true:7"), GameReportHelper.EVENTS);
    }

    private Map<String, String> event(String name) throws Exception {
        // Polls until some entry has this event name and returns the first one, so a repeated
        // event is checked only through its earliest copy.
        waitFor(name, () -> server.logs.stream().anyMatch(p -> name.equals(p.get("event"))));
        return server.logs.stream().filter(p -> name.equals(p.get("event"))).findFirst().get();
    }

    /** The ids AppLog gave the plugin travel with each of its events. */
    private static Map<String, String> assertIds(Map<String, String> event) {
        assertEquals(AppLog.getDid(), event.get("ext2"));
        assertEquals(AppLog.getSsid(), event.get("tt_ssid"));
        assertEquals(AppLog.getIid(), event.get("tt_iid"));
        return event;
    }
}
