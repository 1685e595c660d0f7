/*
 * Plain record that Searcher fills for each hit. Both positions are engine position strings, and
 * the chapter index comes from the start position.
 */
package com.torbedor.iReader.read.Search;

/** One hit of a full-text search: where it starts and ends in the book, and the text around it. */
public class SearchItem {
    public String mSearchPositionS;
    public String mSearchPositionE;
    public int mChapIndex;
    /** the hit with some text before and after it */
    public String mSearchContent;
}
