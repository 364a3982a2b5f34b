// Stand-in for the 91 platform SDK, a sign-in and billing service that is not rebuilt here. It signs
// in a local account, logs the pages it would open, and its billing answers unpaid (-18003) unless a
// test's own call of setPayResult sets another code.
package com.nd.commplatform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nd.commplatform.entry.NdBuyInfo;

import java.util.UUID;

public class NdCommplatform {
    private static final String TAG = "NdCommplatform";
    private static final NdCommplatform instance = new NdCommplatform();

    private String loginUin;
    private String loginNickName;
    private String sessionId;
    private int payResult = -18003;
    private NdMiscCallbackListener.OnSessionInvalidListener sessionInvalidListener;
    private NdMiscCallbackListener.OnPlatformBackground platformBackground;

    public static NdCommplatform getInstance() {
        return instance;
    }

    public void ndLogin(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
        signIn(listener);
    }

    public void ndSwitchAccount(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
        signIn(listener);
    }

    public void ndEnterAccountManage(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
        signIn(listener);
    }

    private void signIn(NdMiscCallbackListener.OnLoginProcessListener listener) {
        loginUin = "10001";
        loginNickName = "local";
        sessionId = UUID.randomUUID().toString();
        listener.finishLoginProcess(0);
    }

    public void ndLogout(int mode, Context context) {
        loginUin = null;
        loginNickName = null;
        sessionId = null;
    }

    public boolean isLogined() {
        return sessionId != null;
    }

    public String getLoginUin() {
        return loginUin;
    }

    public String getLoginNickName() {
        return loginNickName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setOnSessionInvalidListener(NdMiscCallbackListener.OnSessionInvalidListener listener) {
        sessionInvalidListener = listener;
    }

    /** Stands for the service ending the session; only tests and the example call it. */
    public void invalidateSession() {
        ndLogout(0, null);
        if (sessionInvalidListener != null) {
            sessionInvalidListener.onSessionInvalid();
        }
    }

    /** Only a test's own call sets a pay result other than unpaid. */
    public void setPayResult(int code) {
        payResult = code;
    }

    public void ndUniPay(NdBuyInfo buyInfo, Context context, NdMiscCallbackListener.OnPayProcessListener listener) {
        Log.i(TAG, "ndUniPay " + buyInfo);
        listener.finishPayProcess(payResult);
    }

    public void ndUniPayAsyn(NdBuyInfo buyInfo, Context context, NdMiscCallbackListener.OnPayProcessListener listener) {
        Log.i(TAG, "ndUniPayAsyn " + buyInfo);
        listener.finishPayProcess(payResult);
    }

    /** The coin page is left after the calling task, so the then current listener hears it. */
    public void ndUniPayForCoin(String cooOrderSerial, int needPayCoins, String payDescription, Context context) {
        Log.i(TAG, "ndUniPayForCoin " + cooOrderSerial + " " + needPayCoins + " " + payDescription);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (platformBackground != null) {
                    platformBackground.onPlatformBackground();
                }
            }
        });
    }

    public void setOnPlatformBackground(NdMiscCallbackListener.OnPlatformBackground listener) {
        platformBackground = listener;
    }

    public void ndPause(NdPageCallbackListener.OnPauseCompleteListener listener) {
        listener.onComplete();
    }

    public void ndExit(NdPageCallbackListener.OnExitCompleteListener listener) {
        listener.onComplete();
    }

    public void ndEnterPlatform(int flag, Context context) {
        Log.i(TAG, "ndEnterPlatform " + flag);
    }

    public void ndEnterAppBBS(Context context, int flag) {
        Log.i(TAG, "ndEnterAppBBS " + flag);
    }

    public void ndUserFeedback(Context context) {
        Log.i(TAG, "ndUserFeedback");
    }

    public void ndSetScreenOrientation(int orientation) {
        Log.i(TAG, "ndSetScreenOrientation " + orientation);
    }

    public void ndSetDebugMode(int mode) {
        Log.i(TAG, "ndSetDebugMode " + mode);
    }
}
