/*
 * Immutable connection settings: host and port are fixed by the constructor, while the timeout is
 * the same 10 * 1000 = 10000 ms for every instance.
 */
package com.quadatra.voicelive.sdk.net.model;

/**
 * 连接参数：房间服务器地址、端口和连接超时（毫秒）
 */
public final class ConnectConfig {

    private final String host;
    private final int port;
    /**
     * Not a constructor argument; changing it changes the timeout for all instances.
     */
    private final int connectTimeout = 10 * 1000;

    public ConnectConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public final String getHost() {
        return host;
    }

    public final int getPort() {
        return port;
    }

    public final int getConnectTimeout() {
        return connectTimeout;
    }
}
