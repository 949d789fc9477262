/*
 * Checks in the background whether a newer build is published and, if so, offers it to the user.
 * startCheck downloads a JSON document on a new thread and compares its versionCode with the
 * installed package's. If the document's is higher, it posts an AlertDialog to the activity's UI
 * thread, and Update opens the document's url with ACTION_VIEW. Any failure in the download,
 * parsing or version lookup is only logged.
 */
package com.renvabex.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class UpdateChecker {

    // In the background: offers the update when the document at url has a newer versionCode.
    public static void startCheck(final Activity activity, final String url) {
        // Network reads are not allowed on Android's main thread, so the download runs on its own
        // thread and the caller returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole stream as one token; an empty stream makes it throw, which the catch
                    // below logs.
                    final JSONObject doc = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    in.close();
                    int verCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    // Equal or older versions end the check silently: with 12 installed, a
                    // document saying 12 shows nothing and one saying 13 shows the dialog.
                    if (doc.getInt("versionCode") <= verCode) {
                        return;
                    }
                    // The dialog must be built on the UI thread; exceptions thrown inside this
                    // Runnable are not caught by the try here, since it runs later on another
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(activity)
                                    .setMessage("A new version is available.")
                                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(doc.optString("url"))));
                                        }
                                    })
                                    .setNegativeButton("Later", null)
                                    .show();
                        }
                    });
                } catch (Exception e) {
                    // Covers an unreachable url, malformed JSON and a missing or non-integer
                    // versionCode (getInt throws JSONException).
                    Log.w("UpdateChecker", "Update check failed: " + e);
                }
            }
        }).start();
    }
}
