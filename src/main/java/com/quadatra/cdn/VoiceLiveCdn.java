/*
 * Resolves service hosts through a host-lookup service, then sends requests down a list of hosts
 * one at a time until one of them answers. updateSelfAsync refreshes the lookup service's own
 * hosts in a persisted store. reqCdnHosts fetches the per-kind host lists into memory and
 * remembers which host answered. The sendAppRequest variants then use those lists. Every request
 * and response body is JSON encrypted with ByteCipher and Base64-encoded. Failed hosts go to
 * sendErrorReport, either at once or, for lookup-service requests, in a batch after a later host
 * succeeds.
 */
package com.quadatra.cdn;

import android.content.Context;
import android.util.Patterns;

import com.quadatra.cdn.model.CdnRequest;
import com.quadatra.cdn.model.CdnResponse;
import com.quadatra.cdn.model.ErrorReport;
import com.quadatra.cdn.model.ReportResult;
import com.quadatra.cdn.util.Base64Codec;
import com.quadatra.cdn.util.ByteCipher;
import com.quadatra.cdn.util.CdnStoreProvider;
import com.quadatra.cdn.util.JsonCodec;
import com.quadatra.voicelive.sdk.util.LogUtil;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * A single instance, reached through getInstance, whose fields are shared by every caller.
 * reqCdnHosts must succeed before the app-request methods have any hosts to try.
 */
public class VoiceLiveCdn {
    private static final String TAG = "VoiceLiveCdn";
    /**
     * Created on the first call to getInstance(Context).
     */
    private static VoiceLiveCdn instance;

    /**
     * URL the request builders start from. recursiveAsyncReq replaces it with each host's own URL
     * before any call is made.
     */
    private static final String EMPTY_URL = "http://s01.cdn.example:8083";

    /**
     * Built lazily by defaultOkHttpClient and used whenever a caller passes a null client.
     */
    private OkHttpClient mDefaultClient;
    /**
     * Fallback hosts for the lookup service. The constructor fills them and getSelfCdnHosts merges
     * them into the stored list.
     */
    private static List<String> DEF_CDN_HOSTS;

    /**
     * Persisted hosts of the lookup service, written by updateSelfAsync when it succeeds.
     */
    CdnStore mSelfCdnStore;
    /**
     * Maps each kind name to its hosts, taken from the last successful reqCdnHosts. It stays null
     * until then, so getCdnHosts returns null.
     */
    Map<String, List<String>> mCdnHosts;
    /**
     * Host that answered the last reqCdnHosts call. Failures of app requests are reported to this
     * host.
     */
    String mReportHost;

    /**
     * Set together with mAppId only when reqCdnHosts succeeds. Both are attached to the error
     * reports of app requests.
     */
    String mSdkId;
    String mAppId;

    private VoiceLiveCdn(Context context) {
        DEF_CDN_HOSTS = new ArrayList<>(2);
        DEF_CDN_HOSTS.add("");
        DEF_CDN_HOSTS.add("");

        mSelfCdnStore = CdnStoreProvider.create(context);
    }

    /**
     * Only the first call uses the context; later calls return the existing instance unchanged.
     */
    public static VoiceLiveCdn getInstance(Context context) {
        if (instance == null)
            instance = new VoiceLiveCdn(context);

        return instance;
    }


    /**
     * Returns null until the Context overload has run once.
     */
    public static VoiceLiveCdn getInstance() {
        return instance;
    }

