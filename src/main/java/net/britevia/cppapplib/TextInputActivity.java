/*
 * Builds a text-entry screen entirely in code from intent extras: a label, an edit field and OK
 * and cancel buttons, with colours given as ARGB components. The type extra picks the field style:
 * 0 is single-line text, 1 is multi-line text that fills the free space, and 2 is a single-line
 * masked password. Either button passes the native handle p and the current text to returnInput,
 * with 1 for OK and 0 for cancel. It then sets RESULT_OK and finishes.
 */
package net.britevia.cppapplib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TextInputActivity extends Activity {
    /**
     * The result argument is 1 when OK is pressed and 0 when cancel is pressed. The text is sent
     * in both cases.
     */
    public native void returnInput(long p, int result, String text);
    /**
     * Calls Display.getSize through reflection. Any failure is swallowed and outSize is left as it
     * was, so a fresh Point stays at (0, 0).
     */
    public void overrideGetSize(Display display, Point outSize) {
        try {
            Class<?> c = Display.class;
            Class<?> pt = Class.forName("android.graphics.Point");
            Method getSize = c.getMethod("getSize", pt);
            getSize.invoke(display, outSize);
        } catch (NoSuchMethodException | ClassNotFoundException
            | IllegalAccessException | InvocationTargetException e) {
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // Missing extras fall back to 0 or null. A missing alpha therefore gives alpha 0, a fully
        // transparent colour, and a missing string gives null text.
        final long p = i.getLongExtra("p", 0);
        final int type = i.getIntExtra("type", 0);
        final String name = i.getStringExtra("name");
        final int name_color_r = i.getIntExtra("name_color_r", 0);
        final int name_color_g = i.getIntExtra("name_color_g", 0);
        final int name_color_b = i.getIntExtra("name_color_b", 0);
        final int name_color_a = i.getIntExtra("name_color_a", 0);
        final int bg_color_r = i.getIntExtra("bg_color_r", 0);
        final int bg_color_g = i.getIntExtra("bg_color_g", 0);
        final int bg_color_b = i.getIntExtra("bg_color_b", 0);
        final int bg_color_a = i.getIntExtra("bg_color_a", 0);
        final String default_text = i.getStringExtra("default_text");
        final String ok_text = i.getStringExtra("ok_text");
        final String cancel_text = i.getStringExtra("cancel_text");
        
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        overrideGetSize(display, size);
        
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Color.argb takes alpha first, then red, green and blue.
        linearLayout.setBackgroundColor(Color.argb(bg_color_a, bg_color_r, bg_color_g, bg_color_b));
        TextView textView = new TextView(this);
        textView.setText(name);
        textView.setTextColor(Color.argb(name_color_a, name_color_r, name_color_g, name_color_b));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(textView, lp);
        
        final TextInputActivity activity = this;      
        final EditText editText = new EditText(this);
        // Type 1 uses setRawInputType, which sets the keyboard class without the setup that
        // setInputType applies. Every other type goes through setInputType, which adds the
        // visible-password variation only for type 2.
        if (type == 1) {
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | (type == 2 ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : 0));
        }
        editText.setText(default_text);
        editText.setGravity(Gravity.TOP);
        if (type == 0 || type == 2) {
            editText.setMaxLines(1);
        }
        if (type == 2) {
            // The visible-password variation only changes the keyboard; this transformation is
            // what masks the shown characters.
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Type 1 gets full height with weight 1, so it takes the space left above the button row.
        // For a type outside 0 to 2, lp still points to the object used for the label, for example
        // a type of 3 gives full width and wrapped height.
        if (type == 0 || type == 2) {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else if (type == 1) {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1.0f;
        }
        linearLayout.addView(editText, lp);
        
        LinearLayout linearLayoutButtons = new LinearLayout(this);
        linearLayoutButtons.setOrientation(LinearLayout.HORIZONTAL);
        Button button = new Button(this);
        button.setText(ok_text);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // returnInput runs before finish, so native code receives the text while the
                // activity is still alive.
                activity.returnInput(p, 1, editText.getText().toString());
                setResult(RESULT_OK);
                finish();
            }
        });
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutButtons.addView(button, lp);
        
        Button cancel_button = new Button(this);
        cancel_button.setText(cancel_text);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel also sends the current text, marked with result 0, and still sets
                // RESULT_OK, so the activity result does not tell OK from cancel.
                activity.returnInput(p, 0, editText.getText().toString());
                setResult(RESULT_OK);
                finish();
            }
        });
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutButtons.addView(cancel_button, lp);
        
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(linearLayoutButtons, lp);
        
        // The whole tree is built before it is set, and no layout resource is used.
        setContentView(linearLayout);
    }
}
