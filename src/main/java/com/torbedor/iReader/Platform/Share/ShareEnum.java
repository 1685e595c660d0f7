package com.torbedor.iReader.Platform.Share;

/** Share target. NONE opens the picker; NOTE opens the note card. */
public enum ShareEnum {
    QQ,
    QQ_ZONE,
    NOTE,
    NONE
}
