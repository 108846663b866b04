/*
 * The example: plays the Unity game's part, and no more, on Robolectric. Android launches
 * MainActivity from the manifest; then this makes the calls that the game's C# makes and prints
 * every message that reaches the game and every value returned. The product id and the URL come
 * from the command line (-Dproduct=... -Durl=...). It is left out of the test run.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.android.billingclient.api.PlayStore;
import com.dh.imba.utils.DHIMBAUtils;
import com.fennotec.myapplication.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Runs under Robolectric only so that Android can start MainActivity from the manifest; the test
 * carries no assertions.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Index of the first UnitySendMessage log not yet printed, so that each show() prints only the
     * messages that followed its own call.
     */
    private int received;

    @Test
    public void play() {
        // The default product is one of the two added below. An id missing from the catalogue ends
        // in PayQueryUnusual, as MainActivityTest shows.
        String product = System.getProperty("product", "dungeon.arcade.gp.1");
        String url = System.getProperty("url", "https://www.example.com/");

        // The Play Console's part: the game's products.
        PlayStore.addProduct("dungeon.arcade.gp.1", "Gem pack 1");
        PlayStore.addProduct("dungeon.arcade.gp.2", "Gem pack 2");

        // The device: on Wi-Fi, with a SIM.
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection because getDeviceInfo reports it under NetWork, as
        // DHIMBAUtilsTest checks.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Example Telecom");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Example SIM");

        // Android starts the launcher.
        Activity activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        System.out.println("launched " + activity.getClass().getName() + " in " + app.getClass().getName());

        MainActivity.SetCommonContext(activity);
        MainActivity.InitGooglePayJar();
        show("InitGooglePayJar()");
        // This comes after show() has idled the looper, so the store's connection answer has
        // arrived and the call prints true.
        System.out.println("IsConnectGoogleServer() returns " + MainActivity.IsConnectGoogleServer());
        // No payNextPurchase() is made, so the flow ends unpaid and the game receives PayOff.
        MainActivity.SearchAndPurchaseById(product);
        show("SearchAndPurchaseById(\"" + product + "\")");
        MainActivity.Replenishment();
        show("Replenishment()");

        DHIMBAUtils utils = DHIMBAUtils.getInstance();
        System.out.println("getDeviceInfo() returns " + utils.getDeviceInfo());
        utils.keepScreenOn(true);
        System.out.println("keepScreenOn(true): FLAG_KEEP_SCREEN_ON is "
                + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
        utils.openUrl(url);
        // This is null if openUrl started no activity, and the next line would then throw.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("openUrl(\"" + url + "\") started " + started.getAction() + " " + started.getData());
        utils.startCrashLog();
        System.out.println("startCrashLog(): uncaught exceptions go to "
                + Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
    }

    /** Lets the billing answers arrive, then prints what reached the game since the last call. */
    private void show(String call) {
        // Billing answers are posted to the main looper; without idling it they would not have run
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(call);
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("UnitySendMessage");
        for (; received < messages.size(); received++) {
            System.out.println("  the game receives " + messages.get(received).msg);
        }
    }
}
