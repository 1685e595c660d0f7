/*
 * Holds one looked-up dictionary entry as public fields, built by DictWrapper.lookUp: Chinese
 * readings go under mCCInfo, English pronunciation blocks under mYbsInfos and inflections under
 * mBxInfo.
 */
package com.torbedor.iReader.dict;

/** A dictionary entry: Chinese readings (pinyin, meanings) and English pronunciations (parts of speech, inflections). */
public class DictParaphrasisInfo {
    public CCMeanInfo[] mCCInfos;
    public CCMeanInfo mCCInfo;
    public DictYbsInfo[] mYbsInfos;
    /**
     * Stays null unless lookUp found at least one inflection key for the word.
     */
    public DictBxInfo mBxInfo;

    public static class CCMeanInfo {
        /**
         * One reading for each matching line of the dictionary file.
         */
        public CCSpell[] mSpells;
    }

    /** One reading of a Chinese word: its pinyin, meanings (each with its example words) and notes. */
    public static class CCSpell {
        public String mSpell;
        public String[] mMeans;
        /**
         * Index for index with mMeans: the i-th string holds the example words of the i-th
         * meaning.
         */
        public String[] mWords;
        public String mPhrase;
        public String mAntonym;
        public String mSynonym;
        public String mUsage;
        public String mSentences;
    }

    /** An English pronunciation block: UK, US and common phonetics, and the meanings by part of speech. */
    public static class DictYbsInfo {
        public String mDjFy;
        public String mKkFy;
        public String mCoFy;
        public DictCxsInfo[] mCxsInfo;
    }

    public static class DictCxsInfo {
        /**
         * mCx is the part of speech and mJxs its meanings, both from one cx= field.
         */
        public String mCx;
        public String[] mJxs;
    }

    /** Inflections of an English word. */
    public static class DictBxInfo {
        public String mPast;
        public String mIng;
        public String mDone;
        public String mThird;
        public String mPl;
    }
}
