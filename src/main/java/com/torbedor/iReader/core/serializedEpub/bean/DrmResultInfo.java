/*
 * A plain holder of public fields describing a failed DRM check, filled and read elsewhere without
 * validation.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

/** Why a chapter's DRM check failed: the book and chapter, a status, a message and its type. */
public class DrmResultInfo {
    public int bookId;
    public int chapterId;
    public int mStatus;
    public int msgType;
    public String msg;
}
