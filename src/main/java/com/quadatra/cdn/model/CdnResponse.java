/*
 * Holds the CDN's reply as a result code and a map from kind name to host list, and reports
 * success by comparing result with RESULT_SUCCESS.
 */
package com.quadatra.cdn.model;

import java.util.List;
import java.util.Map;

/**
 * The CDN's answer: a result (0 is success) and the host list of each kind name asked for.
 */
public class CdnResponse {
    public static final int RESULT_SUCCESS = 0;

    /**
     * result is public and can be changed directly, so isSuccess reflects its current value, not
     * the one given to create.
     */
    public int result;
    private Map<String, List<String>> hosts;

    public static CdnResponse create(int result, Map<String, List<String>> hosts) {
        CdnResponse response = new CdnResponse();
        response.result = result;
        response.hosts = hosts;
        return response;
    }

    public boolean isSuccess() {
        return result == RESULT_SUCCESS;
    }

    /**
     * Returns the stored map itself, or null when create was given null.
     */
    public Map<String, List<String>> getHosts() {
        return hosts;
    }
}
