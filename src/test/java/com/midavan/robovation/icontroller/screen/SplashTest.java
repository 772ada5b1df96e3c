/*
 * Checks under Robolectric how a splash screen ends. A subclass counts each onSplashFinished call,
 * and the tests end the splash either by a touch or by waiting out its timer. Both tests pump the
 * main looper so that work posted to the UI thread runs, then assert that the count is exactly
 * one.
 */
package com.midavan.robovation.icontroller.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** A product's splash screen: it counts the calls of onSplashFinished. */
    public static class CountingSplash extends SplashSCN {
        final AtomicInteger finished = new AtomicInteger();

        @Override
        protected void onSplashFinished() {
            finished.incrementAndGet();
        }
    }

    @Test
    public void aTouchFinishesTheSplashOnce() throws Exception {
        CountingSplash splash = Robolectric.buildActivity(CountingSplash.class).setup().get();
        // A down and an up at (10, 10) make one full tap, and the count must be 1 after both, so
        // the tap finishes the splash once and not once per event.
        splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(1, splash.finished.get());
        Thread.sleep(3000); // past the timer's 3 s: the cancelled timer does not call it again
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, splash.finished.get());
    }

    @Test
    public void withoutATouchTheSplashFinishesAfterThreeSeconds() throws Exception {
        CountingSplash splash = Robolectric.buildActivity(CountingSplash.class).setup().get();
        assertEquals(0, splash.finished.get());
        // Polls at most 70 times at 50 ms each, 3.5 s in all, which gives the 3 s timer half a
        // second of slack; the loop stops as soon as the count leaves 0.
        for (int wait = 0; wait < 70 && splash.finished.get() == 0; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle(); // the timer finishes it on the UI thread
        }
        assertEquals(1, splash.finished.get());
    }
}
