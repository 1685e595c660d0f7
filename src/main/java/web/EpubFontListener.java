/*
 * Callback contract: one method receives the JSON text that a page passed.
 */
package web;

/** A page in the reader's web window called native code with a JSON argument. */
public interface EpubFontListener {
    void onJsCallback(String json);
}
