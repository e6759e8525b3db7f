/*
 * Contract for one environment's server settings, package-private so only classes in this package
 * can extend it; host and port are both strings, and the access and secret keys are the only
 * values it declares setters for.
 */
package com.quadatra.voicelive.sdk.config;

/**
 * 服务器配置基类，每个环境一个子类
 */
abstract class BaseServerConfig {

    public abstract String getHost();

    public abstract String getPort();

    public abstract String getAccessKey();

    public abstract String getSecretKey();

    public abstract void setAccessKey(String accessKey);

    public abstract void setSecretKey(String secretKey);

    public abstract String getAppId();

    public abstract String getServiceName();
}
