/*
 * An error report naming the app, the SDK, the kind name and the failing host, set once through
 * create and read back through getters.
 */
package com.quadatra.cdn.model;

/**
 * Tells the CDN that a host it gave (errCdn) did not answer.
 */
public class ErrorReport {
    private String appId;
    private String sdkId;
    private String kindName;
    private String errCdn;

    /**
     * No argument is checked, so null values pass through to the getters unchanged.
     */
    public static ErrorReport create(String appId, String sdkId, String kindName, String errCdn) {
        ErrorReport report = new ErrorReport();
        report.appId = appId;
        report.sdkId = sdkId;
        report.kindName = kindName;
        report.errCdn = errCdn;
        return report;
    }

    public String getAppId() {
        return appId;
    }

    public String getSdkId() {
        return sdkId;
    }

    public String getKindName() {
        return kindName;
    }

    public String getErrCdn() {
        return errCdn;
    }
}
