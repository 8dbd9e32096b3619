package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ApiClient {
    private OkHttpClient client;
    private static volatile ApiClient instance = null;
    private static final MediaType JSON_TYPE = MediaType.a("Content-Type: application/json; charset=utf-8");

    private ApiClient() {
        client = new OkHttpClient.Builder()
                .a(new MemoryResultCache())
                .a(20, TimeUnit.SECONDS)
                .b(20, TimeUnit.SECONDS)
                .c(20, TimeUnit.SECONDS)
                .b();
    }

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
                         final Map<String, String> headers,
                         final String externalToken,
                         final ResponseCallback callback) {
        String apiToken = externalToken;
        if (apiToken == null)
            apiToken = "";
        asg.a builder = new asg.a();
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.a(entry.getKey(), entry.getValue());
            }
        }
        asg headerBulder = builder.a();
        Request request = new Request.Builder()
                .a(url)
                .a("Content-type", "application/x-www-form-urlencoded;charset=UTF-8")
                .b("API_KEY_SDL", apiToken)
                .a(headerBulder)
                .b();
        DebugLog.log("url:" + url);
        client.a(request).a(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                DebugLog.log("e:" + e.getMessage());
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DebugLog.log("statusCode:" + response.b());
                if (response.c()) {
                    String rs = response.f().f();
                    callback.onSuccess(rs);
                } else {
                    callback.onError(response.b());
                }
            }
        });

    }

    public void postFormWithHeaders(final String url,
                                    final Map<String, String> headers,
                                    final Map<String, String> params,
                                    final ResponseCallback callback) {
        asg.a builder = new asg.a();
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.a(entry.getKey(), entry.getValue());
            }
        }
        asg headerBulder = builder.a();

        Request.Builder request = new Request.Builder()
                .a(url)
                .a("Content-type", "application/x-www-form-urlencoded;charset=UTF-8")
                .a(headerBulder);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                request.b(entry.getKey(), entry.getValue());
            }
        }

        Request builtRequest = request.b();
        DebugLog.log("url:" + url);
        client.a(builtRequest).a(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                DebugLog.log("e:" + e.getMessage());
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DebugLog.log("statusCode:" + response.b());
                if (response.c()) {
                    String rs = response.f().f();
                    callback.onSuccess(rs);
                } else {
                    callback.onError(response.b());
                }
            }
        });

    }

    public void postJson(final String url,
                         final String json,
                         final String externalToken,
                         final String extenalAdlToken,
                         final ResponseCallback callback) {

        RequestBody body = RequestBody.create(MediaType.a("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .a(url)
                .a("Content-Type", "application/json")
                .b("API_KEY_SDL", externalToken)
                .b("API_KEY_ADL", extenalAdlToken)
                .a(body)
                .b();
        DebugLog.log("url:" + url);
        client.a(request).a(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DebugLog.log("statusCode:" + response.b());
                if (response.c()) {
                    String rs = response.f().f();
                    callback.onSuccess(rs);
                } else {
                    callback.onError(response.b());
                }
            }
        });

    }

    public void get(final String url, final ResponseCallback callback) {
        Request request = new Request.Builder().a(url).a().b();
        DebugLog.log("url:" + url);
        client.a(request).a(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                callback.onFailure(e);
                DebugLog.log("httpError:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DebugLog.log("statusCode:" + response.b());

                if (response.c()) {
                    String rs = response.f().f();
                    callback.onSuccess(rs);
                } else {
                    callback.onError(response.b());
                }

            }
        });
    }

    public void getWithParams(final String url, final Map<String, String> params, final ResponseCallback callback) {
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
        Request request = new Request.Builder().a(requestUrl.toString()).a().b();
        DebugLog.log("url:" + requestUrl.toString());
        client.a(request).a(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                callback.onFailure(e);
                DebugLog.log("httpError:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DebugLog.log("statusCode:" + response.b());

                if (response.c()) {
                    String rs = response.f().f();
                    callback.onSuccess(rs);
                } else {
                    callback.onError(response.b());
                }

            }
        });
    }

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
        Request.Builder request = new Request.Builder().a(requestUrl.toString()).a();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.b(entry.getKey(), entry.getValue());
            }
        }
        Request builtRequest = request.b();
        DebugLog.log("url:" + requestUrl.toString());
        client.a(builtRequest).a(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                callback.onFailure(e);
                DebugLog.log("httpError:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DebugLog.log("statusCode:" + response.b());

                if (response.c()) {
                    String rs = response.f().f();
                    callback.onSuccess(rs);
                } else {
                    callback.onError(response.b());
                }

            }
        });
    }


    public void download(final String url, final String destFileDir, final DownloadCallback callback) {

        Request request = new Request.Builder().a(url).b();
        client.a(request).a(new Callback() {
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
                    is = response.f().c();
                    long total = response.f().b();
                    File file = new File(destFileDir);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    // Report progress as a percentage of the content length
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        int progress = (int) (sum * 1.0f / total * 100);
                        callback.onProgress(progress);
                    }
                    fos.flush();
                    callback.onStart();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure();
                } finally {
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

    public interface ResponseCallback {
        void onFailure(Exception e);

        void onSuccess(String response);

        void onError(int code);
    }

    public interface DownloadCallback {
        void onStart();

        void onProgress(int progress);

        void onFailure();
    }
}
