/*
 * Holds one process-wide server configuration, chosen by selectEnvironment, and forwards every
 * getter and key setter to it.
 */
package com.quadatra.voicelive.sdk.config;

/**
 * 根据环境选择服务器配置
 */
public class ConfigManager {

    /**
     * Only "test", compared ignoring case, picks the test config, so "Test" gives test. Null,
     * "product" and any other text such as "staging" pick production. Each call builds a new
     * config, which drops any access or secret key set before.
     */
    public static void selectEnvironment(String env) {
        if (env == null) {
            getInstance().config = new ProductServerConfig();
        } else if ("test".equalsIgnoreCase(env)) {
            getInstance().config = new TestServerConfig();
        } else if ("product".equalsIgnoreCase(env)) {
            getInstance().config = new ProductServerConfig();
        } else {
            getInstance().config = new ProductServerConfig();
        }

    }

    /**
     * Stays null until selectEnvironment runs, so a getter called first throws a
     * NullPointerException.
     */
    private BaseServerConfig config;

    private static ConfigManager instance;

    private ConfigManager() {
    }

    /**
     * Synchronized on the class, so only one thread at a time runs the creation check.
     */
    public static synchronized ConfigManager getInstance() {

        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public final String getAppId() {
        return config.getAppId();
    }

    public final String getServiceName() {
        return config.getServiceName();
    }

    public final String getHost() {
        return config.getHost();
    }

    public final String getPort() {
        return config.getPort();
    }

    public final String getAccessKey() {
        return config.getAccessKey();
    }

    public final String getSecretKey() {
        return config.getSecretKey();
    }

    public final void setAccessKey(String accessKey) {
        config.setAccessKey(accessKey);
    }

    public final void setSecretKey(String secretKey) {
        config.setSecretKey(secretKey);
    }

}
