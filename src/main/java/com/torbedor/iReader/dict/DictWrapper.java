/*
 * Reads the whole dictionary file on every lookup, scans each line for the word and builds a
 * DictParaphrasisInfo from the matching lines, then reports to the listener before returning. The
 * folder lives in one static field shared by all callers, so initDict must run before
 * translateWord; lookUp takes an explicit path instead. Two helpers build encoded search links for
 * outside pages.
 */
package com.torbedor.iReader.dict;

import com.torbedor.iReader.dict.DictParaphrasisInfo.CCSpell;
import com.torbedor.iReader.dict.DictParaphrasisInfo.DictCxsInfo;
import com.torbedor.iReader.dict.DictParaphrasisInfo.DictYbsInfo;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.window.WindowReadHighlight;

import java.util.ArrayList;
import java.util.List;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Looks words up in an installed dictionary: initDict gives the dictionary plugin's folder. Its
 * dict.txt is UTF-8 text, one reading of a word a line: tab-separated key=value fields, the first
 * one word=, lists split by '|'. A Chinese reading has spell, mean, words (the example words of each
 * meaning), phrase, antonym, synonym, usage, sentences; an English one uk, us, co (phonetics), cx
 * (part of speech:meanings, once per part of speech) and the inflections past, ing, done, third, pl.
 */
public class DictWrapper {
    public static final String DICT_FILE_NAME = "dict.txt";
    /**
     * The folder is joined straight to the file name, so it must end with a path separator.
     */
    private static String sDictDir;

    /**
     * The second argument is ignored; a later call replaces the folder, and null turns lookups
     * back into errors.
     */
    public static void initDict(String dir, boolean unused) {
        sDictDir = dir;
    }

    /** Looks the word up in the dictionary that initDict gave; without one the lookup fails. */
    public static void translateWord(String word, TranslateWordListener listener) {
        if (sDictDir == null) {
            listener.TranslateError();
        } else {
            lookUp(sDictDir + DICT_FILE_NAME, word, listener);
        }
    }

    /** TranslateOk with the word's entry in the file (null when it has none), TranslateError when the file can't be read. */
    public static void lookUp(String path, String word, TranslateWordListener listener) {
        // The whole file is read into memory on each call; a null result is treated as an
        // unreadable file.
        String text = FILE.read(path);
        if (text == null) {
            listener.TranslateError();
            return;
        }
        // A translation of the text is asked for: a dictionary has its entry only.
        word = word.replace(WindowReadHighlight.TRANSLATE_SUFFIX, "").trim();
        DictParaphrasisInfo info = new DictParaphrasisInfo();
        DictParaphrasisInfo.DictBxInfo bx = new DictParaphrasisInfo.DictBxInfo();
        List<CCSpell> spells = new ArrayList<>();
        List<DictYbsInfo> ybs = new ArrayList<>();
        // Splits on LF or CRLF; every line whose first field matches becomes one reading, so a
        // word may have several.
        for (String line : text.split("\r?\n")) {
            String[] fields = line.split("\t");
            // The case is ignored and the first field must be exactly "word=" plus the trimmed
            // word, e.g. "Word=Run" matches run; a line without tabs is compared whole.
            if (!fields[0].equalsIgnoreCase("word=" + word)) {
                continue;
            }
            CCSpell spell = new CCSpell();
            DictYbsInfo yb = new DictYbsInfo();
            List<DictCxsInfo> cxs = new ArrayList<>();
            for (int i = 1; i < fields.length; i++) {
                // A field without '=' gets an empty key, which falls to default and is skipped; eq
                // + 1 is then 0, so value would be the whole field.
                int eq = fields[i].indexOf('=');
                String key = eq < 0 ? "" : fields[i].substring(0, eq);
                String value = fields[i].substring(eq + 1);
                switch (key) {
                    case "spell": spell.mSpell = value; break;
                    case "mean": spell.mMeans = value.split("\\|"); break;
                    case "words": spell.mWords = value.split("\\|"); break;
                    case "phrase": spell.mPhrase = value; break;
                    case "antonym": spell.mAntonym = value; break;
                    case "synonym": spell.mSynonym = value; break;
                    case "usage": spell.mUsage = value; break;
                    case "sentences": spell.mSentences = value; break;
                    case "uk": yb.mDjFy = value; break;
                    case "us": yb.mKkFy = value; break;
                    case "co": yb.mCoFy = value; break;
                    case "cx": {
                        DictCxsInfo cx = new DictCxsInfo();
                        // A cx value without ':' has colon -1, which leaves the part of speech
                        // empty and takes the whole value as meanings; "n:run|race" gives "n" and
                        // [run, race].
                        int colon = value.indexOf(':');
                        cx.mCx = value.substring(0, Math.max(colon, 0));
                        cx.mJxs = value.substring(colon + 1).split("\\|");
                        cxs.add(cx);
                        break;
                    }
                    // All matching lines share one bx, so a later line's inflection overwrites an
                    // earlier one; mBxInfo is attached only once some inflection is seen.
                    case "past": bx.mPast = value; info.mBxInfo = bx; break;
                    case "ing": bx.mIng = value; info.mBxInfo = bx; break;
                    case "done": bx.mDone = value; info.mBxInfo = bx; break;
                    case "third": bx.mThird = value; info.mBxInfo = bx; break;
                    case "pl": bx.mPl = value; info.mBxInfo = bx; break;
                    default: break;
                }
            }
            // A line counts as Chinese when it has spell or mean; any other line, even one without
            // English fields, becomes a pronunciation block with that line's cx entries.
            if (spell.mSpell != null || spell.mMeans != null) {
                spells.add(spell);
            } else {
                yb.mCxsInfo = cxs.toArray(new DictCxsInfo[0]);
                ybs.add(yb);
            }
        }
        // No matching line gives TranslateOk with null rather than TranslateError, which is kept
        // for an unreadable file or an unset folder.
        if (spells.isEmpty() && ybs.isEmpty()) {
            // The cast picks the DictParaphrasisInfo overload; a bare null would be ambiguous
            // between the two TranslateOk methods.
            listener.TranslateOk((DictParaphrasisInfo) null);
            return;
        }
        if (!spells.isEmpty()) {
            info.mCCInfo = new DictParaphrasisInfo.CCMeanInfo();
            info.mCCInfo.mSpells = spells.toArray(new CCSpell[0]);
        }
        if (!ybs.isEmpty()) {
            info.mYbsInfos = ybs.toArray(new DictYbsInfo[0]);
        }
        listener.TranslateOk(info);
    }

    /** The encyclopedia's page for the text. */
    public static String generateBaikeSearchUrl(String text) {
        return searchUrl("https://baike.baidu.com/search?word=", text);
    }

    /** The Iciba dictionary's page for the word. */
    public static String generateIcibaSearchUrl(String word) {
        return searchUrl("https://www.iciba.com/word?w=", word);
    }

    /**
     * URL-encodes the text as UTF-8 and appends it to the prefix; Java always supports UTF-8, so
     * the null branch is not reached in practice.
     */
    private static String searchUrl(String prefix, String text) {
        try {
            return prefix + URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
