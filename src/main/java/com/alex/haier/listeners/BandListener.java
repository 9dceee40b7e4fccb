package com.alex.haier.listeners;

import com.alex.haier.bean.UserInfo;

/** The game's bind listener: 0 account bound, 1 closed, 4 email bound. */
public interface BandListener {
    void onBindResult(int code, UserInfo info);
}
