/*
 * Drives AppActivity under Robolectric against a local Parse server started from a Python script.
 * The tests check what the activity hands to ADManager at start-up, its config cache, permission
 * handling, sharing, hasGS and back handling. startServer launches the server once for the class,
 * and setUp and tearDown reset static and JVM-wide state so tests can run in any order. start()
 * builds the activity and pumps the main looper until the config query's answer arrives;
 * assertions then read the last log line under a tag.
 */
package com.renvabex.motorace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.*;
import java.net.Socket;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Expected ADManager init line outside China; the startup, cache and permission tests all
     * compare against it.
     */
    private static final String ELSEWHERE = "init adIndex=3 paraStr=a,b,c,d paraInt=0,0,5,6";
    private static final Locale LOCALE = Locale.getDefault();
    private static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * Shared by all tests; started once before the class and destroyed after it.
     */
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder("python3", "stubs/parse_server.py").inheritIO().start();
        // Polls port 1337 up to 50 times, 100 ms apart (about 5 s); the first successful connect
        // returns, and if none succeeds the method still returns without error.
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
    public void setUp() throws Exception {
        // curTickCount is static, so a value left by an earlier test would carry over in the same
        // JVM; zeroing it gives each test the same starting point.
        Field cache = AppActivity.class.getDeclaredField("curTickCount");
        cache.setAccessible(true);
        cache.setLong(null, 0);
        // Android grants INTERNET at install; under Robolectric the test does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() throws Exception {
        // chinaQueriesItsOwnRow changes the JVM-wide locale and time zone; restoring them keeps
        // later tests on the default region.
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // An empty string means nothing was logged under the tag since the last ShadowLog.clear,
        // and several assertions rely on that.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    // Starts the activity and waits for the config query's answer, if it makes one.
    private static AppActivity start() throws Exception {
        ShadowLog.clear();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // While the newest androidConfig line still starts with "verCode" the answer is taken as
        // pending, so this sleeps and idles up to 100 times (about 10 s); if no such line was
        // logged the loop exits at once.
        for (int i = 0; i < 100 && lastLog("androidConfig").startsWith("verCode"); i++) {
            Thread.sleep(100);
            idle();
        }
        // One more idle runs anything posted after the answer arrived, such as the ADManager init.
        idle();
        return activity;
    }

    @Test
    public void startUpHandsTheConfigRowToTheAdManager() throws Exception {
        AppActivity activity = start();
        assertNotNull(activity.findViewById(R.id.game_gl_surfaceview));
        assertNotNull(activity.findViewById(R.id.textField));
        assertEquals(ELSEWHERE, lastLog("ADManager"));
    }

    @Test
    public void chinaQueriesItsOwnRow() throws Exception {
        Locale.setDefault(Locale.CHINA);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        start();
        // Both the Chinese locale and the Asia/Shanghai zone are set, so this does not pin down
        // which of the two selects the row.
        assertEquals("init adIndex=7 paraStr=e,f,g,h paraInt=0,0,8,9", lastLog("ADManager"));
    }

    @Test
    public void noMatchingRowKeepsTheRegionDefault() throws Exception {
        // Sets the installed versionCode to 20 before start; the test then checks only the
        // adIndex=0 prefix, leaving the other init arguments unchecked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.renvabex.motorace").versionCode = 20;
        start();
        assertTrue(lastLog("ADManager").startsWith("init adIndex=0 "));
    }

    @Test
    public void secondStartWithinFifteenMinutesInitsFromTheCache() throws Exception {
        start();
        // start() clears ShadowLog, so after the second start the logs hold only what that start
        // produced: no androidConfig line, yet the same init as the first.
        start();
        assertEquals("", lastLog("androidConfig"));
        assertEquals(ELSEWHERE, lastLog("ADManager"));
    }

    @Test
    public void initWaitsForThePermissionResult() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        AppActivity activity = start();
        assertEquals("", lastLog("ADManager"));
        // Request code 0 matches the one permissionAllowed uses, and result 0 equals
        // PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.INTERNET}, new int[] {0});
        idle();
        assertEquals(ELSEWHERE, lastLog("ADManager"));
    }

    @Test
    public void shareStartsAChooserWithTheShareText() throws Exception {
        AppActivity activity = start();
        AppActivity.shareME();
        // The idle lets any work the call posted to the main looper run before the started
        // activity is read.
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Race me on your motorbike in  'MotoRace'", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void hasGSAsksTheAntiAddictionServiceFor101And102() throws Exception {
        start();
        assertEquals(0, AppActivity.hasGS(0));
        assertEquals(0, AppActivity.hasGS(101));
        assertEquals(0, AppActivity.hasGS(102));
        assertEquals(1, AppActivity.hasGS(5));
    }

    @Test
    public void backFinishesWhenTheAdManagerDeclines() throws Exception {
        AppActivity activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
