/*
 * Builds the error-report URL on port 8083 for the given host.
 */
package com.quadatra.cdn;

final class ReportUrlFactory implements UrlFactory {
    @Override
    public final String createUrl(String ip) {
        return "http://" + ip + ":8083" + CdnConfig.REQ_PATH_ERR_REPORT;
    }
}
