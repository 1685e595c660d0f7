/*
 * Process-wide singleton for the signed-in account. load copies the user name and token from
 * SPHelper into fields. The nickname and avatar are read from the same preferences on every call,
 * and the privacy flag from SPHelperTemp. Until load runs, the name and token stay empty, so
 * hasToken is false and the report parameters are empty.
 */
package com.torbedor.iReader.account;

import android.content.Context;
import android.text.TextUtils;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;

public class Account {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final Account sInstance = new Account();
    /** Name of the signed-in user; empty while no one is signed in. */
    private String mUserName = "";

    public static Account getInstance() {
        return sInstance;
    }

    public String getUserName() {
        return mUserName;
    }

    /** Token of the signed-in user; empty while no one is signed in. */
    private String mToken = "";

    /** Reads the signed-in user from the preferences (sign-in is a stand-in that refuses, so none is kept). */
    public void load(Context context, Object callback) {
        // Missing keys fall back to "", so a user who never signed in leaves both fields empty.
        mUserName = SPHelper.getInstance().getString("account_user_name", "");
        mToken = SPHelper.getInstance().getString("account_token", "");
    }

    public boolean hasToken() {
        // TextUtils.isEmpty treats null and "" alike, so either counts as signed out.
        return !TextUtils.isEmpty(mToken);
    }

    /** Whether the user accepted the privacy agreement (stored by t1.AgreementDialogs). */
    public boolean isPrivacyAgreed() {
        return SPHelperTemp.getInstance().getBoolean("privacy_agreed", false);
    }

    /** Display name of the signed-in user; empty while no one is signed in. */
    public String getNickName() {
        // Not cached, unlike the name and token, so a new value in the preferences shows at once.
        return SPHelper.getInstance().getString("account_nick_name", "");
    }

    /** Avatar address of the signed-in user; empty while no one is signed in. */
    public String getAvatarUrl() {
        return SPHelper.getInstance().getString("account_avatar", "");
    }

    /** The user parameter sent with the client's reports (the signed-in user's token); empty while signed out. */
    public String getUserParam() {
        // Returns the cached field, so it only changes after the next load.
        return mToken;
    }

    /** Address of the signed-in user's avatar picture; empty while no one is signed in. */
    public String getUserIcon() {
        return getAvatarUrl();
    }

    public boolean hasUserIcon() {
        return !TextUtils.isEmpty(getUserIcon());
    }

    /** The user id (p1) sent with the client's reports: the signed-in user's name; empty while signed out. */
    public String getP1() {
        return mUserName;
    }
}
