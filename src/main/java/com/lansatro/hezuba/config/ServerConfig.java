package com.lansatro.hezuba.config;

import com.lansatro.hezuba.utils.UserPrefs;

/**
 * 服务器环境配置。PrivateSetActivity stores the environment in the pref server_env (0 online, any
 * other value test); ApiUrls reads the base URL once when it is loaded, so a change applies after
 * a restart. The base URLs are settings: the system properties hezuba.server.url (online) and
 * hezuba.server.testUrl (test).
 */
public class ServerConfig {

    public static int getServerEnv() {
        return UserPrefs.getInt("server_env", 0);
    }

    public static String getBaseUrl() {
        if (getServerEnv() == 0) {
            return System.getProperty("hezuba.server.url", "http://127.0.0.1:8090/");
        }
        return System.getProperty("hezuba.server.testUrl", "http://127.0.0.1:8091/");
    }
}
