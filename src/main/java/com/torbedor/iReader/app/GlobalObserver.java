package com.torbedor.iReader.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GlobalObserver {

    private static final GlobalObserver sInstance = new GlobalObserver();
    private final List<NightChangeObserver> mNightObservers = new CopyOnWriteArrayList<>();

    public static GlobalObserver getInstance() {
        return sInstance;
    }

    public void registerNightChangeObserver(NightChangeObserver observer) {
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
}
