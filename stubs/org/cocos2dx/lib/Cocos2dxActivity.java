/* Stand-in for the cocos2d-x engine's activity, not rebuilt: only the members the game calls. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class Cocos2dxActivity extends Activity {
    protected boolean permissionAllowedCalled;
    private String packageName;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCocos2dxPackageName() {
        return packageName;
    }

    // True when every requested permission is granted; else asks for the rest.
    public boolean permissionAllowed() {
        ArrayList<String> missing = new ArrayList<String>();
        try {
            for (String permission : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (missing.isEmpty()) {
            return true;
        }
        requestPermissions(missing.toArray(new String[0]), 0);
        permissionAllowedCalled = true;
        return false;
    }
}
