package com.alex.haier.listeners;

import com.alex.haier.bean.UserInfo;

/** The game's login listener: 0 logged in, 1 the login screen closed, 3 logged out. */
public interface LoginListener {
    void onLoginResult(int code, UserInfo info);
}
