/*
 * A request body naming the app, the SDK and the kind names whose host lists are wanted, filled in
 * through create.
 */
package com.quadatra.cdn.model;

import java.util.List;

/**
 * Asks the CDN for the host lists of the given kind names.
 */
public class CdnRequest {
    private String appId;
    private String sdkId;
    private List<String> kindNames;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show in the
     * request.
     */
    public static CdnRequest create(String appId, String sdkId, List<String> kindNames) {
        CdnRequest request = new CdnRequest();
        request.appId = appId;
        request.sdkId = sdkId;
        request.kindNames = kindNames;
        return request;
    }

    public List<String> getKindNames() {
        return kindNames;
    }
}
