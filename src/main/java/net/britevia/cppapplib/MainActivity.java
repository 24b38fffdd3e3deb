/*
 * Runs as a native activity that loads the CodeOnBritevia library and keeps a few values for later
 * reads: the window size in windowSize, and the URI of a VIEW intent in uriString. ShowTextInput
 * and callExecute both post their work to the UI thread. ShowTextInput starts TextInputActivity
 * for a result under request code 0. callExecute turns on keep-screen-on and starts a NetworkHttp
 * task with the given arguments. The window size is measured in onCreate and measured again on
 * every configuration change, so getWindowSize reflects the latest layout.
 */
package net.britevia.cppapplib;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MainActivity extends NativeActivity {
    static {
        // The static initializer runs once, when the class is first initialized, before any
        // MainActivity instance is created.
        System.loadLibrary("CodeOnBritevia");
    }
    public final int rv = 0;
    private String uriString;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window size is measured before the intent is read, so windowSize is filled even when
        // no VIEW URI arrives.
        checkWindowSize();
        Intent intent = getIntent();
        String action = intent.getAction();
        Log.d("BriteviaLibLog.txt", "onCreate action " + action);
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();            
            // Only a VIEW intent has its URI kept; otherwise, or when it carries no URI,
            // uriString stays null, and getUriString returns null.
            this.uriString = uri == null ? null : uri.toString();
            Log.d("BriteviaLibLog.txt", "onCreate uriString " + uriString);
        }
    }

    /**
     * Each argument becomes an extra under a key of the same name. TextInputActivity reads these
     * back with the same keys, so a renamed key must change in both places. p is passed through
     * unchanged and returns through TextInputActivity.returnInput, not through onActivityResult.
     */
    private void ShowTextInput(final long p, final int type, final String name, final int name_color_r, final int name_color_g, final int name_color_b, final int name_color_a, final int bg_color_r, final int bg_color_g, final int bg_color_b, final int bg_color_a, final String default_text, final String ok_text, final String cancel_text) {
       final Activity activity = this;
       runOnUiThread(new Runnable() {
           public void run() {
               Intent i = new Intent(activity, TextInputActivity.class);
               i.putExtra("p", p);
               i.putExtra("type", type);
               i.putExtra("name", name);
               i.putExtra("name_color_r", name_color_r);
               i.putExtra("name_color_g", name_color_g);
               i.putExtra("name_color_b", name_color_b);
               i.putExtra("name_color_a", name_color_a);
               i.putExtra("bg_color_r", bg_color_r);
               i.putExtra("bg_color_g", bg_color_g);
               i.putExtra("bg_color_b", bg_color_b);
               i.putExtra("bg_color_a", bg_color_a);
               i.putExtra("default_text", default_text);
               i.putExtra("ok_text", ok_text);
               i.putExtra("cancel_text", cancel_text);
               activity.startActivityForResult(i, 0);
           }
       });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResule", "requestCode:" + requestCode + " resultCode:" + resultCode);
        // Only logging happens here. Both of TextInputActivity's buttons set RESULT_OK, so this
        // branch runs for OK and cancel alike.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Log.d("EditTextTest", "return to EditTextTest");
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // windowSize is refreshed before the superclass handles the change.
        checkWindowSize();
     
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * The task is created and executed on the UI thread, where an AsyncTask is meant to be
     * started. The keep-screen-on flag set here is cleared by NetworkHttp's finally block once the
     * request ends. The empty string passed to execute is not read, because the request uses the
     * task's fields.
     */
    private void callExecute(final long p, final String url, final String method, final String params) {
        class Task implements Runnable {
            long p;
            String url;
            String method;
            String params;
            Activity activity;
            Task(long p, String url, String method, String params, Activity activity) {
                this.p = p;
                this.url = url;
                this.method = method;
                this.params = params;
                this.activity = activity;
            }
            public void run() {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                NetworkHttp http = new NetworkHttp(p, this.url, this.method, this.params, activity);
                http.execute("");
            }
        }
        runOnUiThread(new Task(p, url, method, params, this));
    }
    
    private String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }
    
    private String getProductName() {
        return Build.MODEL;
    }
    
    private String getUriString() {
        return uriString;
    }
    
    /**
     * A single Point instance is reused. checkWindowSize writes into it in place, and
     * getWindowSize hands out that same object, so holders of it see later updates.
     */
    private Point windowSize = new Point();
    private void checkWindowSize() {
        Display display = getWindowManager().getDefaultDisplay();
        // Display.getSize is looked up by reflection. If the lookup or the call fails, the older
        // getWidth and getHeight values are used instead.
        try {
            Class<?> c = Display.class;
            Class<?> pt = Class.forName("android.graphics.Point");
            Method getSize = c.getMethod("getSize", pt);
            getSize.invoke(display, windowSize);
        } catch (InvocationTargetException | IllegalAccessException
            | ClassNotFoundException | NoSuchMethodException e) {
                windowSize.x = display.getWidth();
                windowSize.y = display.getHeight();
        }
    }
    private Point getWindowSize() {
        return windowSize;
    }
   
}
