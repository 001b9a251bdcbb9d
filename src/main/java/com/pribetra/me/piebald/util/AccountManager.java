package com.pribetra.me.piebald.util;

import android.preference.PreferenceManager;

import com.pribetra.me.piebald.App;

/**
 * The signed-in user is the one whose access token the app's default preferences keep under
 * ACCESS_TOKEN. Signing in is not part of this app.
 */
public class AccountManager {
    public static final String ACCESS_TOKEN = "access_token";
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public String getAccessToken() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString(ACCESS_TOKEN, null);
    }

    public boolean isLoggedIn() {
        return getAccessToken() != null;
    }
}
