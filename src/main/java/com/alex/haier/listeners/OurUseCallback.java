package com.alex.haier.listeners;

import com.alex.haier.bean.BindInfo;
import com.alex.haier.bean.UserMsg;

/**
 * The SDK's own callbacks between its login and bind steps.
 */
public interface OurUseCallback {

    interface LoginCallback {
        void onLoginResult(int code, UserMsg userMsg);
    }

    interface BindInfoCallback {
        void onBindInfoResult(int code, BindInfo bindInfo);
    }
}
