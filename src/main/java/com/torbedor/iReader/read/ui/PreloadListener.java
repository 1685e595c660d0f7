package com.torbedor.iReader.read.ui;

/** Told about each chapter around the one read that is ready to be shown (ChapterPreloader). */
public interface PreloadListener {
    /** chapterNumber is one-based */
    void onChapterReady(int chapterNumber);
}
