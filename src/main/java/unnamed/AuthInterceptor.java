/*
 * Adds the stored open token and user token, when present, as headers on each request and makes at
 * most one retry when the server answers 401. intercept reads both tokens fresh from SessionHelper
 * into fields that refreshToken's callback and addAuthHeader also use, so the retry carries
 * whichever token the refresh stored. The retry is rebuilt from the request as it reached this
 * interceptor, with the headers added again by addAuthHeader.
 */
package unnamed;

import android.text.TextUtils;

import com.dorvizo.employee.MyApplication;
import com.dorvizo.employee.main.modle.bean.main.UTokenBean;
import com.dorvizo.employee.net.net_modle.OpenTokenBean;
import com.zhouyou.http.exception.ApiException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {
    private OpenTokenBean openToken;
    private UTokenBean uToken;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder reqBuilder = request.newBuilder();
        openToken = SessionHelper.getOpenToken(MyApplication.getInstance());
        uToken = SessionHelper.getUToken(MyApplication.getInstance());

        if (openToken != null) {
            // header() replaces any value already set, so for a token type Bearer and access token
            // abc the value is exactly "Bearer abc".
            reqBuilder.header("Authorization", String.format("%s %s", openToken.getToken_type(), openToken.getAccess_token()));
        }

        if (uToken != null) {
            reqBuilder.header("u-token", uToken.getAccess_token());
        }

        Request newReq = reqBuilder.build();

        Response response = chain.proceed(newReq);

        // Only one retry is made, and its response is returned as is. It goes out only with a new
        // token that the refresh stored, not with the refused one again (the token call passes
        // through here too and re-reads the stored token); otherwise the 401 response is returned.
        if (response.code() == 401) {
            String refused = openToken == null ? null : openToken.getAccess_token();
            refreshToken();
            if (openToken != null && !TextUtils.equals(refused, openToken.getAccess_token())) {
                // OkHttp sends no second request while this response is open.
                response.close();
                // chain.request() is the request without this interceptor's headers;
                // rebuildAndProceed adds them back using the refreshed token.
                return retryRequest(chain, chain.request());
            }
        }

        return response;
    }

    private void refreshToken() {
        OpenApi.getInstance().getOpenToken(true, new RequestSubscriber<String>() {
            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onSuccess(String t) {
                // Reloads the token the refresh just stored, so intercept can compare it with the
                // refused one.
                openToken = SessionHelper.getOpenToken(MyApplication.getInstance());
            }
        });
    }

    private Response retryRequest(Chain chain, Request request) throws IOException {
        return rebuildAndProceed(chain, request);
    }

    /**
     * Builds the retry request. For a GET the query goes through buildFormBody and
     * buildQueryString, so "?a=1&b" comes back as "?a=1"; other methods keep their original method
     * and body.
     */
    private Response rebuildAndProceed(Chain chain, Request rawReq) throws IOException {

        String requestMethod = rawReq.method();
        RequestBody reqBody = rawReq.body();
        // A body-less GET is rebuilt from its query (none without one). Other body-less requests
        // are sent again with the new headers.
        if (reqBody == null) {
            if (requestMethod.equalsIgnoreCase("GET")) {
                reqBody = buildFormBody(rawReq.url().query());
            } else {
                return chain.proceed(addAuthHeader(rawReq.newBuilder()).build());
            }
        }

        Request newReq;

        if (requestMethod.equalsIgnoreCase("GET")) {
            // reqBody is null here only for a GET that had no query; encodedQuery(null) then
            // leaves the URL without a query.
            String newQueryString = reqBody == null ? null : buildQueryString((FormBody) reqBody);
            com.dorvizo.employee.utils.LogUtils.debug("AuthInterceptor", "uuok.GET.Error.newUrl:$url");
            HttpUrl url = rawReq.url().newBuilder().encodedQuery(newQueryString).build();
            // get() makes the request body-less again, since the form body only carried the query
            // pairs.
            newReq = addAuthHeader(rawReq.newBuilder()).url(url).get().build();
        } else {
            newReq = addAuthHeader(rawReq.newBuilder()).method(requestMethod, reqBody).build();
        }
        return chain.proceed(newReq);
    }

    private Request.Builder addAuthHeader(Request.Builder builder) {
        if (openToken != null) {
            builder.header("Authorization", String.format("%s %s", openToken.getToken_type(), openToken.getAccess_token()));
        }
        if (uToken != null) {
            builder.header("u-token", uToken.getAccess_token());
        }
        return builder;
    }

    /**
     * Splits a raw query on "&" and "=" into a form body; pairs that lack a non-empty value after
     * "=" are dropped, and a null query gives null.
     */
    private FormBody buildFormBody(String query) {
        FormBody formBody = null;
        if (query == null) return formBody;
        String[] params = query.split("&");
        if (params == null) return formBody;
        TreeMap<String, String> paramsMap = new TreeMap<>();
        FormBody.Builder builder = new FormBody.Builder();
        for (String param : params) {
            String[] p = param.split("=");
            if (p.length >= 2) {
                paramsMap.put(p[0], p[1]);
                builder.add(p[0], p[1]);
            }
        }
        formBody = builder.build();
        return formBody;
    }

    /**
     * Rejoins the form body's encoded pairs into a query string, skipping any pair whose name is
     * empty.
     */
    private String buildQueryString(FormBody oldFormBody) {

        final List<String> nameAndValues = new ArrayList<>();
        for (int i = 0; i < oldFormBody.size(); i++) {
            String name = oldFormBody.encodedName(i);
            String value = oldFormBody.encodedValue(i);
            if (!TextUtils.isEmpty(name)) {
                nameAndValues.add(name);
                nameAndValues.add(value);
            }
        }
        StringBuilder result = new StringBuilder();
        appendPairs(result, nameAndValues);
        return result.toString();
    }

    /**
     * nameAndValues alternates name and value, so it is read two entries at a time; "&" goes
     * before every pair but the first, giving "a=1&c=3" for [a, 1, c, 3].
     */
    private void appendPairs(StringBuilder result, final List<String> nameAndValues) {
        final int size = nameAndValues.size();
        for (int i = 0; i < size; i += 2) {
            String name = nameAndValues.get(i);
            String value = nameAndValues.get(i + 1);
            if (i > 0) {
                result.append('&');
            }
            result.append(name);
            if (value != null) {
                result.append('=');
                result.append(value);
            }
        }
    }
}
