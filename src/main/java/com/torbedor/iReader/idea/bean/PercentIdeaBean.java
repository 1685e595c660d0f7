/*
 * Marks itself as a percent idea and treats any noteType other than 1 as private.
 */
package com.torbedor.iReader.idea.bean;

/** An idea written on a page rather than on a highlight: kept at a percent of its chapter. */
public class PercentIdeaBean extends LocalIdeaBean {
    /** where in the chapter the page ends, 0..1 */
    public float percent;
    /** 1 = public, 2 = private */
    public int noteType = 2;

    @Override
    public boolean isPercent() {
        return true;
    }

    @Override
    public boolean isPrivate() {
        // A new idea starts private, since noteType defaults to 2.
        return noteType != 1;
    }
}
