/*
 * Built with create() and the chained setters, one instance counts one book's reading or listening
 * time. start() and pause() bracket the stretches of activity, and any number of them add into
 * total. appendChapter gathers distinct chapter ids along the way. event() logs the sum and the
 * chapters, then clears both so the next count begins from zero.
 */
package com.torbedor.iReader.task;

import android.os.SystemClock;

import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * Times reading (or listening) of a book: start() and pause() add up the time spent, the chapters
 * read are collected, and event() reports the total (analytics go to LOG) and begins a new count.
 */
public class ReadDuration {
    private String readType = "";
    private String bookId = "";
    private String bookType = "";
    private int bookSrc;
    private final List<String> chapters = new ArrayList<>();
    /** time counted before the running stretch, in ms */
    private long total;
    /** when the running stretch began (elapsed realtime), 0 while paused */
    private long startTime;

    public static ReadDuration create() {
        return new ReadDuration();
    }

    /** "read" or "TTS" */
    public ReadDuration setReadType(String readType) {
        this.readType = readType;
        return this;
    }

    public ReadDuration setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public ReadDuration setBookType(String bookType) {
        this.bookType = bookType;
        return this;
    }

    public ReadDuration setBookSrc(int bookSrc) {
        this.bookSrc = bookSrc;
        return this;
    }

    /** a chapter was read in this count (each chapter once) */
    public ReadDuration appendChapter(String chapterId) {
        // contains() is a linear search, so each id is listed once, in first-read order; null ids
        // are dropped.
        if (chapterId != null && !chapters.contains(chapterId)) {
            chapters.add(chapterId);
        }
        return this;
    }

    public void start() {
        // A second start() while running is ignored, so the start of the running stretch is not
        // moved forward and time is not lost.
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        if (startTime != 0) {
            // Adds the running stretch into total; a pause while already paused adds nothing.
            total += SystemClock.elapsedRealtime() - startTime;
            startTime = 0;
        }
    }

    /** the time counted so far, in ms */
    private long getDuration() {
        // Includes the stretch still running without stopping it: with total 3000, started at
        // 10000 and called at 12000, it gives 5000.
        return total + (startTime == 0 ? 0 : SystemClock.elapsedRealtime() - startTime);
    }

    /**
     * Reports the time and chapters counted so far and starts a new count (still running when it
     * was running); nothing is reported for no time. realTime: report at once.
     */
    public void event(boolean realTime) {
        long duration = getDuration();
        if (duration > 0) {
            LOG.I("ReadDuration", readType + " book=" + bookId + " type=" + bookType + " src=" + bookSrc
                    + " ms=" + duration + " chapters=" + chapters);
        }
        // The count is reset even when nothing was logged, so zero-length counts leave no stale
        // chapters behind.
        total = 0;
        chapters.clear();
        if (startTime != 0) {
            // A running timer restarts from now, so the time just reported isn't counted again in
            // the next event.
            startTime = SystemClock.elapsedRealtime();
        }
    }
}
