/*
 * Sends HTTP requests through one shared, lazily created OkHttp client and hands each outcome to a
 * caller-supplied callback. Each request method builds a Request (form, JSON or query-string GET,
 * with optional extra headers), logs the URL through DebugLog and enqueues it, so every method
 * returns before the response arrives. All calls share one cookie jar, 20-second timeouts and an
 * interceptor that can send every request to another server. Text replies are reported through
 * ResponseCallback, while download streams a body into a file and reports progress through
 * DownloadCallback.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient {
    /**
     * Built once in the constructor and reused by every request method, so all requests share its
     * cookie jar, timeouts and interceptor.
     */
    private OkHttpClient client;
    private static volatile ApiClient instance = null;
    private static final MediaType JSON_TYPE = MediaType.parse("Content-Type: application/json; charset=utf-8");

    /**
     * Private so instances come only from getInstance.
     */
    private ApiClient() {
        client = new OkHttpClient.Builder()
                .cookieJar(new MemoryResultCache())
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // Setting shishuo.server (e.g. http://127.0.0.1:8089) sends every request to that host.
                    HttpUrl server = HttpUrl.parse(System.getProperty("shishuo.server", ""));
                    Request r = chain.request();
                    // The property is read on every request. HttpUrl.parse yields null for the
                    // empty default or a malformed value, and the request then goes out unchanged.
                    // Otherwise only scheme, host and port are replaced, so a request for path /a
                    // with query b=1 keeps both and just goes to the configured server.
                    return chain.proceed(server == null ? r : r.newBuilder().url(r.url().newBuilder()
                            .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build());
                })
                .build();
    }

    /**
     * Double-checked locking: the volatile field lets later callers skip the lock, and the second
     * null check inside the lock stops two threads that both passed the first check from each
     * building a client.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }

        }
        return instance;
    }


    public void postForm(final String url,
                         final Map<String, String> params,
                         final String externalToken,
                         final ResponseCallback callback) {
        // A null token becomes an empty string, so the API_KEY_SDL header is always added with a
        // non-null value.
        String apiToken = externalToken;
        if (apiToken == null)
            apiToken = "";
        FormBody.Builder builder = new FormBody.Builder();
        // Null or empty params give an empty form body; entries are added in the map's iteration
        // order.
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .header("Content-type", "application/x-www-form-urlencoded;charset=UTF-8")
                .addHeader("API_KEY_SDL", apiToken)
                .post(formBody)
                .build();
        DebugLog.log("url:" + url);
        // Callbacks run on an OkHttp worker thread, not the caller's. A connection or timeout
        // error goes to onFailure, a non-2xx status goes to onError with the code, and a 2xx
        // status goes to onSuccess with the body text.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                DebugLog.log("e:" + e.getMessage());
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DebugLog.log("statusCode:" + response.code());
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory as text and closes it.
                    String rs = response.body().string();
                    callback.onSuccess(rs);
                } else {
                    callback.onError(response.code());
                }
            }
        });

    }

    /**
     * Same flow as postForm, but the caller passes any extra headers instead of a token. addHeader
     * appends, so a name already set is sent twice rather than replaced.
     */
    public void postFormWithHeaders(final String url,
                                    final Map<String, String> params,
                                    final Map<String, String> headers,
                                    final ResponseCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        FormBody formBody = builder.build();

        Request.Builder request = new Request.Builder()
                .url(url)
                .header("Content-type", "application/x-www-form-urlencoded;charset=UTF-8")
                .post(formBody);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request builtRequest = request.build();
        DebugLog.log("url:" + url);
        client.newCall(builtRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                DebugLog.log("e:" + e.getMessage());
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DebugLog.log("statusCode:" + response.code());
                if (response.isSuccessful()) {
                    String rs = response.body().string();
                    callback.onSuccess(rs);
                } else {
                    callback.onError(response.code());
                }
            }
        });

    }

    /**
     * Posts a JSON string with API_KEY_SDL and API_KEY_ADL taken as given, then reports the
     * outcome as postForm does, except that failures are not logged.
     */
    public void postJson(final String url,
                         final String json,
                         final String externalToken,
                         final String externalAdlToken,
                         final ResponseCallback callback) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .addHeader("API_KEY_SDL", externalToken)
                .addHeader("API_KEY_ADL", externalAdlToken)
                .post(body)
                .build();
        DebugLog.log("url:" + url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DebugLog.log("statusCode:" + response.code());
                if (response.isSuccessful()) {
                    String rs = response.body().string();
                    callback.onSuccess(rs);
                } else {
                    callback.onError(response.code());
                }
            }
        });

    }

    /**
     * Plain GET of url; outcome handling matches postForm, with failures logged after the callback
     * runs.
     */
    public void get(final String url, final ResponseCallback callback) {
        Request request = new Request.Builder().url(url).get().build();
        DebugLog.log("url:" + url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                callback.onFailure(e);
                DebugLog.log("httpError:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DebugLog.log("statusCode:" + response.code());

                if (response.isSuccessful()) {
                    String rs = response.body().string();
                    callback.onSuccess(rs);
                } else {
                    callback.onError(response.code());
                }

            }
        });
    }

    /**
     * Builds the query by concatenation in map iteration order, inserting keys and values as
     * given: params a=1 and b=2 on url give url?a=1&b=2. Null params use url unchanged, while an
     * empty map leaves a trailing question mark.
     */
    public void getWithParams(final String url, final Map<String, String> params, final ResponseCallback callback) {
        StringBuilder requestUrl = new StringBuilder();
        if (params != null) {
            requestUrl.append((url + "?"));
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // i counts entries so an ampersand goes only between pairs.
                if (i > 0)
                    requestUrl.append("&");
                requestUrl.append(String.format("%s=%s", entry.getKey(), entry.getValue()));
                i++;
            }
        } else {
            requestUrl.append(url);
        }
        Request request = new Request.Builder().url(requestUrl.toString()).get().build();
        DebugLog.log("url:" + requestUrl.toString());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                callback.onFailure(e);
                DebugLog.log("httpError:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DebugLog.log("statusCode:" + response.code());

                if (response.isSuccessful()) {
                    String rs = response.body().string();
                    callback.onSuccess(rs);
                } else {
                    callback.onError(response.code());
                }

            }
        });
    }

    /**
     * Builds the URL the same way as getWithParams, then adds each header entry before sending.
     */
    public void getWithHeaders(final String url, final Map<String, String> params, final Map<String, String> headers, final ResponseCallback callback) {
        StringBuilder requestUrl = new StringBuilder();
        if (params != null) {
            requestUrl.append((url + "?"));
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (i > 0)
                    requestUrl.append("&");
                requestUrl.append(String.format("%s=%s", entry.getKey(), entry.getValue()));
                i++;
            }
        } else {
            requestUrl.append(url);
        }
        Request.Builder request = new Request.Builder().url(requestUrl.toString()).get();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request builtRequest = request.build();
        DebugLog.log("url:" + requestUrl.toString());
        client.newCall(builtRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                callback.onFailure(e);
                DebugLog.log("httpError:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DebugLog.log("statusCode:" + response.code());

                if (response.isSuccessful()) {
                    String rs = response.body().string();
                    callback.onSuccess(rs);
                } else {
                    callback.onError(response.code());
                }

            }
        });
    }


    /**
     * Streams the body of a GET into destFilePath on an OkHttp worker thread. Any error, including
     * a non-2xx status, ends in onFailure with no details; success ends in onFinish after the last
     * progress report.
     */
    public void download(final String url, final String destFilePath, final DownloadCallback callback) {

        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {

                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    // Throwing here sends a non-2xx reply into the catch, so it reports onFailure,
                    // and finally still closes the stream opened above.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // A missing file is created first; an existing one is truncated by
                    // FileOutputStream, so an earlier download at that path is replaced.
                    File file = new File(destFilePath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    // Report progress as a percentage of the content length
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // For example, 2048 of 10000 bytes gives 20.48, truncated to 20. Progress
                        // is reported once per read, so the same value may repeat.
                        int progress = (int) (sum * 1.0f / total * 100);
                        callback.onProgress(progress);
                    }
                    fos.flush();
                    callback.onFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure();
                } finally {
                    // Each stream closes in its own try, so an error closing one still lets the
                    // other close; close errors are ignored.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });


    }

    /**
     * onFailure is for an IOException before any response, onSuccess gets the body of a 2xx reply,
     * and onError gets any other status code.
     */
    public interface ResponseCallback {
        void onFailure(Exception e);

        void onSuccess(String response);

        void onError(int code);
    }

    /**
     * onProgress gets a percentage after each chunk is written, then onFinish once the file is
     * flushed; onFailure is called on any error.
     */
    public interface DownloadCallback {
        void onFinish();

        void onProgress(int progress);

        void onFailure();
    }
}
