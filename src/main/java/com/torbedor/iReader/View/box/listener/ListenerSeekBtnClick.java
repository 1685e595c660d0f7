/*
 * Set on a Line_SeekBar, it takes over a step button's report: Line_SeekBar then skips onSeek and
 * leaves it to this callback to act.
 */
package com.torbedor.iReader.View.box.listener;

/**
 * A step button of a Line_SeekBar was tapped: the value before the step and the step. isNext or
 * isPrev is set when the step would pass the bar's maximum or minimum.
 */
public interface ListenerSeekBtnClick {
    void onClick(int current, int step, boolean isNext, boolean isPrev);
}
