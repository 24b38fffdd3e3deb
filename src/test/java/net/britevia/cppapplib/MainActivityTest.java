/*
 * Robolectric tests for MainActivity that reach its private methods by reflection, the way the
 * native core calls them over JNI. They check the window size it reports, the URI it keeps from a
 * view intent, its host queries and the wraparound of AndroidLibTest.add. The launch and call
 * helpers are static so the other test classes here reuse them.
 */
package net.britevia.cppapplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Calls a private method as the native core does through JNI. */
    static Object call(Object target, String name, Object... args) throws Exception {
        // The match is by name alone, so the first declared method with that name wins, overloads
        // are not told apart, and inherited methods are never found.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                // The target methods are private, so invoke would throw IllegalAccessException
                // without this.
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        // Reached only when no declared method carries that name.
        throw new NoSuchMethodException(name);
    }

    static MainActivity launch(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so onCreate has run before
        // any state is read.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void startFillsWindowSizeAndKeepsOnlyViewUri() throws Exception {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        Point size = (Point) call(main, "getWindowSize");
        // With Robolectric's default screen, 320 wide and 470 tall, the reported size is portrait.
        assertEquals(new Point(320, 470), size);
        // ACTION_MAIN has no data URI, so nothing is kept.
        assertNull(call(main, "getUriString"));

        MainActivity viewer = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a?b=1")));
        assertEquals("https://example.org/a?b=1", call(viewer, "getUriString"));
        // The last entry is read because earlier launches in the same test may have logged under
        // this tag too.
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("BriteviaLibLog.txt");
        assertEquals("onCreate uriString https://example.org/a?b=1", log.get(log.size() - 1).msg);
    }

    @Test
    public void rotationUpdatesWindowSizeInPlace() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Point size = (Point) call(controller.get(), "getWindowSize");
        // Switches the qualifiers to landscape; configurationChange then delivers it to the
        // running activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // assertSame shows that the Point handed out before rotation is updated rather than
        // replaced, so it now reads 470 by 320.
        assertSame(size, call(controller.get(), "getWindowSize"));
        assertEquals(new Point(470, 320), size);
    }

    @Test
    public void queriesAnswerHostValues() throws Exception {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(Build.VERSION.RELEASE, call(main, "getVersionRelease"));
        assertEquals(Build.MODEL, call(main, "getProductName"));
    }

    @Test
    public void addWrapsOnOverflow() {
        assertEquals(5, AndroidLibTest.add(2, 3));
        // Java int addition wraps in two's complement: MAX_VALUE + 1 becomes MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, AndroidLibTest.add(Integer.MAX_VALUE, 1));
    }
}
