/*
 * Calls MainActivity's private ShowTextInput the way the native core does. It opens the
 * TextInputActivity from the intent MainActivity started for result. It then checks the layout
 * that activity builds and the line the core receives on the "CodeOnBritevia" log tag. Views are
 * found by position in the root layout: the label at 0, the edit text at 1 and a button row at 2
 * holding OK and Cancel. Each test must call open first, because open fills all four fields.
 */
package net.britevia.cppapplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TextInputActivityTest {
    private MainActivity main;
    private ShadowActivity.IntentForResult started;
    private TextInputActivity input;
    private LinearLayout layout;

    /** Asks for text as the native core does and opens the activity that MainActivity started. */
    private void open(int type) throws Exception {
        main = MainActivityTest.launch(new Intent(Intent.ACTION_MAIN));
        // Token 9 comes back as p=9. "hi" is the starting text and "OK" and "Cancel" are the
        // button labels, as the checks below show.
        MainActivityTest.call(main, "ShowTextInput", 9L, type, "Name", 255, 0, 0, 255, 0, 0, 255, 128, "hi", "OK", "Cancel");
        started = shadowOf(main).getNextStartedActivityForResult();
        // The activity is built from the exact intent MainActivity started, so it sees the extras
        // ShowTextInput put there.
        input = Robolectric.buildActivity(TextInputActivity.class, started.intent).setup().get();
        // The first child of the content frame is the activity's root LinearLayout.
        layout = (LinearLayout) ((ViewGroup) input.findViewById(android.R.id.content)).getChildAt(0);
    }

    private EditText editText() {
        return (EditText) layout.getChildAt(1);
    }

    private void click(int button, String expected) {
        ((ViewGroup) layout.getChildAt(2)).getChildAt(button).performClick();
        List<ShadowLog.LogItem> core = ShadowLog.getLogsForTag("CodeOnBritevia");
        assertEquals(1, core.size());
        assertEquals(expected, core.get(0).msg);
        // Both buttons set RESULT_OK; only result=0 or result=1 in the core's line tells them
        // apart.
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertTrue(input.isFinishing());
    }

    @Test
    public void okHandsTypedTextToCore() throws Exception {
        open(0);
        assertEquals(0, started.requestCode);
        TextView label = (TextView) layout.getChildAt(0);
        assertEquals("Name", label.getText().toString());
        assertEquals(Color.RED, label.getCurrentTextColor());
        assertEquals(Color.argb(128, 0, 0, 255), ((ColorDrawable) layout.getBackground()).getColor());
        assertEquals("hi", editText().getText().toString());
        assertEquals("OK", ((TextView) ((ViewGroup) layout.getChildAt(2)).getChildAt(0)).getText().toString());
        editText().setText("typed text");
        click(0, "returnInput p=9 result=1 text=typed text");
        // Hands the result back to MainActivity, which logs it under the tag as spelled; -1 is
        // RESULT_OK.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("requestCode:0 resultCode:-1", ShadowLog.getLogsForTag("onActivityResule").get(0).msg);
    }

    @Test
    public void cancelHandsCurrentTextWithResultZero() throws Exception {
        open(0);
        // Cancel still passes the current text, here the untouched starting "hi", with result 0.
        click(1, "returnInput p=9 result=0 text=hi");
    }

    @Test
    public void passwordTypeIsMaskedSingleLine() throws Exception {
        // Type 2 masks the input and limits it to one line.
        open(2);
        assertTrue(editText().getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(1, editText().getMaxLines());
    }

    @Test
    public void multiLineTypeTakesLeftoverHeight() throws Exception {
        open(1);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) editText().getLayoutParams();
        // Type 1 gives the edit text weight 1 with MATCH_PARENT height, so it takes the height the
        // label and buttons leave.
        assertEquals(1.0f, lp.weight, 0f);
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, lp.height);
    }
}
