package com.pribetra.sunview;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribetra.sunview.utils.NotificaitonUtils;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: waiting for work on other threads, reading a notification's views. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** A new NotificaitonUtils for each test, bound to that test's application. */
    public static void resetNotificaitonUtils() throws Exception {
        Field field = NotificaitonUtils.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The notification's custom view, inflated. */
    public static View contentOf(Context context, Notification notification) {
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    public static String text(View root, int id) {
        View view = root.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }
}
