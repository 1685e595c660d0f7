package com.torbedor.iReader.voice.entity;

/** A book's listen relation: which audio type is linked to it and up to which chapter it may be heard. */
public class Relation {
    /** 1 = listen (narration) */
    public int type;
    /** the last chapter (one-based) the relation covers; 0 = every chapter */
    public int chapterLimit;
}
