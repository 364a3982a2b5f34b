/*
 * Runs a Unity player full screen in a plain Activity and connects game code to an account and
 * payment platform SDK reached through NdCommplatform. Lifecycle, focus, configuration and key
 * callbacks are all forwarded to the one UnityPlayer created in onCreate. Each platform action is
 * wrapped in a Runnable and queued on the main looper by RunInMainThread, so the public method
 * returns before the SDK call has run. Login, session and purchase outcomes arrive later in SDK
 * callbacks and go back to the Unity object AccountObject through SendMessage. The getters for
 * login state, uin, nickname and session call the SDK directly on the caller's thread.
 */
package com.solberen.magellan;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.NdPageCallbackListener;
import com.nd.commplatform.entry.NdBuyInfo;
import com.unity3d.player.UnityPlayer;

public class magellanActivity extends Activity {
    /**
     * Assigned once in onCreate and read by every override after that; nothing here replaces or
     * clears it, even after quit.
     */
    private UnityPlayer mUnityPlayer;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and the no-title feature are set before setContentView below, because Android
        // rejects requestWindowFeature once content has been added.
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mUnityPlayer = new UnityPlayer(this);
        // The player's settings decide fullscreen. When the key hide_status_bar is absent the
        // default true applies, so the status bar is hidden unless the setting is explicitly
        // false.
        if (this.mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The GLES mode is read from settings and falls back to 1 when gles_mode is missing. The
        // player is initialised before its view is fetched and installed as the whole content.
        this.mUnityPlayer.init(this.mUnityPlayer.getSettings().getInt("gles_mode", 1), false);
        View playerView = this.mUnityPlayer.getView();
        setContentView(playerView);
        // Focus goes to the player view so that it receives input once it is shown.
        playerView.requestFocus();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        // On the finishing path onPause has already called quit, so the player can receive quit
        // twice.
        this.mUnityPlayer.quit();
    }

    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
        this.mUnityPlayer.pause();
        // When the activity is finishing, the player is shut down at pause time rather than only
        // in onDestroy.
        if (isFinishing()) {
            this.mUnityPlayer.quit();
        }
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        this.mUnityPlayer.resume();
    }

    @Override // android.app.Activity
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.mUnityPlayer.configurationChanged(newConfig);
    }

    @Override // android.app.Activity
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Logs a fixed debug line on every focus change, whether focus is gained or lost.
        Log.d("Unity", "hello 4.4");
        this.mUnityPlayer.windowFocusChanged(hasFocus);
        // The immersive flags exist only from API 19 and are applied only when focus is gained.
        // Applying them on every regain restores the hidden bars whenever the window comes back
        // into focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            // immersive sticky fullscreen with hidden navigation
            this.mUnityPlayer.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override // android.app.Activity
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // The player's return value is reported as whether the event was handled.
        return this.mUnityPlayer.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override // android.app.Activity
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is never called, so Activity's default key handling, such as back finishing the
        // activity, does not run here.
        return this.mUnityPlayer.onKeyDown(keyCode, event);
    }

    @Override // android.app.Activity
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return this.mUnityPlayer.onKeyUp(keyCode, event);
    }

    /**
     * Queues registration of a session-invalid listener. Each time the platform reports an invalid
     * session, Unity receives kNdCPSessionInvalidNotification with an empty string value.
     */
    public void NDInitSDK(int appId, String appKey) {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().setOnSessionInvalidListener(new NdMiscCallbackListener.OnSessionInvalidListener() {
                    @Override // com.nd.commplatform.NdMiscCallbackListener.OnSessionInvalidListener
                    public void onSessionInvalid() {
                        magellanActivity.this.SendMessage("kNdCPSessionInvalidNotification", "");
                    }
                });
            }
        });
    }

    /**
     * Opens the platform login flow on the main thread. The outcome arrives later as a code in
     * finishLoginProcess.
     */
    public void NdLogin() {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().ndLogin(magellanActivity.this, new NdMiscCallbackListener.OnLoginProcessListener() {
                    @Override // com.nd.commplatform.NdMiscCallbackListener.OnLoginProcessListener
                    public void finishLoginProcess(int code) {
                        // Only -102, -12 and 0 get a log line (failure, user cancel and success).
                        // Any other code is passed over silently here, but every code is still
                        // forwarded below.
                        switch (code) {
                            case -102:
                                Log.e("91", "登陆失败");
                                break;
                            case -12:
                                Log.e("91", "用户取消登陆");
                                break;
                            case 0:
                                Log.e("91", "登陆成功");
                                break;
                        }
                        // The code is sent as decimal text, so a cancel arrives as "-12" and the
                        // Unity side must parse it back to a number.
                        magellanActivity.this.SendMessage("kNdCPLoginNotification", code + "");
                    }
                });
            }
        });
    }

    /**
     * debugMode is final so the queued Runnable can capture it, and it is passed to the SDK
     * unchanged.
     */
    public void U3dNdSetDebugMode(final int debugMode) {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().ndSetDebugMode(debugMode);
            }
        });
    }

    public void U3dNdPause() {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // The completion callback is empty, so nothing is reported to Unity when ndPause
                // completes.
                NdCommplatform.getInstance().ndPause(new NdPageCallbackListener.OnPauseCompleteListener(magellanActivity.this) {
                    @Override // com.nd.commplatform.NdPageCallbackListener.OnPauseCompleteListener
                    public void onComplete() {
                    }
                });
            }
        });
    }

    /**
     * Starts a coin payment and only then installs the background listener. That listener only
     * logs, so unlike U3dNdUniPay this method sends no purchase result to Unity.
     */
    public void U3dNdUniPayForCoin(final String cooOrderSerial, final int needPayCoins, final String payDescription) {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().ndUniPayForCoin(cooOrderSerial, needPayCoins, payDescription, magellanActivity.this);
                NdCommplatform.getInstance().setOnPlatformBackground(new NdMiscCallbackListener.OnPlatformBackground() {
                    @Override // com.nd.commplatform.NdMiscCallbackListener.OnPlatformBackground
                    public void onPlatformBackground() {
                        Log.e("91", "退出代币支付");
                    }
                });
            }
        });
    }

    public void U3dNdSetScreenOrientation(final int orient) {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().ndSetScreenOrientation(orient);
            }
        });
    }

    public void U3dNdLogout() {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().ndLogout(0, magellanActivity.this);
            }
        });
    }

    /**
     * Runs synchronously on the calling thread, unlike the queued actions. A call made right after
     * NdLogin therefore still sees the state from before that login completes.
     */
    public boolean U3dNdIsLogined() {
        return NdCommplatform.getInstance().isLogined();
    }

    public void U3dNdEnterPlatform() {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().ndEnterPlatform(0, magellanActivity.this);
            }
        });
    }

    public void U3dNdEnterAppBBS() {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().ndEnterAppBBS(magellanActivity.this, 0);
            }
        });
    }

    public void U3dNdUserFeedBack() {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().ndUserFeedback(magellanActivity.this);
            }
        });
    }

    /**
     * Like the nickname and session getters, this reads directly on the caller's thread, so the
     * value reflects whatever login the asynchronous flows have completed by then.
     */
    public String U3dNdGetUin() {
        return NdCommplatform.getInstance().getLoginUin();
    }

    public String U3dNdGetNickname() {
        return NdCommplatform.getInstance().getLoginNickName();
    }

    public String U3dNdGetSession() {
        return NdCommplatform.getInstance().getSessionId();
    }

    /**
     * Builds a fresh NdBuyInfo from the arguments on each call and starts a payment whose outcome
     * is both toasted and forwarded to Unity.
     */
    public void U3dNdUniPay(final String cooOrderSerial, final String productId, final String productName, final double productPrice, final double productOriginalPrice, final int productCount, final String payDescription) {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdBuyInfo buyInfo = new NdBuyInfo();
                buyInfo.setSerial(cooOrderSerial);
                buyInfo.setProductId(productId);
                buyInfo.setProductName(productName);
                buyInfo.setProductPrice(productPrice);
                buyInfo.setCount(productCount);
                buyInfo.setPayDescription(payDescription);
                NdCommplatform.getInstance().ndUniPay(buyInfo, magellanActivity.this, new NdMiscCallbackListener.OnPayProcessListener() {
                    @Override // com.nd.commplatform.NdMiscCallbackListener.OnPayProcessListener
                    public void finishPayProcess(int code) {
                        // Known codes get fixed toasts: 0 for success, -18003 for failure and
                        // -18004 for cancel. Any other code shows the failure text with the number
                        // appended, so -5 gives a toast ending in -5.
                        if (code == 0) {
                            Toast.makeText(magellanActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
                        } else if (code == -18003) {
                            Toast.makeText(magellanActivity.this, "购买失败", Toast.LENGTH_SHORT).show();
                        } else if (code == -18004) {
                            Toast.makeText(magellanActivity.this, "取消", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(magellanActivity.this, "购买失败" + code, Toast.LENGTH_SHORT).show();
                        }
                        // Every code is forwarded as decimal text under
                        // kNdCPBuyResultNotification, including the codes already toasted.
                        magellanActivity.this.SendMessage("kNdCPBuyResultNotification", code + "");
                    }
                });
            }
        });
    }

    /**
     * Builds NdBuyInfo the same way as U3dNdUniPay but sends it through ndUniPayAsyn, whose
     * callback can also report an order that has only been submitted.
     */
    public void U3dNdUniPayAsyn(final String cooOrderSerial, final String productId, final String productName, final double productPrice, final double productOriginalPrice, final int productCount, final String payDescription) {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdBuyInfo buyInfo = new NdBuyInfo();
                buyInfo.setSerial(cooOrderSerial);
                buyInfo.setProductId(productId);
                buyInfo.setProductName(productName);
                buyInfo.setProductPrice(productPrice);
                buyInfo.setCount(productCount);
                buyInfo.setPayDescription(payDescription);
                NdCommplatform.getInstance().ndUniPayAsyn(buyInfo, magellanActivity.this, new NdMiscCallbackListener.OnPayProcessListener() {
                    @Override // com.nd.commplatform.NdMiscCallbackListener.OnPayProcessListener
                    public void finishPayProcess(int code) {
                        if (code == 0) {
                            Toast.makeText(magellanActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
                        } else if (code == -18003) {
                            Toast.makeText(magellanActivity.this, "购买失败", Toast.LENGTH_SHORT).show();
                        } else if (code == -18004) {
                            Toast.makeText(magellanActivity.this, "取消购买", Toast.LENGTH_SHORT).show();
                        } else if (code == -6004) {
                            Toast.makeText(magellanActivity.this, "订单已提交，充值短信已发送", Toast.LENGTH_SHORT).show();
                        } else if (code == -4004) {
                            Toast.makeText(magellanActivity.this, "订单已提交", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(magellanActivity.this, "购买失败" + code, Toast.LENGTH_SHORT).show();
                        }
                        magellanActivity.this.SendMessage("kNdCPBuyResultNotification", code + "");
                    }
                });
            }
        });
    }

    /**
     * Switching account uses the same kNdCPLoginNotification name as NdLogin and the account
     * manager, so Unity cannot tell from the message which flow produced the code.
     */
    public void U3dNdSwitchAccount() {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().ndSwitchAccount(magellanActivity.this, new NdMiscCallbackListener.OnLoginProcessListener() {
                    @Override // com.nd.commplatform.NdMiscCallbackListener.OnLoginProcessListener
                    public void finishLoginProcess(int code) {
                        magellanActivity.this.SendMessage("kNdCPLoginNotification", code + "");
                    }
                });
            }
        });
    }

    public void U3dNdEnterAccountManager() {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().ndEnterAccountManage(magellanActivity.this, new NdMiscCallbackListener.OnLoginProcessListener() {
                    @Override // com.nd.commplatform.NdMiscCallbackListener.OnLoginProcessListener
                    public void finishLoginProcess(int code) {
                        magellanActivity.this.SendMessage("kNdCPLoginNotification", code + "");
                    }
                });
            }
        });
    }

    /**
     * Makes a new Handler on the main looper for each call. Posts from one thread run on the UI
     * thread in the order they were made, each after its caller has already returned.
     */
    protected void RunInMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Every notification targets the GameObject named AccountObject. name selects the method to
     * invoke on it, and value is that method's single string argument.
     */
    protected void SendMessage(String name, String value) {
        UnityPlayer.UnitySendMessage("AccountObject", name, value);
    }
}
