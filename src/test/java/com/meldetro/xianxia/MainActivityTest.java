/*
 * Drives MainActivity under Robolectric the way Unity would. Each test checks the two logs it
 * leaves: UnityPlayer, with the answers sent back to the game, and ValroVanSdk, with the SDK
 * calls. The latest toast is checked as well.
 */
package com.meldetro.xianxia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Role JSON in the game's own key names. roleReportsMapTheRoleAndEchoTheJson checks how each
     * key is renamed for the SDK.
     */
    private static final String ROLE = "{\"type\":\"levelUp\",\"roleId\":\"1001\",\"roleName\":\"Lin\","
            + "\"roleLevel\":\"12\",\"serverId\":\"s1\",\"serverName\":\"Azure\",\"goldNum\":\"300\","
            + "\"roleSex\":\"1\",\"roleFight\":\"5200\",\"roleCreatTime\":\"1765800000\",\"vipLevel\":\"2\","
            + "\"unionName\":\"Cloud\",\"channelName\":\"web\",\"mount\":\"crane\",\"ext\":\"e\"}";
    /**
     * The amount "600" is an integer string, which aNonIntegerAmountThrowsBeforeAnyCharge alters.
     * isFixed "1" reaches the SDK log as true.
     */
    private static final String PAY = "{\"orderId\":\"A100\",\"goodName\":\"60 jade\",\"amount\":\"600\","
            + "\"roleName\":\"Lin\",\"roleLevel\":\"12\",\"serverId\":\"s1\",\"isFixed\":\"1\",\"extension\":\"x\"}";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The SDK keeps its user listener in a static field, which outlives a test.
        CallbackHandler.setOnUserListener(null);
        // setup() runs create, start, post-create and resume, so onCreate, onStart and onResume
        // are already logged when a test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** The messages that Unity got on the method. */
    private static List<String> unity(String method) {
        // Answers go to the game object SDK, which UnitySendMessage logs as "SDK.OnSDKLogin:
        // payload". This keeps only the payload part for one method.
        String prefix = "SDK." + method + ": ";
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg)
                .filter(m -> m.startsWith(prefix)).map(m -> m.substring(prefix.length()))
                .collect(Collectors.toList());
    }

    private static List<String> sdk() {
        return ShadowLog.getLogsForTag("ValroVanSdk").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void lifecycleReachesTheSdk() {
        controller.newIntent(new Intent("next"));
        activity.onActivityResult(1, 2, null);
        activity.onRequestPermissionsResult(3, new String[]{"p"}, new int[]{0});
        // restart() runs onRestart and then onStart but no onResume, which is why onStart appears
        // twice in the expected list.
        controller.pause().stop().restart().destroy();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onNewIntent Intent { act=next }",
                "onActivityResult 1 2 null", "onRequestPermissionsResult 3 [p] [0]", "onPause", "onStop",
                "onRestart", "onStart", "onDestroy"), sdk());
    }

    @Test
    public void initSdkAnswersUnityWithTheAppAndChannel() {
        activity.initSdk();
        // The payload is parsed rather than compared as text, so key order and spacing make no
        // difference.
        JsonObject init = new Gson().fromJson(unity("OnSDKInit").get(0), JsonObject.class);
        assertEquals("YOUR_APP_ID", init.get("appId").getAsString());
        assertEquals("YOUR_APP_SECRET", init.get("appKey").getAsString());
        assertEquals("Valrovan", init.get("channel").getAsString());
        assertEquals("0", init.get("channelId").getAsString());
        assertEquals("0", init.get("subChannelId").getAsString());
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginIsRoutedToUnityOnlyAfterInit() {
        // setUp cleared the user listener, and valroVanLogin returns without answering when none
        // is set. So this call must send nothing to Unity.
        activity.login();
        assertTrue(unity("OnSDKLogin").isEmpty());

        activity.initSdk();
        activity.login();
        JsonObject login = new Gson().fromJson(unity("OnSDKLogin").get(0), JsonObject.class);
        assertFalse(login.get("accountName").getAsString().isEmpty());
        assertFalse(login.get("uniqueUid").getAsString().isEmpty());
        assertFalse(login.get("token").getAsString().isEmpty());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoginAnswersAnEmptyPayload() {
        activity.initSdk();
        // Only the next login fails, with code 7 and the message denied. After that the failure
        // code is reset.
        ValroVanSdk.getInstance(activity).failNextLogin(7, "denied");
        activity.login();
        // A failed login still answers Unity, with an empty string as the whole payload.
        assertEquals(Arrays.asList(""), unity("OnSDKLogin"));
        assertEquals("登录失败，denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAndSwitchLoginAnswerOnSdkLogout() {
        activity.initSdk();
        activity.logout();
        activity.switchLogin();
        assertEquals(Arrays.asList("登出账号成功", "登出账号成功"), unity("OnSDKLogout"));
    }

    @Test
    public void exitLeavesTheDecisionToUnity() {
        activity.exit();
        assertEquals(Arrays.asList("用户请求退出"), unity("OnSDKExit"));
    }

    @Test
    public void roleReportsMapTheRoleAndEchoTheJson() {
        activity.updateRole(ROLE);
        activity.enterGame(ROLE);
        assertEquals(Arrays.asList(ROLE, ROLE), unity("OnSDKUpdateRoleInfo"));
        // findFirst takes the report from updateRole. Gson leaves null fields out, so any field
        // the activity left unset would make the equality check below fail.
        String report = sdk().stream().filter(m -> m.startsWith("setRoleData ")).findFirst().get();
        JsonObject bean = new Gson().fromJson(report.substring("setRoleData ".length()), JsonObject.class);
        // The renamings are roleId to roleid, roleLevel to level, goldNum to balance, unionName to
        // partyname, roleFight to sword, vipLevel to vip, channelName to channel and roleCreatTime
        // to roleCreateTime.
        JsonObject expected = new Gson().fromJson("{\"type\":\"levelUp\",\"roleid\":\"1001\","
                + "\"rolename\":\"Lin\",\"level\":\"12\",\"sex\":\"1\",\"server_id\":\"s1\","
                + "\"server_name\":\"Azure\",\"balance\":\"300\",\"partyname\":\"Cloud\",\"sword\":\"5200\","
                + "\"mount\":\"crane\",\"vip\":\"2\",\"channel\":\"web\",\"roleCreateTime\":\"1765800000\","
                + "\"ext\":\"e\"}", JsonObject.class);
        assertEquals(expected, bean);
    }

    @Test
    public void payAnswersTheUnchangedJsonWhetherPaidOrNot() {
        // valroVanCharge answers unpaid unless approveNextCharge was called first, so this first
        // payment fails.
        activity.pay(PAY);
        assertEquals("not paid: billing is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(sdk().contains("valroVanCharge orderId=A100 goodName=60 jade amount=600 serverId=s1 "
                + "roleName=Lin roleLevel=12 isFixed=true extension=x flag=null payCallbackUrl=null"));

        ValroVanSdk.getInstance(activity).approveNextCharge();
        activity.pay(PAY);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // Unity gets the request JSON unchanged for both the failed charge and the paid one.
        assertEquals(Arrays.asList(PAY, PAY), unity("OnSDKPay"));
    }

    @Test
    public void aNonIntegerAmountThrowsBeforeAnyCharge() {
        try {
            // "6.00" does not parse as an int, so pay throws before valroVanCharge is logged or
            // Unity gets an answer.
            activity.pay(PAY.replace("\"600\"", "\"6.00\""));
            fail();
        } catch (NumberFormatException expected) {
        }
        assertTrue(sdk().stream().noneMatch(m -> m.startsWith("valroVanCharge")));
        assertTrue(unity("OnSDKPay").isEmpty());
    }

    @Test
    public void sdkReportInvokesTheSdkMethod() {
        activity.sdkReport("levelUp", "{\"level\":3}");
        assertTrue(sdk().contains("valroVanInvokeMethod levelUp {\"level\":3}"));
    }
}
