/*
 * A single-method callback whose onComplete carries no data and returns nothing.
 */
package loadcallback;

/** Told when a requested chapter has loaded. */
public interface LoadCallbackParams {
    void onComplete();
}
