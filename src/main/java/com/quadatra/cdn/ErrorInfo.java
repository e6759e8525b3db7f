/*
 * Holds the app id, sdk id, kind name and failed host of one unsuccessful request, so that a list
 * of failures can hold each distinct failure only once before it is reported. The list of kind
 * names is folded into one string when the object is built. equals and hashCode compare all four
 * fields, and a null field matches only a null field.
 */
package com.quadatra.cdn;

import java.util.Arrays;
import java.util.List;

public final class ErrorInfo {
    private final String appId;
    private final String sdkId;
    private final String host;
    private final String kindName;

    /**
     * Folds the kind names into one string: a null or empty list gives null, a one-element list
     * gives that element, and a longer list gives its bracketed form, so [a, b] becomes "[a, b]".
     */
    public ErrorInfo(String appId, String sdkId, List<String> kindNames, String host) {
        this.appId = appId;
        this.sdkId = sdkId;
        this.host = host;
        if (kindNames == null || kindNames.isEmpty()) {
            kindName = null;
        } else if (kindNames.size() == 1) {
            kindName = kindNames.get(0);
        } else {
            kindName = Arrays.toString(kindNames.toArray());
        }
    }

    public final String getAppId() {
        return appId;
    }

    public final String getHost() {
        return host;
    }

    public final String getKindName() {
        return kindName;
    }

    public final String getSdkId() {
        return sdkId;
    }

    @Override
    public final int hashCode() {
        // Adds half of each non-null field's hash. Equal objects have equal fields and so get
        // equal sums, and any int overflow simply wraps.
        int hash = 0;
        if (appId != null)
            hash += appId.hashCode() / 2;
        if (host != null)
            hash += host.hashCode() / 2;
        if (kindName != null)
            hash += kindName.hashCode() / 2;
        if (sdkId != null)
            hash += sdkId.hashCode() / 2;
        return hash;
    }

    private static boolean equalNullable(String str, String oth) {
        if (str == null) {
            return oth == null;
        } else {
            return oth != null && str.equals(oth);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // The class is final, so the instanceof test keeps equality symmetric.
        if (obj == null || !(obj instanceof ErrorInfo)) {
            return false;
        }
        ErrorInfo oth = (ErrorInfo) obj;
        return equalNullable(oth.appId, this.appId)
                && equalNullable(oth.host, this.host)
                && equalNullable(oth.kindName, this.kindName)
                && equalNullable(oth.sdkId, this.sdkId);
    }
}
