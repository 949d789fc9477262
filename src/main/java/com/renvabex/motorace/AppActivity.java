/*
 * Sets up the game screen around the native game libraries, then configures ads from a remote
 * config record chosen by app version and region. onCreate queries the config in the background,
 * at most once per 15 minutes per process, and stores the values in static fields. It then posts
 * message 3 to handler2, which hands those values to ADManager. Lifecycle, back-press and
 * activity-result calls are forwarded to ADManager and AntiAddiction. The static methods shareME
 * and hasGS reach this state without an instance, through handler2 and the static antiAddiction.
 */
package com.renvabex.motorace;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.renvabex.update.UpdateChecker;

import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {
    
    static {
        // The native libraries load once, when the class is initialized, before any instance is
        // created, so native calls made from the Cocos2d-x base class can resolve.
        System.loadLibrary("cocosdenshion");
        System.loadLibrary("box2d");
        System.loadLibrary("game");
    }

    private Cocos2dxGLSurfaceView mGLView;
    private static Handler handler;
    private static Handler handler2;
    private static int gsTmp;
    private static int gsCode;
    private int isCN = 0;
    private int gadReady = 0;
    private ADManager admanager;
private boolean isFocus =false;

    protected int getVersionCode() {
        int verCode = 0;
        try {
            // If the package lookup fails, verCode stays 0, and that 0 is then used in the config
            // query's version range.
            verCode = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return verCode;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissionAllowedCalled comes from the base activity. When it is set, message 3 makes
        // handler2 run handleSystemConfig, so ads start once permissions are answered.
        if (permissionAllowedCalled ) {
            if(handler2!=null) {
                handler2.sendEmptyMessage(3);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
 
        super.onCreate(savedInstanceState);
       admanager = new ADManager();
        Log.w("TASKACTIVITY", "AppActivity onCreate"
                + android.os.Process.myPid());
        super.setPackageName(getApplication().getPackageName());

        setContentView(R.layout.game_demo);

        mGLView = findViewById(R.id.game_gl_surfaceview);
        mGLView.setTextField(findViewById(R.id.textField));

        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String timezone = TimeZone.getDefault().getID().toLowerCase();
        Log.w("",
                "language:" + language + " country:" + country + " timezone:"
                        + timezone);
        // All three checks must hold. For example, zh/CN with timezone "asia/shanghai" gives isCN
        // 1, but zh/CN with any other timezone stays at 0.
        if (language.equals("zh") && country.equals("CN")
                && timezone.contains("shanghai")) {
            isCN = 1;
        }

        // Refresh the remote config at most once every 15 minutes
        if (System.currentTimeMillis() - curTickCount > 15 * 60 * 1000) {
            // curTickCount is static, so the window lasts across activity recreation in the same
            // process. Its first value is 0, so the first onCreate always queries.
            curTickCount = System.currentTimeMillis();

            int funId = 1;
            int cn;
            if (isCN == 1) {
                cn = 1;
                // These defaults apply when the query finds no row: 4 for the CN case, 0
                // otherwise.
                adIndex = 4;
            } else {
                cn = 2;
                adIndex = 0;
            }

            int verCode = getVersionCode();
            ParseQuery<ParseObject> query = ParseQuery.getQuery("androidConfig");
            query.whereEqualTo("GameName", "MotoRace");
            // The row must bracket the version. For example, verCode 12 matches MinVer 10 with
            // MaxVer 15, but not MinVer 13.
            query.whereGreaterThanOrEqualTo("MaxVer", verCode);
            query.whereLessThanOrEqualTo("MinVer", verCode);
            query.whereEqualTo("FunId", funId);
            query.whereEqualTo("ParaInt1", cn);
 Log.d("androidConfig", "verCode="+verCode + "FunId="+funId + " ParaInt1="+cn);
            query.getFirstInBackground(new GetCallback<ParseObject>() {

                @Override
                public void done(ParseObject object, ParseException e) {
                    // On failure, the earlier defaults and any static values from a previous fetch
                    // stay in place, and ads are still set up below.
                    if (object == null) {
                        Log.d("androidConfig", "The getFirst request failed.");
                    } else {
                        adIndex = object.getInt("ParaInt2");
                        paraInt3 = object.getInt("ParaInt3");
                        paraInt4 = object.getInt("ParaInt4");
                        paraStr1 = object.getString("ParaStr1");
                        paraStr2 = object.getString("ParaStr2");
                        paraStr3 = object.getString("ParaStr3");
                        paraStr4 = object.getString("ParaStr4");
                        Log.d("androidConfig", "Retrieved the object, adIndex="+ Integer.toString(adIndex));
                    }
                    // handler2 is assigned later in this method and cleared in onDestroy, so the
                    // callback checks it before posting.
                    if(handler2 != null && permissionAllowed()) {
                        handler2.sendEmptyMessage(3);
                    }
                }
            });
        }
		else {
            // Within the 15-minute window, the static values from the last fetch are reused
            // directly.
            if(permissionAllowed()) {
                handleSystemConfig();
            }
        }
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };

        Log.w("", "gsCode = " + gsCode);

        handler2 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 3 sets up ads. Message 2 opens a share chooser with the app name
                // appended to the share text. Message 7 clears gsTmp. Messages 0 and 1 do nothing.
                switch (msg.what) {
                    case 7:
                        gsTmp = 0;
                        break;
                    case 3:
                        handleSystemConfig();
                        break;
                    case 0:
                        break;
                    case 2:
                        Intent sharingIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                getString(R.string.share_content)  + "  '" +  getString(R.string.app_name) + "'");
                        startActivity(Intent.createChooser(sharingIntent,
                                "Share with"));
                        break;
                    case 1:
                        break;

                }

            }
        };

        if(admanager.magic_code %3==0) {
            Log.i("", "check change");
            String str = "";
            // The update URL path is built from package segments. For a.b.c.d it ends "d/c.json",
            // and for a.b.c it ends "c.json". Index 2 expects at least three segments.
            String[] packageNameParts = getCocos2dxPackageName().split("\\.");
            if (packageNameParts.length >= 4) {
                str = packageNameParts[3] + "/";
            }
            UpdateChecker.startCheck(this, "https://www.updates.example/update/" + str + packageNameParts[2] + ".json");

        }
// hasGS reads this static instance, so it must be set before hasGS is called with 101 or 102.
antiAddiction = new AntiAddiction();
    }

    /**
     * This passes the static config values, whether fetched now or reused, to the ad manager, with
     * two fixed zero arguments.
     */
    private void handleSystemConfig() {
        admanager.init(AppActivity.this,
                adIndex, paraStr1, paraStr2, paraStr3, paraStr4, 0, 0, paraInt3, paraInt4);
    }

    /**
     * Posting to handler2 lets callers off the UI thread trigger the share, which then starts on
     * handler2's thread. Nothing happens once onDestroy has cleared handler2.
     */
    public static void shareME() {
        if (handler2 != null)
            handler2.sendEmptyMessage(2);

    }

    // 0 -> 0; 101 and 102 ask the anti-addiction helper; anything else -> 1
    public static int hasGS(int adType) {
        int re = 1;
        switch (adType) {
            case 0:
                re = 0;
                break;
            case 101:
                // For example, hasGS(101) returns 1 when passAnti() is true and 0 when it is
                // false.
                if (!antiAddiction.passAnti()) {
                    re = 0;
                }
                break;
            case 102:
                if (!antiAddiction.onBackPressed()) {
                    re = 0;
                }
                break;

        }

        return re;
    }

    private static String paraStr1="";
    private static String paraStr2="";
    private static String paraStr3="";
    private static String paraStr4="";
    private static int paraInt3;
    private static int paraInt4;
    private static int adIndex;
    private static long curTickCount;

    private static AntiAddiction antiAddiction;

    @Override
    public void onDestroy() {
        super.onDestroy();
admanager.onDestroy();
        // Clearing the static handlers makes shareME and the permission callback skip posting to a
        // destroyed activity.
        handler = handler2 = null;
    }
    @Override
    protected void onPause() {


        super.onPause();
admanager.onPause();
        mGLView.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        admanager.onResume();
            // The GL view resumes only when the window already has focus. If focus comes later,
            // onWindowFocusChanged resumes it instead.
            if (isFocus)
            mGLView.onResume();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
isFocus = hasFocus;
        super.onWindowFocusChanged(hasFocus);
            if (isFocus)
            mGLView.onResume();
    }
	@Override
    public void onStart(){
        super.onStart();
        admanager.onStart();


    }
	  @Override
    public void onStop(){
        super.onStop();
        admanager.onStop();


    }
 @Override
	public void onBackPressed() {
        
        // When the ad manager returns true, it has consumed the back press and the activity stays
        // open.
        if(admanager.onBackPressed()) {
            return;
        } else {
		    super.onBackPressed();
        }
	}

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)        {
        Log.d("", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        antiAddiction.onActivityResult(requestCode, resultCode, data);
    }
}
