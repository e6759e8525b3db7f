/*
 * Production server settings: a fixed host, port "80", a fixed app id string and service name
 * "access". The access and secret keys stay null until set through ConfigManager.
 */
package com.quadatra.voicelive.sdk.config;

/**
 * 正式环境服务器配置
 */
final class ProductServerConfig extends BaseServerConfig {

    private String host = "media-prod.example";
    private String port = "80";
    /**
     * These start null and change only through the setters, so a new instance made by
     * selectEnvironment starts null again.
     */
    private String accessKey;
    private String secretKey;

    @Override
    public final String getHost() {
        return host;
    }

    @Override
    public final String getPort() {
        return port;
    }

    @Override
    public final String getAccessKey() {
        return accessKey;
    }

    @Override
    public final String getSecretKey() {
        return secretKey;
    }

    @Override
    public final void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    @Override
    public final void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public final String getAppId() {
        return "YOUR_APP_ID";
    }

    @Override
    public final String getServiceName() {
        return "access";
    }

}
