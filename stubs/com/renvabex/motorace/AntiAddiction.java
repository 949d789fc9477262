/* Stand-in for the anti-addiction (real-name verification) service, not rebuilt: nothing verifies the player. */
package com.renvabex.motorace;

import android.content.Intent;

public class AntiAddiction {
    public boolean passAnti() {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
