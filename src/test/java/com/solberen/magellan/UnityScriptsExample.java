/*
 * Walks one game session against the launcher activity: init, login, the account getters, both pay
 * calls, a coin payment, the platform page, logout and quit. It prints each getter and the latest
 * toast along the way. idle() after a call runs the work the activity posted to the main looper,
 * so results are printed only after it.
 */
package com.solberen.magellan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nd.commplatform.NdCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Android starts the manifest's launcher, and this does the game scripts' part. Run with
 * mvn test -Dtest=UnityScriptsExample; the "Unity" lines show what reached the game.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptsExample {
    @Test
    public void run() throws Exception {
        // Sends every Log line, including the player's "Unity" lines, to standard output.
        ShadowLog.stream = System.out;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.solberen.magellan");
        // Builds whichever class the launch intent names, using that intent; asSubclass throws if
        // that class is not a magellanNativeActivity.
        magellanNativeActivity game = (magellanNativeActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(magellanNativeActivity.class), launch).setup().get();

        game.NDInitSDK(100010, "sample-app-key");
        game.NdLogin();
        idle();
        System.out.println("U3dNdIsLogined: " + game.U3dNdIsLogined());
        System.out.println("U3dNdGetUin: " + game.U3dNdGetUin());
        System.out.println("U3dNdGetNickname: " + game.U3dNdGetNickname());
        System.out.println("U3dNdGetSession: " + game.U3dNdGetSession());
        // With no setPayResult call here, both payments get the shared stub's current pay result,
        // which is unpaid unless something set it.
        game.U3dNdUniPay("order-1", "gold-100", "100 gold", 6.0, 8.0, 1, "sample order");
        idle();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        game.U3dNdUniPayAsyn("order-2", "gold-300", "300 gold", 18.0, 20.0, 1, "sample order");
        idle();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        game.U3dNdUniPayForCoin("order-3", 50, "sample coin order");
        idle();
        game.U3dNdEnterPlatform();
        game.U3dNdLogout();
        idle();
        System.out.println("U3dNdIsLogined: " + game.U3dNdIsLogined());
        game.NdQuit();
        idle();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
