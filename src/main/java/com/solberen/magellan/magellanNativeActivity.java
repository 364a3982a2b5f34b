/*
 * Hosts a full-screen Unity player from a NativeActivity, forwards lifecycle, focus and
 * configuration callbacks to it, and connects game code to the account and payment platform SDK.
 * It also shows the platform's NdToolBar from onCreate until onDestroy. Keys are routed in
 * dispatchKeyEvent instead of per-key overrides. NdQuit ends the whole process once the platform's
 * exit flow completes. As in magellanActivity, platform actions are queued on the main looper and
 * report to AccountObject through SendMessage, while the getters run on the calling thread.
 */
package com.solberen.magellan;

import android.annotation.TargetApi;
import android.app.NativeActivity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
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
import com.nd.commplatform.gc.widget.NdToolBar;
import com.unity3d.player.UnityPlayer;

public class magellanNativeActivity extends NativeActivity {
    /**
     * Protected, so subclasses can reach the player. It is assigned once in onCreate and never
     * replaced.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * Created and shown in onCreate, then recycled and set to null in onDestroy.
     */
    protected NdToolBar toolBar;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because NativeActivity's onCreate already sets its own
        // content view, and requesting a window feature after content exists is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // super.onCreate registered NativeActivity as the window's surface owner. Passing null
        // removes that, so the native side does not claim the surface and the Unity view set below
        // renders instead.
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        // Sets a 16-bit window format with no alpha channel.
        getWindow().setFormat(PixelFormat.RGB_565);
        this.mUnityPlayer = new UnityPlayer(this);
        if (this.mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The GLES mode defaults to 1 when gles_mode is absent from the player settings. The
        // player is initialised before its view is fetched and made the content.
        this.mUnityPlayer.init(this.mUnityPlayer.getSettings().getInt("gles_mode", 1), false);
        View playerView = this.mUnityPlayer.getView();
        setContentView(playerView);
        playerView.requestFocus();
        // The toolbar is created only after the player view is installed and is shown at once. The
        // argument 5 is passed as given.
        this.toolBar = NdToolBar.create(this, 5);
        this.toolBar.show();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        // The null check lets a repeated cleanup skip the recycle. The toolbar is released before
        // the player quits.
        if (this.toolBar != null) {
            this.toolBar.recycle();
            this.toolBar = null;
        }
        // If the activity finished through onPause, quit has already run there once.
        this.mUnityPlayer.quit();
    }

    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
        this.mUnityPlayer.pause();
        // A finishing activity shuts the player down at pause time instead of waiting for
        // onDestroy.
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
        // Logs a fixed debug line on each focus change.
        Log.d("Unity", "hello 4.4");
        this.mUnityPlayer.windowFocusChanged(hasFocus);
        // The immersive flags are applied only on API 19 and later and only on gaining focus, so
        // every return of focus reapplies them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            // immersive sticky fullscreen with hidden navigation
            this.mUnityPlayer.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override // android.app.Activity
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event is logged with its code at warning level. Only ACTION_MULTIPLE goes to
        // the player here. Other actions take NativeActivity's normal dispatch and its result is
        // returned, because this class has no onKeyDown or onKeyUp override forwarding them.
        Log.w("Magellan", "key code is " + event.getKeyCode());
        // ACTION_MULTIPLE events go straight to the Unity player
        return event.getAction() == KeyEvent.ACTION_MULTIPLE ? this.mUnityPlayer.onKeyMultiple(event.getKeyCode(), event.getRepeatCount(), event) : super.dispatchKeyEvent(event);
    }

    /**
     * Queues ndExit. Only when the platform's exit flow calls onComplete does the activity finish
     * and the process end.
     */
    public void NdQuit() {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().ndExit(new NdPageCallbackListener.OnExitCompleteListener(magellanNativeActivity.this) {
                    @Override // com.nd.commplatform.NdPageCallbackListener.OnExitCompleteListener
                    public void onComplete() {
                        Toast.makeText(magellanNativeActivity.this, "退出海神之路", Toast.LENGTH_LONG).show();
                        // killProcess on the app's own pid ends the process right after finish is
                        // requested, without waiting for the remaining lifecycle callbacks.
                        magellanNativeActivity.this.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
            }
        });
    }

    /**
     * Only registers the session-invalid listener. Each invalid session sends
     * kNdCPSessionInvalidNotification to Unity with an empty value.
     */
    public void NDInitSDK(int appId, String appKey) {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().setOnSessionInvalidListener(new NdMiscCallbackListener.OnSessionInvalidListener() {
                    @Override // com.nd.commplatform.NdMiscCallbackListener.OnSessionInvalidListener
                    public void onSessionInvalid() {
                        magellanNativeActivity.this.SendMessage("kNdCPSessionInvalidNotification", "");
                    }
                });
            }
        });
    }

    public void NdLogin() {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().ndLogin(magellanNativeActivity.this, new NdMiscCallbackListener.OnLoginProcessListener() {
                    @Override // com.nd.commplatform.NdMiscCallbackListener.OnLoginProcessListener
                    public void finishLoginProcess(int code) {
                        // Logs a line only for -102 (failure), -12 (user cancel) and 0 (success).
                        // Every other code is skipped here but is still forwarded.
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
                        // Forwarded as decimal text, so success arrives in Unity as "0".
                        magellanNativeActivity.this.SendMessage("kNdCPLoginNotification", code + "");
                    }
                });
            }
        });
    }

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
                // The empty completion callback means Unity hears nothing when the pause
                // completes.
                NdCommplatform.getInstance().ndPause(new NdPageCallbackListener.OnPauseCompleteListener(magellanNativeActivity.this) {
                    @Override // com.nd.commplatform.NdPageCallbackListener.OnPauseCompleteListener
                    public void onComplete() {
                    }
                });
            }
        });
    }

    public void U3dNdUniPayForCoin(final String cooOrderSerial, final int needPayCoins, final String payDescription) {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // The payment is started first and the background listener set afterwards. That
                // listener only logs, so Unity gets no result from this method.
                NdCommplatform.getInstance().ndUniPayForCoin(cooOrderSerial, needPayCoins, payDescription, magellanNativeActivity.this);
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
                NdCommplatform.getInstance().ndLogout(0, magellanNativeActivity.this);
            }
        });
    }

    /**
     * Synchronous on the caller's thread. It reflects only logins whose queued flows have already
     * completed.
     */
    public boolean U3dNdIsLogined() {
        return NdCommplatform.getInstance().isLogined();
    }

    public void U3dNdEnterPlatform() {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().ndEnterPlatform(0, magellanNativeActivity.this);
            }
        });
    }

    public void U3dNdEnterAppBBS() {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().ndEnterAppBBS(magellanNativeActivity.this, 0);
            }
        });
    }

    public void U3dNdUserFeedBack() {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().ndUserFeedback(magellanNativeActivity.this);
            }
        });
    }

    /**
     * Reads the uin directly without queuing, like the nickname and session getters below.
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
     * Each call builds a new NdBuyInfo, so concurrent purchases do not share order data.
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
                NdCommplatform.getInstance().ndUniPay(buyInfo, magellanNativeActivity.this, new NdMiscCallbackListener.OnPayProcessListener() {
                    @Override // com.nd.commplatform.NdMiscCallbackListener.OnPayProcessListener
                    public void finishPayProcess(int code) {
                        // 0, -18003 and -18004 get fixed toasts. Any other code, for example -1,
                        // gets the failure text followed by that number.
                        if (code == 0) {
                            Toast.makeText(magellanNativeActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
                        } else if (code == -18003) {
                            Toast.makeText(magellanNativeActivity.this, "购买失败", Toast.LENGTH_SHORT).show();
                        } else if (code == -18004) {
                            Toast.makeText(magellanNativeActivity.this, "取消", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(magellanNativeActivity.this, "购买失败" + code, Toast.LENGTH_SHORT).show();
                        }
                        // The raw code reaches Unity for every outcome, so Unity's handling does
                        // not depend on which toast was shown.
                        magellanNativeActivity.this.SendMessage("kNdCPBuyResultNotification", code + "");
                    }
                });
            }
        });
    }

    /**
     * Uses the same order fields as U3dNdUniPay but calls ndUniPayAsyn, whose callback adds two
     * submitted-order codes.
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
                NdCommplatform.getInstance().ndUniPayAsyn(buyInfo, magellanNativeActivity.this, new NdMiscCallbackListener.OnPayProcessListener() {
                    @Override // com.nd.commplatform.NdMiscCallbackListener.OnPayProcessListener
                    public void finishPayProcess(int code) {
                        if (code == 0) {
                            Toast.makeText(magellanNativeActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
                        } else if (code == -18003) {
                            Toast.makeText(magellanNativeActivity.this, "购买失败", Toast.LENGTH_SHORT).show();
                        } else if (code == -18004) {
                            Toast.makeText(magellanNativeActivity.this, "取消购买", Toast.LENGTH_SHORT).show();
                        } else if (code == -6004) {
                            Toast.makeText(magellanNativeActivity.this, "订单已提交，充值短信已发送", Toast.LENGTH_SHORT).show();
                        } else if (code == -4004) {
                            Toast.makeText(magellanNativeActivity.this, "订单已提交", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(magellanNativeActivity.this, "购买失败" + code, Toast.LENGTH_SHORT).show();
                        }
                        magellanNativeActivity.this.SendMessage("kNdCPBuyResultNotification", code + "");
                    }
                });
            }
        });
    }

    /**
     * Switching account replies under kNdCPLoginNotification, the same name that login and account
     * management use.
     */
    public void U3dNdSwitchAccount() {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().ndSwitchAccount(magellanNativeActivity.this, new NdMiscCallbackListener.OnLoginProcessListener() {
                    @Override // com.nd.commplatform.NdMiscCallbackListener.OnLoginProcessListener
                    public void finishLoginProcess(int code) {
                        magellanNativeActivity.this.SendMessage("kNdCPLoginNotification", code + "");
                    }
                });
            }
        });
    }

    public void U3dNdEnterAccountManager() {
        RunInMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NdCommplatform.getInstance().ndEnterAccountManage(magellanNativeActivity.this, new NdMiscCallbackListener.OnLoginProcessListener() {
                    @Override // com.nd.commplatform.NdMiscCallbackListener.OnLoginProcessListener
                    public void finishLoginProcess(int code) {
                        magellanNativeActivity.this.SendMessage("kNdCPLoginNotification", code + "");
                    }
                });
            }
        });
    }

    /**
     * A fresh main-looper Handler is made for each call. Posts from one thread keep their order,
     * and each runs after its caller has returned.
     */
    protected void RunInMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * name is the method invoked on the AccountObject GameObject, and value is passed as its one
     * string argument.
     */
    protected void SendMessage(String name, String value) {
        UnityPlayer.UnitySendMessage("AccountObject", name, value);
    }
}
