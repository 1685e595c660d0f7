/*
 * Two hooks around an account switch, each given the old and new user names.
 */
package com.torbedor.iReader.account;

/** Asked around a change of the signed-in account; false vetoes it. */
public interface IAccountChangeCallback {
    boolean onBeforeAccountChange(String oldUserName, String newUserName);

    boolean onAfterAccountChange(String oldUserName, String newUserName);
}
