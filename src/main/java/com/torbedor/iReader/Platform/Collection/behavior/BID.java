package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * Ids sent with the behaviour events.
 */
public class BID {
    /** why speech stopped */
    public enum TTSStopBy {
        fee, reachEnd, notRecord, back
    }

    /** where a menu was opened */
    public enum MenuPosition {
        bookview_top_menu
    }
}
