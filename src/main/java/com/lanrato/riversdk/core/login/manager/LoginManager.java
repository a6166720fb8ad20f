/*
 * Reports whether a user is logged in, read from the shared UserInformation instance.
 */
package com.lanrato.riversdk.core.login.manager;

import com.lanrato.riversdk.core.model.UserInformation;

/**
 * Login state queries.
 */
public class LoginManager {

    public static boolean hasLogin() {
        return UserInformation.getInstance().getLoginStatus();
    }
}
