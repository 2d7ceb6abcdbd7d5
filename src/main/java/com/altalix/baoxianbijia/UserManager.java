/*
 * Login state is kept as one saved user name in shared preferences, and a non-empty name means
 * logged in. Logging in with an empty name therefore leaves isLogin false.
 */
package com.altalix.baoxianbijia;

import android.content.Context;

import util.XMLPreferenceUtil;

public class UserManager {
    private static final String KEY_LOGIN_USERNAME = "login_username";
    private static final UserManager sInstance = new UserManager();

    public static UserManager getInstance(){
        return sInstance;
    }

    public boolean isLogin(Context context){
        return !XMLPreferenceUtil.getString(context, KEY_LOGIN_USERNAME, "").isEmpty();
    }

    public void login(Context context, String username){
        XMLPreferenceUtil.putStringApply(context, KEY_LOGIN_USERNAME, username);
    }
}
