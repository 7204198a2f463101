package com.fenmebex.kyy.appConfig;

/**
 * A second screen stack, for the login-flow screens (BaseLoginActivity), so that the whole flow
 * can be closed at once when the user has logged in.
 */
public class AppLoginManager extends AppManager {

    private static AppLoginManager instance;

    private AppLoginManager() {
    }

    public static synchronized AppLoginManager getAppManager() {
        if (instance == null) {
            instance = new AppLoginManager();
        }
        return instance;
    }
}
