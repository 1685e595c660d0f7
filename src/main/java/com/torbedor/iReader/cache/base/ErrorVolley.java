/*
 * A checked exception carrying only a message, handed to listeners rather than thrown.
 */
package com.torbedor.iReader.cache.base;

/** Why an image request failed. */
public class ErrorVolley extends Exception {
    public ErrorVolley(String message) {
        super(message);
    }
}
