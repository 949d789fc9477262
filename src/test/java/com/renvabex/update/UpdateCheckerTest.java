/*
 * Exercises UpdateChecker under Robolectric with local file: URLs instead of a network, reading
 * the outcome through ShadowAlertDialog. check() starts the background check and pumps the main
 * looper until a dialog appears or about one second passes.
 */
package com.renvabex.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.renvabex.motorace.AppActivityTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() throws Exception {
        // Each test here also gets a fresh Application, so Parse is reset as in AppActivityTest.
        AppActivityTest.resetParse();
    }

    private AlertDialog check(String url) throws Exception {
        UpdateChecker.startCheck(activity, url);
        // Up to 10 rounds of 100 ms; the idle runs the Runnable the checker posted with
        // runOnUiThread. A null result only means no dialog appeared within about one second.
        for (int i = 0; i < 10 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String document(int versionCode) throws Exception {
        File file = File.createTempFile("update", ".json");
        // Unquoted keys and single quotes rely on org.json's lenient parsing.
        Files.writeString(file.toPath(), "{versionCode: " + versionCode + ", url: 'https://new.example/a.apk'}");
        return file.toURI().toString();
    }

    @Test
    public void newerVersionOffersTheUpdate() throws Exception {
        // Together with the next test this assumes an installed versionCode of exactly 12: 13 must
        // show the dialog and 12 must not.
        check(document(13)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://new.example/a.apk", intent.getDataString());
    }

    @Test
    public void sameVersionOrUnreadableDocumentShowsNothing() throws Exception {
        // getLatestAlertDialog would also return a dialog left by an earlier check, so the second
        // assertNull holds only because the first check showed none.
        assertNull(check(document(12)));
        // A missing file makes openStream throw; the checker logs it and shows nothing.
        assertNull(check("file:/no/such/update.json"));
    }
}