    /**
     * Asks the lookup service for its own host list, trying the stored and fallback hosts in turn.
     * On success it saves the returned access hosts to the store and then notifies the callback.
     */
    public void updateSelfAsync(OkHttpClient client, final CdnCallback callback) {
        LogUtil.d("updateSelfAsync");
        CdnRequest request = CdnRequest.create(null, "", CdnConfig.CDN_SELF_KIND_NAME);
        final String postBody;
        try {
            String jsonBody = JsonCodec.toJson(request);
            byte[] bytes = ByteCipher.getInstance().encrypt(jsonBody);
            postBody = Base64Codec.encode(bytes);
            LogUtil.i("prepare post");
            LogUtil.i("updateSelfAsync" + jsonBody);
            LogUtil.i(postBody);
        } catch (Exception e) {
            e.printStackTrace();
            // If encoding fails, the method returns without calling the callback at all.
            return;
        }

        final MediaType mediaType = MediaType.parse("application/json");

        final RequestBody requestBody = RequestBody.create(mediaType, postBody);

        if (!Patterns.WEB_URL.matcher(EMPTY_URL).matches()) {
            LogUtil.d("empty url error:" + EMPTY_URL);
            return;
        }
        Request req;
        try {
            req = new Request.Builder()
                    .post(requestBody)
                    .url(EMPTY_URL)
                    .build();
            if (req == null) {
                return;
            }
        } catch (Exception e) {
            LogUtil.w("cdn exception-0:" + e.getMessage());
            return;
        }
        List<String> backHosts = getSelfCdnHosts();
        UrlFactory urlFactory = new UrlFactory() {
            @Override
            public String createUrl(String ip) {
                return "http://" + ip + ":8083" + CdnConfig.REQ_PATH_CDN;
            }
        };
        // A null client falls back to the shared default client.
        final OkHttpClient cl = client == null ? defaultOkHttpClient() : client;
        // Passing true makes failed hosts collect in a list, which is reported after a later host
        // succeeds.
        sendRequest(cl, null, "", CdnConfig.CDN_SELF_KIND_NAME, backHosts, urlFactory,
                req, new CdnCallback() {
                    @Override
                    public void onAllHostsFailure() {
                        if (callback != null) {
                            callback.onAllHostsFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (callback != null) {
                            callback.onFailure(call, e);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here, so the caller's callback gets a response whose
                        // body has already been consumed.
                        String jsonstr = response.body().string();
                        LogUtil.d("resolve response");
                        LogUtil.i(jsonstr);
                        try {
                            byte[] bodyByte = ByteCipher.getInstance().decrypt(Base64Codec.decode(jsonstr));
                            String responseJson = new String(bodyByte, "utf-8");
                            LogUtil.i("cdn response : " + responseJson);
                            CdnResponse result = JsonCodec.fromJson(responseJson, CdnResponse.class);
                            if (result.isSuccess()) {
                                Map<String, List<String>> map = result.getHosts();
                                // Only the access-host list is kept. An empty map, or a missing or
                                // empty list, leaves the stored hosts as they were.
                                List<String> cdnHosts = map.isEmpty() ? null : map.get(CdnConfig.CDN_KEY_DNS_ACCESS);
                                if (cdnHosts != null && !cdnHosts.isEmpty() && mSelfCdnStore != null) {
                                    mSelfCdnStore.setCdnHosts(cdnHosts);
                                }
                                if (callback != null) {
                                    callback.onResponse(call, response);
                                }
                            } else {
                                if (callback != null) {
                                    // A result that is not a success reaches the caller as
                                    // onFailure, not as onAllHostsFailure.
                                    callback.onFailure(call, new IOException("fail result " + result.result));
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e(e.getClass().getSimpleName() + ":" + e.getMessage());
                            if (callback != null) {
                                callback.onFailure(call, new IOException(e));
                            }
                        }
                        response.close();
                    }
                }, true);

    }

    /**
     * Returns null when no lookup has succeeded yet or when the kind is not in the last result.
     */
    public List<String> getCdnHosts(String kindName) {
        return mCdnHosts == null ? null : mCdnHosts.get(kindName);
    }

    /**
     * Fetches the host lists for the given kinds from the lookup service's hosts. On success it
     * replaces mCdnHosts and remembers the app and sdk ids used by later app requests.
     */
    public void reqCdnHosts(OkHttpClient client, final String appId, final String sdkId,
                            final List<String> kindNames, final CdnCallback callback) {
        LogUtil.d("getHostsForTargetApp " + appId + "," + sdkId);
        CdnRequest request = CdnRequest.create(appId, sdkId, kindNames);
        final String postBody;
        try {
            String jsonBody = JsonCodec.toJson(request);
            byte[] bytes = ByteCipher.getInstance().encrypt(jsonBody);
            postBody = Base64Codec.encode(bytes);
            LogUtil.i("prepare post");
            LogUtil.i(jsonBody);
            LogUtil.i(postBody);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        final MediaType mediaType = MediaType.parse("application/json");

        final RequestBody requestBody = RequestBody.create(mediaType, postBody);
        Request req = new Request.Builder()
                .post(requestBody)
                .url(EMPTY_URL)
                .build();
        List<String> cdnHosts = getSelfCdnHosts();
        UrlFactory urlFactory = new UrlFactory() {
            @Override
            public String createUrl(String ip) {
                return "http://" + ip + ":8083" + CdnConfig.REQ_PATH_CDN;
            }
        };
        final OkHttpClient cl = client == null ? defaultOkHttpClient() : client;
        sendRequest(cl, appId, sdkId, kindNames, cdnHosts, urlFactory, req, new CdnCallback() {
            @Override
            public void onAllHostsFailure() {
                LogUtil.w("onAllHostsFailure");
                if (callback != null) {
                    callback.onAllHostsFailure();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w("onFailure");
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Set before the result is checked, so a host that answers with a failure result
                // still becomes the report target.
                mReportHost = call.request().url().host();
                String jsonstr = response.body().string();
                LogUtil.i("resolve response");
                LogUtil.i(jsonstr);
                CdnResponse result;
                try {
                    byte[] bodyByte = ByteCipher.getInstance().decrypt(Base64Codec.decode(jsonstr));
                    String responseJson = new String(bodyByte, "utf-8");
                    LogUtil.i(responseJson);
                    LogUtil.i("" + responseJson);
                    result = JsonCodec.fromJson(responseJson, CdnResponse.class);
                    if (result.isSuccess()) {
                        // Replaces the whole map, so kinds missing from this answer are dropped.
                        mCdnHosts = result.getHosts();
                        LogUtil.d("cdnHosts " + mCdnHosts.toString());
                        mSdkId = sdkId;
                        mAppId = appId;
                        if (callback != null) {
                            callback.onResponse(call, response);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(call, new IOException("result " + result.result));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(call, new IOException(e));
                    }
                }
                response.close();
            }
        }, true);
    }

    /**
     * Sends an app request to the hosts found for one kind. With no hosts, the callback gets
     * onAllHostsFailure without any network call. Each failed host is reported at once to
     * mReportHost.
     */
    public void sendAppRequest(OkHttpClient client, String kindName, UrlFactory urlFactory,
                               Request request, CdnCallback callback) {
        final OkHttpClient cl = client == null ? defaultOkHttpClient() : client;
        List<String> kindNames = new ArrayList<>();
        kindNames.add(kindName);
        List<String> hosts = getCdnHosts(kindName);
        sendRequest(cl, mAppId, mSdkId, kindNames, hosts, urlFactory, request, callback, false);
    }

    /**
     * Tries defaultHost first, then the hosts found by the lookup. Duplicates are kept: a default
     * of a with looked-up hosts [a, b] tries a, a, b.
     */
    public void sendAppRequestHasDefaultHost(OkHttpClient client, String defaultHost, String kindName, UrlFactory urlFactory,
                                             Request request, CdnCallback callback) {
        final OkHttpClient cl = client == null ? defaultOkHttpClient() : client;
        List<String> kindNames = new ArrayList<>();
        kindNames.add(kindName);
        List<String> asyncGetCdnHosts = getCdnHosts(kindName);
        List<String> cdnHosts = new ArrayList<>();
        cdnHosts.add(defaultHost);
        if (asyncGetCdnHosts != null) {
            cdnHosts.addAll(asyncGetCdnHosts);
        }
        sendRequest(cl, mAppId, mSdkId, kindNames, cdnHosts, urlFactory, request, callback, false);
    }

    /**
     * Returns the stored lookup hosts with any missing fallback hosts added at the end, or only
     * the fallback hosts when nothing is stored. For example, stored [x] with fallbacks [f] gives
     * [x, f].
     */
    private List<String> getSelfCdnHosts() {
        LogUtil.d("getCdnHosts");
        List<String> fixedCdnList = mSelfCdnStore.getCdnHosts();
        if (fixedCdnList == null || fixedCdnList.isEmpty()) {
            LogUtil.d("no saved cdn hosts, use default");
            fixedCdnList = DEF_CDN_HOSTS;
        } else {
            // append the default hosts that are not in the saved list yet
            for (String shost : DEF_CDN_HOSTS) {
                if (!fixedCdnList.contains(shost)) {
                    fixedCdnList.add(shost);
                }
            }
            LogUtil.d("getCdnHosts : " + fixedCdnList.toString());
        }
        return fixedCdnList;
    }

    private void sendRequest(OkHttpClient client, String appId, String sdkId, List<String> kindName,
                             List<String> enableHosts, UrlFactory urlFactory, Request request,
                             CdnCallback callback, boolean isCdnSelf) {
        // A new failure list is made for each send, so duplicates are dropped only within one run
        // through the hosts.
        LinkedList<ErrorInfo> cacheErrInfo = new LinkedList<>();
        recursiveAsyncReq(client, enableHosts, 0, urlFactory, request, callback, cacheErrInfo,
                appId, sdkId, kindName, isCdnSelf);
    }


    /**
     * Tries the host at index and moves to index + 1 from inside the failure callback, so attempts
     * run one after another and never in parallel. A null URL, a URL that fails the pattern check,
     * or a build exception skips to the next host without a network call. With hosts [h1, h2] that
     * both fail, the callback gets onFailure twice and then onAllHostsFailure.
     */
    final void recursiveAsyncReq(final OkHttpClient client, final List<String> enableHosts, int index,
                                 final UrlFactory urlFactory,
                                 final Request lastReq, final CdnCallback callback,
                                 final List<ErrorInfo> cache, final String appId, final String sdkId,
                                 final List<String> kindName, final boolean isCdnSelf) {
        LogUtil.d("recursiveAsyncReq index=" + index);
        // A null or empty list, or running past the end, ends the attempt with onAllHostsFailure.
        if (enableHosts == null || enableHosts.size() <= index) {
            LogUtil.e("all hosts tried fail");
            callback.onAllHostsFailure();
            return;
        }
        final String host = enableHosts.get(index);
        String url = urlFactory.createUrl(host);
        if (url == null) {
            LogUtil.d("cdn url is null");
            recursiveAsyncReq(client, enableHosts, index + 1, urlFactory, lastReq, callback,
                    cache, appId, sdkId, kindName, isCdnSelf);
            return;
        }
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            LogUtil.d("cdn url error:" + url);
            recursiveAsyncReq(client, enableHosts, index + 1, urlFactory, lastReq, callback,
                    cache, appId, sdkId, kindName, isCdnSelf);
            return;
        }
        Request req;
        try {
            // Keeps the method, body and headers of the template request and swaps in only this
            // host's URL.
            req = lastReq.newBuilder().url(url).build();
            if (req == null) {
                return;
            }
        } catch (Exception e) {
            LogUtil.w("cdn exception-2:" + e.getMessage());
            recursiveAsyncReq(client, enableHosts, index + 1, urlFactory, lastReq, callback,
                    cache, appId, sdkId, kindName, isCdnSelf);
            return;
        }
        Call call = client.newCall(req);
        LogUtil.d("use host : " + url);
        call.enqueue(new CdnCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.getClass().getSimpleName() + ":" + e.getMessage());
                // The caller hears about every failed host, not only the last one.
                callback.onFailure(call, e);
                if (isCdnSelf) {
                    // Lookup-service failures are saved and kept unique through ErrorInfo.equals,
                    // to be reported later.
                    ErrorInfo errInfo = new ErrorInfo(appId, sdkId, kindName, host);
                    if (!cache.contains(errInfo))
                        cache.add(errInfo);
                } else {
                    // Folds the kind names the same way ErrorInfo does, so both kinds of report
                    // carry the same format.
                    String finalKindName = null;
                    if (kindName == null || kindName.isEmpty()) {
                        finalKindName = null;
                    } else if (kindName.size() == 1) {
                        finalKindName = kindName.get(0);
                    } else {
                        finalKindName = Arrays.toString(kindName.toArray());
                    }
                    LogUtil.e("sendErr host = " + mReportHost + ", isSelf = false");
                    // Reports the failed host at once to the host that last answered reqCdnHosts.
                    sendErrorReport(client, mReportHost, appId, sdkId, finalKindName, call.request().url().host());
                }
                recursiveAsyncReq(client, enableHosts, index + 1, urlFactory, lastReq, callback,
                        cache, appId, sdkId, kindName, isCdnSelf);
            }

            @Override
            public void onAllHostsFailure() {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A status of 400 or above counts as a failure: it is reported, the next host is
                // tried, and the response is closed here because it is not passed on.
                if (response.code() >= 400) {
                    onFailure(call, new IOException("status " +
                            response.code()));
                    response.close();
                } else {
                    // A success ends the loop, so later hosts are not tried.
                    callback.onResponse(call, response);
                    // Only lookup-service requests with saved failures send reports. They go to
                    // the host that just answered, one report for each distinct failure.
                    if (cache.isEmpty() || !isCdnSelf) return;
                    String host = call.request().url().host();
                    LogUtil.e("sendErr host = " + host + ", isSelf = true");
                    for (ErrorInfo info : cache) {
                        sendErrorReport(client, host, info.getAppId(), info.getSdkId(), info.getKindName(), info.getHost());
                    }

                }
            }
        });
    }

    /**
     * Sends one report, with no retry to other hosts, and only logs the outcome. It is static, so
     * it can run from inside the callbacks without any instance state.
     */
    static void sendErrorReport(final OkHttpClient client, String sendToHost, final String appId,
                                String sdkId, String kindName, String errCdn) {
        LogUtil.i("sendErrorReport " + appId + "," + sdkId + "," + kindName + "," + errCdn);
        ErrorReport rp = ErrorReport.create(appId, sdkId, kindName, errCdn);
        final String postBody;
        try {
            JSONObject object = new JSONObject();
            // putOpt skips null values, so a missing id or kind name is left out of the report
            // instead of being written as null.
            object.putOpt("sdkId", rp.getSdkId())
                    .putOpt("appId", rp.getAppId())
                    .putOpt("kindName", rp.getKindName())
                    .putOpt("", rp.getErrCdn());
            String jsonBody = object.toString();
            byte[] bytes = ByteCipher.getInstance().encrypt(jsonBody);
            postBody = Base64Codec.encode(bytes);
            LogUtil.i("prepare post");
            LogUtil.i(jsonBody);
            LogUtil.i(postBody);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        ReportUrlFactory urlFactory = new ReportUrlFactory();
        // The report goes to port 8083 on sendToHost, on the report path rather than the lookup
        // path.
        String url = urlFactory.createUrl(sendToHost);
        if (url == null) {
            LogUtil.d("report url is null");
            return;
        }
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            LogUtil.d("report url error:" + url);
            return;
        }

        final MediaType mediaType = MediaType.parse("application/json");
        final RequestBody requestBody = RequestBody.create(mediaType, postBody);
        Request request;
        try {
            request = new Request.Builder()
                    .post(requestBody)
                    .url(url)
                    .build();
            if (request == null) {
                return;
            }
        } catch (Exception e) {
            LogUtil.w("cdn exception-3:" + e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new CdnCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w("send errReport fail : onAllHostsFailure");
            }

            @Override
            public void onAllHostsFailure() {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonstr = response.body().string();
                ReportResult result;
                try {
                    LogUtil.i("resolve response");
                    LogUtil.i(jsonstr);
                    byte[] bodyByte = ByteCipher.getInstance().decrypt(Base64Codec.decode(jsonstr));
                    String json = new String(bodyByte, "utf-8");
                    result = JsonCodec.fromJson(json, ReportResult.class);
                    LogUtil.i(json);
                } catch (Exception e) {
                    LogUtil.w(e.getClass().getSimpleName() + ":" + e.getMessage());
                    LogUtil.w("ErrReport response err");
                    return;
                }
                // A code of 200 is logged as success; any other code is only logged, with no
                // further action.
                if (result.code == 200) {
                    LogUtil.d("ErrReport success");
                } else {
                    LogUtil.w("ErrReport result " + result.code);
                }
                response.close();
            }
        });
    }

    private OkHttpClient defaultOkHttpClient() {
        // Built on the first use with 10-second connect, read and write timeouts, then reused.
        if (mDefaultClient == null) {
            mDefaultClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return mDefaultClient;
    }

}
