// Stand-in for the ValroVan game SDK (a sign-in and billing service): the listener types that
// MainActivity implements, and the user listener that sign-in answers.
package com.valrovan.sdk.open;

import com.valrovan.sdk.vo.PayResult;

public class CallbackHandler {
    static OnUserListener sUserListener;

    public static void setOnUserListener(OnUserListener listener) {
        sUserListener = listener;
    }

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int code, String msg);
    }

    public interface OnUserListener {
        void onLoginSuccess(String accountName, String uniqueUid, String token);

        void onLoginFailure(int code, String msg);

        void onLogout();
    }

    public interface OnExitListener {
        void onGameExit();

        void onChannelExit();
    }

    public interface OnChargeListener {
        void onSuccess(PayResult payResult);

        void onFailure(int code, String msg);
    }
}
