package com.renvabex.motorace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private static Process server;
    private static final Locale LOCALE = Locale.getDefault();
    private static final TimeZone ZONE = TimeZone.getDefault();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder("python3", "stubs/parse_server.py").inheritIO().start();
        for (int i = 0; i < 50; i++) {
            try (Socket socket = new Socket("127.0.0.1", 1337)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void expireCache() throws Exception {
        setCache(0);
        // Android grants INTERNET at install; Robolectric asks the test to.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(LOCALE);
        TimeZone.setDefault(ZONE);
        resetParse();
    }

    // Parse refuses a second initialize in one JVM, and Robolectric makes an Application per test.
    public static void resetParse() throws Exception {
        Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
    }

    private static void setCache(long tick) throws Exception {
        Field field = AppActivity.class.getDeclaredField("curTickCount");
        field.setAccessible(true);
        field.setLong(null, tick);
    }

    private static String lastLog(String tag) {
        return ShadowLog.getLogsForTag(tag).isEmpty() ? null
                : ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
    }

    // Starts the activity and waits for the config query's answer.
    private static AppActivity start() throws Exception {
        ShadowLog.clear();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        for (int i = 0; i < 100 && !String.valueOf(lastLog("androidConfig")).startsWith("The getFirst")
                && !String.valueOf(lastLog("androidConfig")).startsWith("Retrieved"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startUpHandsTheConfigRowToTheAdManager() throws Exception {
        AppActivity activity = start();
        assertNotNull(activity.findViewById(R.id.game_gl_surfaceview));
        assertNotNull(activity.findViewById(R.id.textField));
        assertEquals("init adIndex=3 paraStr=a,b,c,d paraInt=0,0,5,6", lastLog("ADManager"));
    }

    @Test
    public void chinaQueriesItsOwnRow() throws Exception {
        Locale.setDefault(Locale.CHINA);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        start();
        assertEquals("init adIndex=7 paraStr=e,f,g,h paraInt=0,0,8,9", lastLog("ADManager"));
    }

    @Test
    public void noMatchingRowKeepsTheRegionDefault() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.renvabex.motorace").versionCode = 20;
        start();
        assertTrue(lastLog("ADManager").startsWith("init adIndex=0 "));
    }

    @Test
    public void secondStartWithinFifteenMinutesInitsFromTheCache() throws Exception {
        start();
        ShadowLog.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        assertNull(lastLog("androidConfig"));
        assertEquals("init adIndex=3 paraStr=a,b,c,d paraInt=0,0,5,6", lastLog("ADManager"));
    }

    @Test
    public void initWaitsForThePermissionResult() throws Exception {
        setCache(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        AppActivity activity = start();
        assertNull(lastLog("ADManager"));
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.INTERNET},
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(lastLog("ADManager"));
    }
}
