package com.torbedor.iReader.ui.window;

/** The auto-scroll panel's changes: the speed (addOrReduce 1 or -1 for a step button, 0 for a drag) and stop. */
public interface ListenerAutoScroll {
    void changeSpeed(int speed, int addOrReduce);

    void changeScrollStatus(boolean isStop);
}
