/*
 * Callback contract: one method receives a page's JSON result as text.
 */
package web;

/** A web page returned a JSON result. */
public interface JsonResultListener {
    void onJsonResult(String json);
}
