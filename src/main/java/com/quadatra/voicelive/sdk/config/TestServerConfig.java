/*
 * Test server settings: a fixed host, port "8088", the same fixed app id string as production and
 * service name "live_access". The access and secret keys are held per instance.
 */
package com.quadatra.voicelive.sdk.config;

/**
 * 测试环境服务器配置
 */
final class TestServerConfig extends BaseServerConfig {

    private String host = "media-test.example";

    private String port = "8088";

    /**
     * Null until setAccessKey is called, and ConfigManager builds a new object on each
     * selectEnvironment, so a key must be set again after switching.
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
        return "live_access";
    }

}
