/* Stand-in for the ad networks, not rebuilt: no network is reached; init logs what it is handed. */
package com.renvabex.motorace;

import android.app.Activity;
import android.util.Log;

import java.util.Random;

public class ADManager {
    public int magic_code = new Random().nextInt(Integer.MAX_VALUE);

    public void init(Activity activity, int adIndex, String paraStr1, String paraStr2, String paraStr3,
                     String paraStr4, int paraInt1, int paraInt2, int paraInt3, int paraInt4) {
        Log.d("ADManager", "init adIndex=" + adIndex + " paraStr=" + paraStr1 + "," + paraStr2 + "," + paraStr3
                + "," + paraStr4 + " paraInt=" + paraInt1 + "," + paraInt2 + "," + paraInt3 + "," + paraInt4);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public boolean onBackPressed() {
        return false;
    }
}
