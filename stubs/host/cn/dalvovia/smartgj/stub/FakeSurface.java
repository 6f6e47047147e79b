/*
 * Stands in for the display surface of a SurfaceView (android.view.SurfaceView), which Robolectric never
 * creates: a Robolectric shadow, on ShadowSurfaceView, whose holder tells its callbacks surfaceCreated when the
 * view is attached to a window, as a phone does once the view is on screen. The camera preview (FakeCamera)
 * then has a surface to show on.
 */
package cn.dalvovia.smartgj.stub;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class FakeSurface extends ShadowSurfaceView {

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }
}
