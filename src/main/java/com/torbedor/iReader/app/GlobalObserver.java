/*
 * A process-wide registry of listeners for two global display changes: night mode switches and
 * EPUB font switches. Screens register themselves, whoever makes the change calls the notify
 * method, and each observer is called on the caller's thread. The lists hold strong references, so
 * an observer stays reachable until it unregisters.
 */
package com.torbedor.iReader.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GlobalObserver {

    private static final GlobalObserver sInstance = new GlobalObserver();
    /**
     * Copy-on-write lists make each notify loop walk a snapshot. An observer may unregister during
     * its own callback without a ConcurrentModificationException, and one added during a notify is
     * called only from the next notify.
     */
    private final List<NightChangeObserver> mNightObservers = new CopyOnWriteArrayList<>();
    private final List<EpubFontSwitchObserver> mEpubFontObservers = new CopyOnWriteArrayList<>();

    public static GlobalObserver getInstance() {
        return sInstance;
    }

    public void registerNightChangeObserver(NightChangeObserver observer) {
        // Compares with equals, so registering the same observer twice still gets it only one
        // callback per notify.
        if (!mNightObservers.contains(observer)) {
            mNightObservers.add(observer);
        }
    }

    public void unRegisterNightChangeObserver(NightChangeObserver observer) {
        mNightObservers.remove(observer);
    }

    /** Tells every registered observer that night mode was switched. */
    public void notifyNightChanged() {
        for (NightChangeObserver observer : mNightObservers) {
            observer.onNightChanged();
        }
    }

    public interface NightChangeObserver {
        void onNightChanged();
    }

    public void registerEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
        if (!mEpubFontObservers.contains(observer)) {
            mEpubFontObservers.add(observer);
        }
    }

    public void unRegisterEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
        mEpubFontObservers.remove(observer);
    }

    /** Tells every registered observer that EPUB text switched to (show) or from the system font. */
    public void notifyEpubFontSwitch(boolean show) {
        for (EpubFontSwitchObserver observer : mEpubFontObservers) {
            observer.onEpubFontSwitchRefresh(show);
        }
    }

    public interface EpubFontSwitchObserver {
        void onEpubFontSwitchRefresh(boolean show);
    }
}
