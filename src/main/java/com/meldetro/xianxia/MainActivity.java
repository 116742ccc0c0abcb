/*
 * Bridges a Unity game and ValroVanSdk: Unity calls the public methods of this activity, each of
 * which forwards to the SDK object returned by ValroVanSdk.getInstance(this), and SDK callbacks
 * reply through UnityPlayer.UnitySendMessage to the Unity object "SDK". The user listener that
 * reports login and logout to Unity is registered only inside the initSdk success callback, so
 * initSdk has to succeed before login results reach Unity. Role and pay requests arrive as JSON
 * strings, which Gson parses into the inner parameter classes and keeps in fields until the next
 * call replaces them. Each lifecycle callback reaches the SDK after the superclass has handled it.
 */
package com.meldetro.xianxia;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity host activity that forwards calls to ValroVanSdk and reports results to the Unity object
 * "SDK" through UnitySendMessage, using the named callback method.
 */
public class MainActivity extends UnityPlayerActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Role parsed by the latest updateRole call; each call overwrites it.
     */
    private UnityRoleParams m_UnityRoleParams;
    /**
     * Pay request parsed by the latest pay call; each call overwrites it.
     */
    private UnityPayParams m_UnityPayParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the Unity player activity is set up before the SDK sees
        // the activity.
        ValroVanSdk.getInstance(this).onCreate(this);
    }

    public void initSdk() {
        // The same AppInfo object is read back in onSuccess, so the id and secret set here are
        // what Unity receives as appId and appKey.
        AppInfo info = new AppInfo();
        info.setAppId("YOUR_APP_ID");
        info.setAppSeceret("YOUR_APP_SECRET");
        ValroVanSdk.getInstance(this).valroVanInit(this, info, new CallbackHandler.OnInitListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "初始化成功");
                // Unity reads the keys appId, appKey, channel, channelId and subChannelId. The
                // channel is fixed to "Valrovan" and both ids are fixed to "0".
                String response = "{\n";
                response += "\"appId\":" + "\"" + info.getAppId() + "\"" + ",\n";
                response += "\"appKey\":" + "\"" + info.getAppSeceret() + "\"" + ",\n";
                response += "\"channel\":" + "\"Valrovan\",\n";
                response += "\"channelId\":" + "\"0\",\n";
                response += "\"subChannelId\":" + "\"0\"\n";
                response += "}";
                // Unity hears about init only on success; on failure, onFailure below only logs
                // and shows a toast.
                UnityPlayer.UnitySendMessage("SDK", "OnSDKInit", response);
                Toast.makeText(MainActivity.this, "初始化成功", Toast.LENGTH_SHORT).show();

                // Set inside the init success path, so a later successful init sets the listener
                // again.
                CallbackHandler.setOnUserListener(new CallbackHandler.OnUserListener() {
                    @Override
                    public void onLoginSuccess(String accountName, String uniqueUid,
                                               String token) {
                        Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        // Builds a JSON object with the keys accountName, uniqueUid and token, one
                        // per line, e.g. {"accountName":"a","uniqueUid":"1","token":"t"}.
                        String response = "{\n";
                        response += "\"accountName\":" + "\"" + accountName + "\"" + ",\n";
                        response += "\"uniqueUid\":" + "\"" + uniqueUid + "\"" + ",\n";
                        response += "\"token\":" + "\"" + token + "\"\n";
                        response += "}";
                        UnityPlayer.UnitySendMessage("SDK", "OnSDKLogin", response);
                    }

                    @Override
                    public void onLoginFailure(int code, String msg) {
                        Toast.makeText(MainActivity.this, "登录失败，" + msg, Toast.LENGTH_SHORT).show();
                        // Failure uses the same OnSDKLogin method with an empty string, so Unity
                        // tells failure from success by the empty payload; code and msg are not
                        // sent.
                        UnityPlayer.UnitySendMessage("SDK", "OnSDKLogin", "");
                    }

                    @Override
                    public void onLogout() {
                        Toast.makeText(MainActivity.this, "登出账号成功", Toast.LENGTH_SHORT).show();
                        UnityPlayer.UnitySendMessage("SDK", "OnSDKLogout", "登出账号成功");
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.i(TAG, "初始化失败， " + msg);
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void login() {
        // Returns at once; the login result arrives later through the user listener set in
        // initSdk.
        ValroVanSdk.getInstance(this).valroVanLogin(this);
    }

    public void logout() {
        ValroVanSdk.getInstance(this).valroVanLogout(this);
    }

    public void switchLogin() {
        // Only logs out; a new login must then be started through login after Unity receives
        // OnSDKLogout.
        ValroVanSdk.getInstance(this).valroVanLogout(this);
    }

    public void exit() {
        // The SDK picks one of two paths: onGameExit leaves the decision to Unity through
        // OnSDKExit, while onChannelExit closes the activity and ends the process.
        ValroVanSdk.getInstance(this).valroVanExit(this, new CallbackHandler.OnExitListener() {
            @Override
            public void onGameExit() {
                UnityPlayer.UnitySendMessage("SDK", "OnSDKExit", "用户请求退出");
            }

            @Override
            public void onChannelExit() {
                finish();
                // finish alone would only close the activity; System.exit(0) also stops the
                // process.
                System.exit(0);
            }
        });
    }

    public void updateRole(String roleParams) {
        Gson gson = new Gson();
        // Gson matches JSON keys to the same-named fields, and a key missing from the JSON leaves
        // its field null.
        m_UnityRoleParams = gson.fromJson(roleParams, UnityRoleParams.class);
        GameRoleBean gameRoleBean = new GameRoleBean();
        // Fields are copied one for one, with different names on the SDK side, e.g. goldNum to
        // balance, unionName to partyname, roleFight to sword.
        gameRoleBean.setType(m_UnityRoleParams.type);
        gameRoleBean.setRoleid(m_UnityRoleParams.roleId);

        gameRoleBean.setRolename(m_UnityRoleParams.roleName);
        gameRoleBean.setLevel(m_UnityRoleParams.roleLevel);
        gameRoleBean.setSex(m_UnityRoleParams.roleSex);
        gameRoleBean.setServer_id(m_UnityRoleParams.serverId);
        gameRoleBean.setServer_name(m_UnityRoleParams.serverName);
        gameRoleBean.setBalance(m_UnityRoleParams.goldNum);
        gameRoleBean.setPartyname(m_UnityRoleParams.unionName);

        gameRoleBean.setSword(m_UnityRoleParams.roleFight);
        gameRoleBean.setMount(m_UnityRoleParams.mount);
        gameRoleBean.setVip(m_UnityRoleParams.vipLevel);
        gameRoleBean.setChannel(m_UnityRoleParams.channelName);
        gameRoleBean.setRoleCreateTime(m_UnityRoleParams.roleCreatTime);
        gameRoleBean.setExt(m_UnityRoleParams.ext);

        ValroVanSdk.getInstance(this).setRoleData(this, gameRoleBean);
        // Unity gets back its own input string, not a result from the SDK.
        UnityPlayer.UnitySendMessage("SDK", "OnSDKUpdateRoleInfo", roleParams);
    }

    public void enterGame(String roleParams) {
        // Entering the game sends exactly the same role report as updateRole.
        updateRole(roleParams);
    }

    public void pay(final String payParams) {
        Gson gson = new Gson();
        m_UnityPayParams = gson.fromJson(payParams, UnityPayParams.class);
        // amount arrives as text; "600" becomes 600, while "6.00" or null throws
        // NumberFormatException before any charge starts.
        final int amount = Integer.parseInt(m_UnityPayParams.amount);
        // Only the exact string "1" gives true; "0", "true" or any other text gives false.
        boolean isFixed = m_UnityPayParams.isFixed.equals("1");

        ValroVanSdk.getInstance(this).valroVanCharge(this,
                m_UnityPayParams.orderId, m_UnityPayParams.goodName, amount,
                m_UnityPayParams.serverId, m_UnityPayParams.roleName, m_UnityPayParams.roleLevel,
                isFixed, m_UnityPayParams.extension, m_UnityPayParams.flag, m_UnityPayParams.payCallbackUrl,
                new CallbackHandler.OnChargeListener() {
                    @Override
                    public void onSuccess(PayResult payResult) {
                        Toast.makeText(MainActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
                        // The same original payParams string is sent on success and on failure;
                        // only the toast differs.
                        UnityPlayer.UnitySendMessage("SDK", "OnSDKPay", payParams);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                        UnityPlayer.UnitySendMessage("SDK", "OnSDKPay", payParams);
                    }
                });
    }

    public void sdkReport(String method, String param) {
        // Passes the method name and parameter string to the SDK's generic invoke entry; nothing
        // is sent back to Unity.
        ValroVanSdk.getInstance(this).valroVanInvokeMethod(this, method, param);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each lifecycle override calls super first and then the matching SDK hook, so the SDK
        // sees the activity's state changes in the same order.
        ValroVanSdk.getInstance(this).onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ValroVanSdk.getInstance(this).onDestroy(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ValroVanSdk.getInstance(this).onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ValroVanSdk.getInstance(this).onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ValroVanSdk.getInstance(this).onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ValroVanSdk.getInstance(this).onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ValroVanSdk.getInstance(this).onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ValroVanSdk.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ValroVanSdk.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Field names must match the JSON keys Unity sends, because Gson binds by name; every value
     * stays a String and goes to the GameRoleBean setters as is.
     */
    public class UnityRoleParams {
        public String type;
        public String roleId;
        public String roleName;//角色名
        public String roleLevel;
        public String serverId;
        public String serverName;

        public String goldNum;//游戏币
        public String roleSex;
        public String roleFight;//角色战力
        public String roleCreatTime;//角色创建时间
        public String vipLevel;

        public String unionName;

        public String channelName;
        public String mount;
        public String ext;
    }

    /**
     * roleId, sku and ctext are parsed but are not passed to valroVanCharge.
     */
    public class UnityPayParams {
        public String orderId;
        public String goodName;
        public String extension;
        /**
         * Kept as text and turned into an int in pay.
         */
        public String amount;
        public String roleId;
        public String roleName;
        public String roleLevel;
        public String serverId;
        /**
         * Compared with "1" in pay to set the fixed-amount flag.
         */
        public String isFixed;
        public String flag;
        public String sku;
        public String ctext;
        public String payCallbackUrl;
    }
}
