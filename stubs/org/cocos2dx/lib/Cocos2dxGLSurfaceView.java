/* Stand-in for the cocos2d-x GL view, not rebuilt: a plain view with no renderer. */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextField(Cocos2dxEditText textField) {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
