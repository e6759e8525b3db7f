/*
 * Builds a CdnStore over a private SharedPreferences file. It saves the host list as one
 * comma-joined string and splits that string back into a list on read.
 */
package com.quadatra.cdn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quadatra.cdn.CdnStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes the CdnStore that keeps the CDN's own hosts in SharedPreferences, comma-separated.
 */
public final class CdnStoreProvider {
    private static final String PREFS_NAME = "voicelive_cdn";
    private static final String KEY_HOSTS = "cdn_hosts";

    public static CdnStore create(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return new CdnStore() {
            @Override
            public void setCdnHosts(List<String> hosts) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background. A host that itself contains a comma would be read back as two hosts.
                prefs.edit().putString(KEY_HOSTS, TextUtils.join(",", hosts)).apply();
            }

            /** A new, mutable list on each call. */
            @Override
            public List<String> getCdnHosts() {
                String saved = prefs.getString(KEY_HOSTS, "");
                List<String> hosts = new ArrayList<>();
                // An empty saved string means no hosts. Without this check, "".split(",") would
                // yield one empty host, for example after setCdnHosts is given an empty list.
                if (!saved.isEmpty()) {
                    hosts.addAll(Arrays.asList(saved.split(",")));
                }
                return hosts;
            }
        };
    }
}
