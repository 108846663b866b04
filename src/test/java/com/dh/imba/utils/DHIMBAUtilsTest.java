/*
 * Runs under Robolectric and checks the start and the device jobs through the DHIMBAUtils and
 * DeviceUtils singletons as the game calls them. Each test fakes the device through shadows,
 * launches MainActivity from the manifest's launcher intent, then calls the facade and checks its
 * results: the device-info JSON, network names, the keep-screen-on flag, the started view intent
 * and the crash log. Shared global state is reset around every test: UnityPlayer.currentActivity
 * is cleared before and the default uncaught-exception handler is put back after. The network
 * helpers can be called before or after launch, and the network test expects each call to read the
 * state current at that moment.
 */
package com.dh.imba.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.fennotec.myapplication.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The start and the device jobs, through the DHIMBAUtils facade as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class DHIMBAUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for every test, so this captures the handler in place before the
     * test; restoreHandler puts it back because startCrashLog and the crash tests replace the
     * process-wide default.
     */
    private final Thread.UncaughtExceptionHandler handlerBefore = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void noGameYet() {
        // Without this, an activity from an earlier test would remain, and
        // withNoActivityNothingIsDone could not see the no-activity case; launch() sets it again,
        // as androidStartsTheApplicationAndTheLauncher checks.
        UnityPlayer.currentActivity = null;
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
    }

    private Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so the activity is fully
        // running before the test calls the facade.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Makes the device's active network a connected one of that type. */
    private void connect(int type, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so the name is written by reflection; the reported
        // network name comes from it, for example "WIFI" in deviceInfoDescribesTheDevice.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private void mobile(int networkType) {
        connect(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        // The generation mapping reads this telephony network type once the active network is
        // mobile.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(networkType);
    }

    @Test
    public void androidStartsTheApplicationAndTheLauncher() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // The manifest's application class is expected to be IMBAApplication, not the plain
        // Application.
        assertTrue(app instanceof IMBAApplication);
        assertSame(launch(), UnityPlayer.currentActivity);
    }

    @Test
    public void deviceInfoDescribesTheDevice() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Sim");
        connect(ConnectivityManager.TYPE_WIFI, "WIFI");
        launch();
        JSONObject info = new JSONObject(DHIMBAUtils.getInstance().getDeviceInfo());
        assertEquals("WIFI", info.getString("NetWork"));
        assertEquals("Carrier", info.getString("NetISP"));
        assertEquals("Sim", info.getString("SimName"));
        assertEquals("Android", info.getString("System"));
        // Exactly six keys are expected, so adding or removing a field in getDeviceInfo breaks
        // this test.
        assertEquals(6, info.length());
    }

    @Test
    public void mobileNetworkIsNamedByItsGeneration() {
        launch();
        DeviceUtils device = DeviceUtils.getInstance();
        // Traced mapping: EDGE gives "2G", HSPAP gives "3G", LTE gives "4G"; NR is not known to
        // the mapping and falls to "NETWORKTYPE_INVALID" and NETWORKTYPE_UNKNOW.
        mobile(TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("2G", device.getNetWorkType());
        mobile(TelephonyManager.NETWORK_TYPE_HSPAP);
        assertEquals("3G", device.getNetWorkType());
        mobile(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", device.getNetWorkType());
        assertEquals(DeviceUtils.NETWORKTYPE_4G, device.getMobileNetWork());
        mobile(TelephonyManager.NETWORK_TYPE_NR);
        assertEquals("NETWORKTYPE_INVALID", device.getNetWorkType());
        assertEquals(DeviceUtils.NETWORKTYPE_UNKNOW, device.getMobileNetWork());
    }

    @Test
    public void mobileNetworkBehindAProxyIsWap() {
        launch();
        mobile(TelephonyManager.NETWORK_TYPE_LTE);
        // A set proxy host makes a mobile connection count as WAP even on LTE; the finally block
        // clears the property so later tests in the same JVM are not affected.
        System.setProperty("http.proxyHost", "wap.proxy.example");
        try {
            assertEquals("WAP", DeviceUtils.getInstance().getNetWorkType());
        } finally {
            System.clearProperty("http.proxyHost");
        }
    }

    @Test
    public void noActiveNetworkIsInvalid() {
        launch();
        // A null active network stands for no connection at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("NETWORKTYPE_INVALID", DeviceUtils.getInstance().getNetWorkType());
    }

    @Test
    public void keepScreenOnSetsAndClearsTheFlag() {
        Activity game = launch();
        DHIMBAUtils.getInstance().keepScreenOn(true);
        // Only the FLAG_KEEP_SCREEN_ON bit is tested, so other window flags do not affect the
        // result.
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        DHIMBAUtils.getInstance().keepScreenOn(false);
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void openUrlViewsIt() {
        Activity game = launch();
        DHIMBAUtils.getInstance().openUrl("https://www.example.com/news");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://www.example.com/news"), started.getData());
    }

    @Test
    public void crashLogKeepsTheStackTraceAndHandsItOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before startCrashLog so that CrashHandler.init records it as the previous
        // handler and forwards the exception to it; the list records what was forwarded.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        launch();
        DHIMBAUtils.getInstance().startCrashLog();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // join waits until the thread has died, which means the handler has already written the
        // file before the directory is listed.
        crashing.join();
        // The "crash-" prefix matches CrashHandler's file name, "crash-" plus the time plus
        // ".log"; exactly one such file is expected.
        File[] logs = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log, log.contains("java.lang.IllegalStateException: boom"));
        // The trace comes from the lambda thrown on the thread started in this test, so its frames
        // name this test class.
        assertTrue(log, log.contains("at com.dh.imba.utils.DHIMBAUtilsTest"));
        assertEquals("boom", handedOn.get(0).getMessage());
    }

    @Test
    public void withNoActivityNothingIsDone() throws Exception {
        // A no-op handler that startCrashLog, called with no activity, must leave in place, as
        // checked below.
        Thread.UncaughtExceptionHandler previous = (thread, ex) -> { };
        Thread.setDefaultUncaughtExceptionHandler(previous);
        DHIMBAUtils utils = DHIMBAUtils.getInstance();
        // With no activity, getDeviceInfo returns an empty JSON object.
        assertEquals("{}", utils.getDeviceInfo());
        assertEquals("NETWORKTYPE_INVALID", DeviceUtils.getInstance().getNetWorkType());
        utils.keepScreenOn(true);
        utils.openUrl("https://www.example.com/");
        utils.startCrashLog();
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
        // Instead of acting, the calls with no activity are expected to leave exactly two log
        // lines under IMBA_DeviceUtils and one under IMBA_ViewUtils.
        assertEquals(2, ShadowLog.getLogsForTag("IMBA_DeviceUtils").size());
        assertEquals(1, ShadowLog.getLogsForTag("IMBA_ViewUtils").size());
        // openUrl must not have started any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
