/*
 * Checks ReadDuration's report by advancing Robolectric's system clock around start and pause,
 * then reading the lines it logs under its own tag.
 */
package com.torbedor.iReader.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/** Reading time: only started stretches count, each report starts a new count, each chapter is listed once. */
@RunWith(RobolectricTestRunner.class)
public class ReadDurationTest {

    @Test
    public void event_reportsTheTimeReadSinceTheLastReport() {
        ReadDuration duration = ReadDuration.create().setReadType("read").setBookId("9");
        duration.start();
        // 3000 ms pass while started and 5000 ms pass while paused. Only the started stretch
        // counts, so the report says ms=3000.
        ShadowSystemClock.advanceBy(Duration.ofMillis(3000));
        duration.pause();
        ShadowSystemClock.advanceBy(Duration.ofMillis(5000));
        // Chapter 1 is appended twice but reported once, in the order first appended: [1, 2].
        duration.appendChapter("1").appendChapter("2").appendChapter("1");
        duration.event(false);
        // A second report right after the first adds no log line, as the size check of 1 shows.
        duration.event(false);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ReadDuration");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg, logs.get(0).msg.contains("ms=3000 chapters=[1, 2]"));
    }
}
