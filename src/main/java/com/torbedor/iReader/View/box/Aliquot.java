/*
 * Holds what a Line_SeekBar step button shows and how far a tap moves the value.
 * Line_SeekBar.newStepButton shows the text if there is one, else the icon, else a plain minus or
 * plus chosen by mSide. Neither constructor sets mAliquotValue, so it stays 0 until it is
 * assigned.
 */
package com.torbedor.iReader.View.box;

/** A step button at one end of a Line_SeekBar: its label or icon and the step it applies. */
public class Aliquot {
    /** Added to the bar's value when the button is tapped. */
    public int mAliquotValue;
    public String mText;
    public int mIconId;
    /** 1 for the start (left) end, 0 for the end (right). */
    public int mSide;
    public int mTextSizeSp;
    public int mTextColor;

    public Aliquot(String text, int iconId, int side, int textSizeSp, int textColor) {
        mText = text;
        mIconId = iconId;
        mSide = side;
        mTextSizeSp = textSizeSp;
        mTextColor = textColor;
    }

    /**
     * Leaves mText null, so the button shows the icon, or a sign when iconId is 0. The second
     * argument is not stored.
     */
    public Aliquot(int iconId, int unused, int side) {
        mIconId = iconId;
        mSide = side;
    }
}
