/*
 * Builds a Line_SeekBar with a step button on each side of child 1 and checks what a button click
 * reports. The step helper makes each button, and its mAliquotValue is how far one click moves the
 * value. Without a button listener, a click moves the value and reports through
 * ListenerSeek.onSeek. Once setListenerBtnSeek is set, the expected events hold only that
 * listener's calls.
 */
package com.torbedor.iReader.View.box;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Line_SeekBarTest {

    private final List<String> events = new ArrayList<>();
    private Line_SeekBar bar;

    @Before
    public void setUp() {
        bar = new Line_SeekBar(RuntimeEnvironment.getApplication());
        bar.setListenerSeek(new ListenerSeek() {
            @Override
            public void onSeek(View view, int value, int progress) {
                events.add("seek " + value + " " + progress);
            }

            @Override
            public void adjust(View view, int value, int progress) {
            }
        });
    }

    private static Aliquot step(String text, int value) {
        // A negative step gets 1 in the third argument and a positive one gets 0; null text gives
        // the default label, "-" on the start button.
        Aliquot aliquot = new Aliquot(text, 0, value < 0 ? 1 : 0, 14, 0);
        aliquot.mAliquotValue = value;
        return aliquot;
    }

    @Test
    public void stepSeeksWithinTheRange() {
        // Range 1 to 100, starting at 99. The first faster click reaches 100 and reports progress
        // 99, which is the value minus the minimum 1. The second click is already at 100 and
        // reports nothing. Slower then goes back to 99, progress 98.
        bar.initSeek(100, 1, 99, step("slow", -1), step("fast", 1), false);
        View slower = bar.getChildAt(0);
        View faster = bar.getChildAt(2);
        assertEquals("slow", ((TextView) slower).getText().toString());
        faster.performClick();
        faster.performClick();
        slower.performClick();
        assertEquals(Arrays.asList("seek 100 99", "seek 99 98"), events);
    }

    @Test
    public void stepListenerGetsCurrentStepAndEnds() {
        bar.initSeek(10, 0, 9, step(null, -2), step(null, 2), true);
        bar.setListenerBtnSeek(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int current, int step, boolean isNext, boolean isPrev) {
                events.add(current + " " + step + " " + isNext + " " + isPrev);
            }
        });
        View start = bar.getChildAt(0);
        View end = bar.getChildAt(2);
        assertEquals("-", ((TextView) start).getText().toString());
        end.performClick();
        start.performClick();
        // Moves the value to 1, so the next backward step of 2 would pass the minimum 0.
        bar.setSeekParam(10, 0, 1);
        start.performClick();
        // Each call gets the value before the step. At 9, a step of 2 passes the maximum 10, so
        // isNext is true. The second call's 10 shows that the first click clamped to the maximum,
        // and at 10 a step of -2 stays in range. At 1, a step of -2 passes 0, so isPrev is true.
        assertEquals(Arrays.asList("9 2 true false", "10 -2 false false", "1 -2 false true"), events);
    }
}
