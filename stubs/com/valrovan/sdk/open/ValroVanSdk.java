// Stand-in for the ValroVan game SDK, a sign-in and billing service that can't be had here. It
// logs each call with what it got, signs in guests, and answers every charge unpaid: only a
// test's own call to approveNextCharge makes one succeed.
package com.valrovan.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import java.util.Arrays;
import java.util.UUID;

public class ValroVanSdk {
    private static final String TAG = "ValroVanSdk";
    private static ValroVanSdk sInstance;

    private Integer nextLoginFailureCode;
    private String nextLoginFailureMsg;
    private boolean nextChargeApproved;

    public static synchronized ValroVanSdk getInstance(Context context) {
        if (sInstance == null) sInstance = new ValroVanSdk();
        return sInstance;
    }

    /** For tests only: the next login fails with this code and message. */
    public void failNextLogin(int code, String msg) {
        nextLoginFailureCode = code;
        nextLoginFailureMsg = msg;
    }

    /** For tests only: the next charge succeeds. */
    public void approveNextCharge() {
        nextChargeApproved = true;
    }

    public void valroVanInit(Activity activity, AppInfo info, CallbackHandler.OnInitListener listener) {
        Log.i(TAG, "valroVanInit appId=" + info.getAppId());
        listener.onSuccess();
    }

    public void valroVanLogin(Activity activity) {
        CallbackHandler.OnUserListener listener = CallbackHandler.sUserListener;
        Log.i(TAG, "valroVanLogin listener=" + (listener != null));
        if (listener == null) return;
        if (nextLoginFailureCode != null) {
            int code = nextLoginFailureCode;
            nextLoginFailureCode = null;
            listener.onLoginFailure(code, nextLoginFailureMsg);
            return;
        }
        String uid = UUID.randomUUID().toString();
        listener.onLoginSuccess("guest-" + uid.substring(0, 8), uid, UUID.randomUUID().toString());
    }

    public void valroVanLogout(Activity activity) {
        Log.i(TAG, "valroVanLogout");
        if (CallbackHandler.sUserListener != null) CallbackHandler.sUserListener.onLogout();
    }

    public void valroVanExit(Activity activity, CallbackHandler.OnExitListener listener) {
        Log.i(TAG, "valroVanExit");
        listener.onGameExit();
    }

    public void setRoleData(Activity activity, GameRoleBean bean) {
        Log.i(TAG, "setRoleData " + new Gson().toJson(bean));
    }

    public void valroVanCharge(Activity activity, String orderId, String goodName, int amount,
                               String serverId, String roleName, String roleLevel, boolean isFixed,
                               String extension, String flag, String payCallbackUrl,
                               CallbackHandler.OnChargeListener listener) {
        Log.i(TAG, "valroVanCharge orderId=" + orderId + " goodName=" + goodName + " amount=" + amount
                + " serverId=" + serverId + " roleName=" + roleName + " roleLevel=" + roleLevel
                + " isFixed=" + isFixed + " extension=" + extension + " flag=" + flag
                + " payCallbackUrl=" + payCallbackUrl);
        if (nextChargeApproved) {
            nextChargeApproved = false;
            listener.onSuccess(new PayResult());
        } else {
            listener.onFailure(-1, "not paid: billing is not available");
        }
    }

    public void valroVanInvokeMethod(Activity activity, String method, String param) {
        Log.i(TAG, "valroVanInvokeMethod " + method + " " + param);
    }

    public void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
