/*
 * Runs both game activities under Robolectric and checks, through the log lines written by the
 * stub player, SDK and toolbar, that each one builds the engine player, passes lifecycle, focus
 * and key events to it, and links the game's script methods to the SDK. The tests call those
 * script methods by name through reflection. start() clears the log before each activity, so
 * logs() and sent() see only that run, and sent() keeps the player's messages to the game. SDK
 * work that the activities post to the main looper shows results only after idle(), so the tests
 * call it between acting and checking.
 */
package com.solberen.magellan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.nd.commplatform.NdCommplatform;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MagellanActivitiesTest {
    private static final List<Class<? extends Activity>> BOTH = Arrays.asList(magellanNativeActivity.class, magellanActivity.class);
    /**
     * One SDK instance serves the whole run, so listeners and a pay result left by one test or
     * pass stay in place unless reset.
     */
    private static final NdCommplatform SDK = NdCommplatform.getInstance();

    @Test
    public void startCreatesFocusedFullscreenPlayerFromManifest() {
        // The manifest's launch intent must name magellanNativeActivity; each activity below is
        // then only created.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.solberen.magellan").getComponent().getClassName();
        assertEquals(magellanNativeActivity.class.getName(), launcher);
        for (Class<? extends Activity> type : BOTH) {
            ShadowLog.clear();
            Activity activity = Robolectric.buildActivity(type).create().get();
            assertTrue(playerOf(activity) instanceof UnityPlayer);
            assertTrue(playerOf(activity).isFocused());
            // Masking with FLAG_FULLSCREEN (1024) leaves 1024 only when the window's fullscreen
            // bit is set.
            assertEquals(1024, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
            assertTrue(logs("Unity").contains("init gles_mode 1"));
            // Only the native activity creates the toolbar, with place 5, and shows it.
            assertEquals(type == magellanNativeActivity.class ? Arrays.asList("create 5", "show") : Collections.emptyList(), logs("NdToolBar"));
        }
    }

    @Test
    public void lifecycleReachesPlayer() {
        for (Class<? extends Activity> type : BOTH) {
            ActivityController<? extends Activity> controller = start(type);
            Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            controller.pause().resume().configurationChange(landscape);
            controller.windowFocusChanged(true).pause().stop().destroy();
            // The first two entries come from setup(); quit follows the last pause, during stop or
            // destroy, though finish() was never called.
            assertEquals(Arrays.asList("init gles_mode 1", "resume", "pause", "resume", "configurationChanged 2",
                    "hello 4.4", "windowFocusChanged true", "pause", "quit"), logs("Unity"));
        }
    }

    @Test
    public void focusGainSetsImmersiveFlagsAndLossDoesNot() {
        for (Class<? extends Activity> type : BOTH) {
            ActivityController<? extends Activity> controller = start(type);
            View player = playerOf(controller.get());
            // A focus loss must leave the view's default visibility of 0, so only a gain sets
            // flags.
            controller.windowFocusChanged(false);
            assertEquals(0, player.getSystemUiVisibility());
            controller.windowFocusChanged(true);
            assertEquals(5894, player.getSystemUiVisibility());
        }
    }

    @Test
    public void pauseQuitsPlayerOnlyWhenFinishingAndToolbarIsRecycledOnce() {
        for (Class<? extends Activity> type : BOTH) {
            ActivityController<? extends Activity> controller = start(type);
            controller.pause();
            assertFalse(logs("Unity").contains("quit"));
            // finish() marks the activity finishing, so the next pause alone must quit the player.
            controller.resume().get().finish();
            controller.pause();
            assertTrue(logs("Unity").contains("quit"));
        }
        // start() cleared the log, so a full pause, stop and destroy must recycle the toolbar
        // exactly once.
        start(magellanNativeActivity.class).pause().stop().destroy();
        assertEquals(1, Collections.frequency(logs("NdToolBar"), "recycle"));
    }

    @Test
    public void nativeKeysAreLoggedAndMultipleGoesStraightToPlayer() {
        Activity activity = start(magellanNativeActivity.class).get();
        List<Integer> heard = new ArrayList<>();
        playerOf(activity).setOnKeyListener((view, keyCode, event) -> heard.add(event.getAction()));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        // ACTION_MULTIPLE for KEYCODE_B with repeat 3: dispatch answers false and the player's
        // listener never hears it.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_B, 3)));
        assertEquals(Collections.singletonList(KeyEvent.ACTION_DOWN), heard);
        // Both events are logged by code: 29 is KEYCODE_A and 30 is KEYCODE_B.
        assertEquals(Arrays.asList("key code is 29", "key code is 30"), logs("Magellan"));
    }

    @Test
    public void keysReturnPlayersAnswer() {
        Activity activity = start(magellanActivity.class).get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back must give the player's false rather than Activity's default, which answers true to
        // a back press.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent.changeAction(back, KeyEvent.ACTION_UP)));
        assertFalse(activity.isFinishing());
        // A disabled view answers true to a confirm key, where the activity's default answers false.
        playerOf(activity).setEnabled(false);
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_ENTER, enter));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_ENTER, KeyEvent.changeAction(enter, KeyEvent.ACTION_UP)));
    }

    @Test
    public void sessionEndedByServiceIsSentWithEmptyValue() throws Exception {
        for (Class<? extends Activity> type : BOTH) {
            Activity activity = start(type).get();
            // Drops a previous pass's listener, so the notification can only come from this
            // NDInitSDK.
            SDK.setOnSessionInvalidListener(null);
            call(activity, "NDInitSDK", 100010, "key");
            idle();
            // invalidateSession calls the listener at once, so no further idle() is needed; the
            // empty parentheses are the empty value.
            SDK.invalidateSession();
            assertEquals(Collections.singletonList("AccountObject.kNdCPSessionInvalidNotification()"), sent());
        }
    }

    @Test
    public void loginResultIsSentAndLogged() throws Exception {
        for (Class<? extends Activity> type : BOTH) {
            Activity activity = start(type).get();
            call(activity, "NdLogin");
            // Nothing is sent before the main looper runs, so NdLogin posts its SDK call.
            assertEquals(Collections.emptyList(), sent());
            idle();
            // The stub always signs in with code 0, which becomes the notification's value.
            assertEquals(Collections.singletonList("AccountObject.kNdCPLoginNotification(0)"), sent());
            assertEquals(Collections.singletonList("登陆成功"), logs("91"));
        }
    }

    @Test
    public void switchAccountAndAccountManagerSendLoginResult() throws Exception {
        for (Class<? extends Activity> type : BOTH) {
            Activity activity = start(type).get();
            call(activity, "U3dNdSwitchAccount");
            call(activity, "U3dNdEnterAccountManager");
            idle();
            assertEquals(Collections.nCopies(2, "AccountObject.kNdCPLoginNotification(0)"), sent());
        }
    }

    @Test
    public void accountGettersReadSdkAndLogoutSignsOut() throws Exception {
        for (Class<? extends Activity> type : BOTH) {
            Activity activity = start(type).get();
            call(activity, "NdLogin");
            idle();
            // The session id is a fresh random UUID; assertSame checks that the getter hands over
            // that very string object.
            assertEquals(true, call(activity, "U3dNdIsLogined"));
            assertEquals(SDK.getLoginUin(), call(activity, "U3dNdGetUin"));
            assertEquals(SDK.getLoginNickName(), call(activity, "U3dNdGetNickname"));
            assertNotNull(SDK.getSessionId());
            assertSame(SDK.getSessionId(), call(activity, "U3dNdGetSession"));
            // Logout also waits for idle(); the stub then nulls uin, nickname and session, and the
            // getters pass the nulls on.
            call(activity, "U3dNdLogout");
            idle();
            assertEquals(false, call(activity, "U3dNdIsLogined"));
            assertNull(call(activity, "U3dNdGetUin"));
            assertNull(call(activity, "U3dNdGetNickname"));
            assertNull(call(activity, "U3dNdGetSession"));
        }
    }

    @Test
    public void uniPaySendsOrderAndShowsToastForEachCode() throws Exception {
        // -7 has no text of its own, so its toast is the failure text plus the code.
        checkPay("U3dNdUniPay", 0, "购买成功", -18003, "购买失败", -18004, "取消", -7, "购买失败-7");
    }

    @Test
    public void uniPayAsynSendsOrderAndShowsToastForEachCode() throws Exception {
        checkPay("U3dNdUniPayAsyn", 0, "购买成功", -18003, "购买失败", -18004, "取消购买",
                -6004, "订单已提交，充值短信已发送", -4004, "订单已提交", -7, "购买失败-7");
    }

    /**
     * codesAndToasts alternates an Integer code and its toast; each code is checked on each
     * activity for its toast, its buy notification and its order log.
     */
    private void checkPay(String method, Object... codesAndToasts) throws Exception {
        for (Class<? extends Activity> type : BOTH) {
            Activity activity = start(type).get();
            for (int i = 0; i < codesAndToasts.length; i += 2) {
                ShadowLog.clear();
                SDK.setPayResult((Integer) codesAndToasts[i]);
                call(activity, method, "o1", "p1", "n1", 6.0, 8.0, 2, "d1");
                idle();
                assertEquals(codesAndToasts[i + 1], ShadowToast.getTextOfLatestToast());
                assertEquals(Collections.singletonList("AccountObject.kNdCPBuyResultNotification(" + codesAndToasts[i] + ")"), sent());
                // substring(5) drops U3dNd, so U3dNdUniPay expects an ndUniPay line; the 8.0
                // argument never appears in it.
                assertEquals(Collections.singletonList("nd" + method.substring(5) + " serial=o1 productId=p1 productName=n1 productPrice=6.0 count=2 payDescription=d1"),
                        logs("NdCommplatform"));
            }
        }
        // Restores the stub's default unpaid code so later tests do not inherit -7.
        SDK.setPayResult(-18003);
    }

    @Test
    public void leavingCoinPayIsLoggedByListenerSetAfterTheCallAndNothingIsSent() throws Exception {
        for (Class<? extends Activity> type : BOTH) {
            Activity activity = start(type).get();
            SDK.setOnPlatformBackground(null);
            // The stub posts the leaving callback and reads the listener only when it runs, so a
            // listener the activity sets after this call is the one that hears it.
            call(activity, "U3dNdUniPayForCoin", "o2", 50, "coins");
            idle();
            assertEquals(Collections.singletonList("退出代币支付"), logs("91"));
            assertEquals(Collections.emptyList(), sent());
        }
    }

    @Test
    public void sdkPagesAndSettingsAreCalledOnMainThread() throws Exception {
        for (Class<? extends Activity> type : BOTH) {
            Activity activity = start(type).get();
            // U3dNdPause adds no NdCommplatform line, since the stub's ndPause only completes its
            // listener.
            call(activity, "U3dNdPause");
            call(activity, "U3dNdEnterPlatform");
            call(activity, "U3dNdEnterAppBBS");
            call(activity, "U3dNdUserFeedBack");
            call(activity, "U3dNdSetScreenOrientation", 1);
            call(activity, "U3dNdSetDebugMode", 2);
            // Nothing is logged before idle(), so every one of these calls is posted to the main
            // looper.
            assertEquals(Collections.emptyList(), logs("NdCommplatform"));
            idle();
            assertEquals(Arrays.asList("ndEnterPlatform 0", "ndEnterAppBBS 0", "ndUserFeedback",
                    "ndSetScreenOrientation 1", "ndSetDebugMode 2"), logs("NdCommplatform"));
            assertEquals(Collections.emptyList(), sent());
        }
    }

    @Test
    public void quitShowsToastFinishesAndEndsProcess() {
        magellanNativeActivity activity = (magellanNativeActivity) start(magellanNativeActivity.class).get();
        activity.NdQuit();
        // NdQuit's toast, finish and process kill all wait for idle().
        idle();
        assertEquals("退出海神之路", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Clears the log so later checks see only this activity; setup() runs it through to resumed
     * and visible.
     */
    private static ActivityController<? extends Activity> start(Class<? extends Activity> type) {
        ShadowLog.clear();
        return Robolectric.buildActivity(type).setup();
    }

    /**
     * Assumes the player is the content frame's first child; otherwise every playerOf check reads
     * another view.
     */
    private static View playerOf(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Runs all tasks due on the main looper, which holds posted work until idled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the first public method with this name, inherited ones included, so overloads are not
     * told apart; void methods give null.
     */
    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static List<String> sent() {
        // The stub player logs each UnitySendMessage as gameObject.method(message); these lines
        // are the ones sent to AccountObject.
        return logs("Unity").stream().filter(line -> line.startsWith("AccountObject.")).collect(Collectors.toList());
    }
}
