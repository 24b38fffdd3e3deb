package net.britevia.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the part of android.app.NativeActivity that Robolectric cannot run: its onCreate
 * loads the native code through the device's class loader. This shadow runs Activity.onCreate
 * and skips only that loading; the app's own System.loadLibrary still loads libCodeOnBritevia.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the real NativeActivity, this registers no surface, input queue or layout
        // callbacks on the window, so the native side gets none of them.
        reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
