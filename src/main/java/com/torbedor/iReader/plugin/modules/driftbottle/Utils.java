package com.torbedor.iReader.plugin.modules.driftbottle;

/** State of the drift-bottle popup shared with the reader. */
public class Utils {
    /** set while a page shows a chapter footer: the drift bottle is not shown over it */
    public static boolean restrainDriftBottle;
}
