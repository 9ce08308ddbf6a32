// Stands in for the payment SDK's ApiExecutor type (written from its callers).
package com.belretia.sdk.network.request;

import android.content.Context;

import com.belretia.sdk.Callback;
import com.belretia.sdk.network.BaseClient;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends {@link ApiRequest}s over HTTP off the main thread and hands the reply, read as a
 * JSONObject, a Gson object or text, to the callback on the main thread. A reply outside 2xx, or
 * a failed connection, reaches the callback as a {@link CitrusError} with the gateway's message.
 */
public class ApiExecutor {

    private static ApiExecutor instance;
    private final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "payment-sdk-api");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ApiExecutor() {
    }

    /**
     * Returns the one executor of the process.
     */
    public static synchronized ApiExecutor getInstance(Context context) {
        if (instance == null) {
            instance = new ApiExecutor();
        }
        return instance;
    }

    /**
     * Sends the request and hands the reply as a JSONObject (null for an empty reply).
     */
    public void executeCustomJsonApi(BaseClient client, ApiRequest request, Callback<JSONObject> callback) {
        execute(client.getBaseUrl(), client, request, JSONObject.class, callback);
    }

    /**
     * Sends the request and hands the reply read as the callback's type argument.
     */
    public <T> void executeCustomObjectApi(BaseClient client, ApiRequest request, Callback<T> callback) {
        execute(client.getBaseUrl(), client, request, resultType(callback), callback);
    }

    /**
     * Sends the request against another base URL and hands the reply read as the callback's type
     * argument.
     */
    public <T> void executeCustomObjectApi(String baseUrl, BaseClient client, ApiRequest request, Callback<T> callback) {
        execute(baseUrl, client, request, resultType(callback), callback);
    }

    /**
     * Sends the request and hands the reply read as the given type.
     */
    public <T> void executeCustomObjectApi(BaseClient client, ApiRequest request, Type type, Callback<T> callback) {
        execute(client.getBaseUrl(), client, request, type, callback);
    }

    /**
     * Sends the request and hands the reply as text.
     */
    public void executeStringApi(BaseClient client, ApiRequest request, Callback<String> callback) {
        execute(client.getBaseUrl(), client, request, String.class, callback);
    }

    /**
     * The type argument T of an anonymous Callback&lt;T&gt;, or of the generic class an anonymous
     * callback extends (e.g. {@code new MyCallback<Amount>() {}}); text when it can't be seen.
     */
    private static Type resultType(Callback<?> callback) {
        if (callback != null) {
            for (Type type : callback.getClass().getGenericInterfaces()) {
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == Callback.class) {
                    return ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
            Type parent = callback.getClass().getGenericSuperclass();
            if (parent instanceof ParameterizedType && Callback.class.isAssignableFrom((Class<?>) ((ParameterizedType) parent).getRawType())) {
                return ((ParameterizedType) parent).getActualTypeArguments()[0];
            }
        }
        return String.class;
    }

    private <T> void execute(final String baseUrl, final BaseClient client, final ApiRequest request,
                             final Type type, final Callback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = parse(send(baseUrl, request), type);
                } catch (IOException e) {
                    client.sendError(callback, new CitrusError(e.getMessage() != null ? e.getMessage() : e.toString(), CitrusResponse.Status.FAILED));
                    return;
                } catch (JSONException | JsonParseException e) {
                    client.sendError(callback, new CitrusError("Unable to read the gateway's reply", CitrusResponse.Status.FAILED));
                    return;
                }
                client.sendResponse(callback, result);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> T parse(String text, Type type) throws JSONException {
        if (type == String.class) {
            return (T) text;
        }
        if (text.trim().isEmpty()) {
            return null;
        }
        if (type == JSONObject.class) {
            return (T) new JSONObject(text);
        }
        return gson.fromJson(text, type);
    }

    /** Sends the request and returns the reply text of a 2xx answer. */
    private static String send(String baseUrl, ApiRequest request) throws IOException {
        StringBuilder url = new StringBuilder(baseUrl);
        String path = request.api.getPath();
        if (!path.isEmpty()) {
            url.append(baseUrl.endsWith("/") ? "" : "/").append(path);
        }
        for (String pathParam : request.pathParams) {
            url.append('/').append(URLEncoder.encode(pathParam, "UTF-8"));
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            if (param.getValue() != null) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        String method = request.api.getMethod();
        boolean formBody = request.requestBody == null && form.length() > 0 && method.equals("POST");
        if (form.length() > 0 && !formBody) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(form);
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            if (request.authorizationToken != null) {
                connection.setRequestProperty("Authorization", request.authorizationToken);
            }
            if (request.requestBody != null || formBody) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", formBody ? "application/x-www-form-urlencoded"
                        : request.requestBody.getType().getContentType());
                String content = formBody ? form.toString() : request.requestBody.getContent();
                try (OutputStream out = connection.getOutputStream()) {
                    out.write((content == null ? "" : content).getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code / 100 != 2) {
                throw new IOException(errorMessage(text, code));
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    /** The message of an error reply: its TxMsg, message or error_description, else the HTTP code. */
    private static String errorMessage(String text, int code) {
        try {
            JSONObject json = new JSONObject(text);
            for (String key : new String[]{"TxMsg", "message", "error_description"}) {
                if (!json.optString(key).isEmpty()) {
                    return json.optString(key);
                }
            }
        } catch (JSONException e) {
            // not JSON: fall through
        }
        return "The gateway answered HTTP " + code;
    }
}
