/*
 * Sends HTTP requests to the SDK's server on a new background thread and reports the outcome to an
 * HttpListener through a Handler created on the calling thread, so that thread must have a Looper
 * and the callbacks run there. The GET path URL-encodes a string map into the query string, while
 * the POST path sends a JSON body that generateBodyParam by default wraps into an encrypted
 * envelope. Both expect a JSON reply with code, desc and data fields, where code 1 means success,
 * and the POST path also decrypts data with the client private key. HTTPS connections get a TLS
 * context and a hostname verifier that defer to platform defaults.
 */
package com.xiaomi.mgp.sdk.utils;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSender {
    /**
     * Used to URL-encode query parameters, as the byte encoding of POST bodies, and as the value
     * of the Charset header.
     */
    private final static String charset = "utf-8";

    /**
     * Query-string separators: pairs are joined by "&", and each key and value by "=", as in
     * a=1&b=2.
     */
    private final static String param_param_com = "&";
    private final static String key_value_com = "=";

    /**
     * Returns at once, and the request runs on its own thread. A null url ends the thread without
     * calling the listener. Listener codes are fixed values rather than the HTTP status: 200 on
     * server code 1, 204 on any other server code, 404 on any non-200 HTTP status, and 304 for any
     * exception, including unreadable JSON.
     */
    public static void sendSynGet(final String url, final Map<String, String> data, final HttpListener listener) {
        new Thread(new Runnable() {
            // The field initializer runs while sendSynGet constructs the Runnable, so the Handler
            // binds to the caller's Looper rather than the worker thread. On a thread without a
            // Looper it throws before the thread starts.
            final Handler handler = new Handler();

            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStreamReader isr = null;
                BufferedReader bufferedReader = null;

                try {
                    if (url == null) {
                        return;
                    }

                    String paramsStr = "";
                    if (data != null) {
                        // With a null map, or one whose entries are all skipped, the URL ends with
                        // a bare "?".
                        paramsStr = generateFormattedParams(data);
                    }

                    Log.e("MiGameSDK","EncodeParams" + paramsStr);
                    // 创建一个HTTP连接
                    connection = (HttpURLConnection) new URL(url + "?" + paramsStr).openConnection();

                    // Only HTTPS connections get the TLS context. If getSSLContext returns null,
                    // the connection keeps its default socket factory and verifier.
                    if (connection instanceof HttpsURLConnection) {
                        SSLContext sslContext = getSSLContext();
                        if (sslContext != null) {
                            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                            ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
                        }
                    }
                    // 使用GET请求
                    connection.setRequestMethod("GET");

                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Charset", charset);
                    // 读取服务器返回的数据

                    connection.setDoInput(true);
                    int rspCode = connection.getResponseCode();
                    // Any HTTP status other than 200 is reported to the listener as 404 with a
                    // fixed message, and the body is not read.
                    if (rspCode != 200) {
                        Log.e("MiGameSDK", "***【Get failed】***");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                listener.onFailed(404, "网络开小差啦");
                            }
                        });
                        return;
                    }

                    // Decodes with the platform default charset. readLine drops line breaks, so
                    // the lines are concatenated, which leaves a JSON document intact.
                    isr = new InputStreamReader(connection.getInputStream());
                    bufferedReader = new BufferedReader(isr);
                    String line = null;
                    StringBuilder result = new StringBuilder();
                    while ((line = bufferedReader.readLine()) != null) {
                        result.append(line);
                    }
                    // 处理结果
                    JSONObject rspJson = new JSONObject(result.toString());
                    int code = rspJson.getInt("code");
                    final String desc = rspJson.getString("desc");
                    // data is read before code is checked, so a reply without a data object throws
                    // and is reported as 304 even when code is not 1.
                    final JSONObject data = rspJson.getJSONObject("data");

                    if (rspJson.getInt("code") == 1) {
                        Log.e("MiGameSDK", "***【Get Success】***" + result.toString());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty desc is replaced by a fixed message, and the listener
                                // gets 200 here rather than the server's code.
                                listener.onSuccess(200, data, "".equals(desc) ? "请求成功啦" : desc);
                            }
                        });
                    } else {
                        Log.e("MiGameSDK", "***【Get Success but wrong】***");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reports 204 with the server's desc, or with a fixed message when
                                // desc is empty.
                                listener.onFailed(204, "".equals(desc) ? "请求出错,再试一次" : desc);
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("MiGameSDK", "***【Exception error】***");
                    // Connection, JSON and missing-field errors all end here, and the listener
                    // gets 304.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            listener.onFailed(304, "解析错误");

                        }
                    });
                } finally {
                    if (isr != null || bufferedReader != null) {
                        try {
                            isr.close();
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after early returns and exceptions too, so the connection is released
                    // on every path that opened it.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }


    /**
     * Convenience overload that always wraps the body in the envelope built by generateBodyParam.
     */
    public static void sendSynPost(final String url, final JSONObject params, final HttpListener listener) {
        sendSynPost(url, params, listener, true);
    }
    /**
     * Like sendSynGet, it returns at once and reports through a Handler, here created directly on
     * the calling thread. With enc false, the raw JSON text is posted. Unlike the GET path, a
     * successful reply passes the server's own code and desc to the listener, and any other server
     * code is passed through unchanged; 404 and 304 are used only for HTTP and exception failures.
     */
    public static void sendSynPost(final String url, final JSONObject params, final HttpListener listener, boolean enc) {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Logs the parameters before any encryption.
                Log.e("MiGameSDK", String.valueOf(params));
                HttpURLConnection connection = null;
                InputStreamReader isr = null;
                BufferedReader bufferedReader = null;

                try {
                    if (url == null) {
                        return;
                    }

                    String paramsStr = "";
                    // A null params leaves an empty string, which is posted as is when enc is
                    // false or still passed to generateBodyParam when enc is true.
                    if (params != null) {
                        paramsStr = params.toString();
                    }

                    if (enc) // 加密
                        paramsStr = generateBodyParam(paramsStr);

                    // 创建一个HTTP连接
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection instanceof HttpsURLConnection) {
                        SSLContext sslContext = getSSLContext();
                        if (sslContext != null) {
                            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                            ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
                        }
                    }
                    // 使用POST请求
                    connection.setRequestMethod("POST");

                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Charset", charset);
                    // setDoOutput must be set before getOutputStream is called.
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                    // Sent as UTF-8 bytes, the charset the "Charset" header names.
                    dos.write(paramsStr.getBytes(charset));
                    dos.flush();
                    // The body is fully written and closed before getResponseCode, which completes
                    // the request and waits for the reply.
                    dos.close();
                    // 读取服务器返回的数据
                    int rspCode = connection.getResponseCode();
                    // As in the GET path, a non-200 status becomes 404 and the body is not read.
                    if (rspCode != 200) {
                        Log.e("MiGameSDK", "url：" + url + "\n***【Post failed】***" + connection);
                        Log.e("MiGameSDK", connection.getResponseCode() + " ： rsp code");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                listener.onFailed(404, "网络开小差啦");
                            }
                        });
                        return;
                    }

                    isr = new InputStreamReader(connection.getInputStream());
                    bufferedReader = new BufferedReader(isr);
                    String line = null;
                    StringBuilder result = new StringBuilder();
                    while ((line = bufferedReader.readLine()) != null) {
                        result.append(line);
                    }
                    // 处理结果
                    JSONObject rspJson = new JSONObject(result.toString());
                    final int code = rspJson.getInt("code");
                    final String desc = rspJson.getString("desc");

                    if (rspJson.getInt("code") == 1) {
                        final JSONObject finalData;

                        // getString yields the text "null" when data is JSON null, which marks a
                        // success with no payload. A missing data field throws and becomes 304.
                        String rspStr = rspJson.getString("data");

                        if ("null".equals(rspStr))
                            finalData = null;
                        else {
                            // Any other data is treated as ciphertext, decrypted with the client
                            // private key whether or not enc was set, and parsed as a JSON object.
                            // A decrypt or parse failure lands in the catch as 304.
                            String decrypt = RSAHelper.decryptByPrivateKey(rspStr, MiGameSdk.getInstance().getClientPrivateKey());
                            finalData = new JSONObject(decrypt);
                            Log.e("MiGameSDK", "url：" + url + "\n***【Post Success】***" + finalData.toString());
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Inside this branch, code is 1, so the listener sees 1 rather
                                // than 200 as on the GET path.
                                listener.onSuccess(code, finalData, desc);
                            }
                        });
                    } else {
                        Log.e("MiGameSDK", "url：" + url + "\n***【Post Success but wrong】***" + result.toString());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The server's code and desc go to the listener unchanged.
                                listener.onFailed(code, desc);
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("MiGameSDK", "url：" + url + "\n***【Exception error】***");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Any exception, including decryption failures, is reported as 304
                            // with a fixed message.
                            listener.onFailed(304, "解析错误");

                        }
                    });
                } finally {
                    if (isr != null || bufferedReader != null) {
                        try {
                            isr.close();
                            bufferedReader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Releases the connection on every exit path, including the early non-200
                    // return.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }




    /**
     * Builds the body posted when enc is true. The plaintext JSON is encrypted with the server
     * public key and stored under data, alongside appid from the SDK params, the current time in
     * milliseconds, a nonce and sdkVersion 1. The object is then handed to SignUtils.encStr and
     * serialised.
     */
    private static String generateBodyParam(String paramStr) throws JSONException {
        String bodyStr = RSAHelper.encryptByPublicKey(paramStr, MiGameSdk.getInstance().getServerPublicKey());

        JSONObject ret = new JSONObject();
        // getLong throws JSONException if appid is missing or not numeric. That reaches the
        // caller's catch and becomes 304.
        ret.put("appid", MiGameSdk.getInstance().getParams().getLong("appid"));
        ret.put("timestamp", System.currentTimeMillis());
        ret.put("nonce", StampUtils.randstamp(UrlPath.getInstance().canTouristLogin()));
        ret.put("sdkVersion", 1);

        ret.put("data", bodyStr);

        // Called only after every field, including data, is set. Its return value is not used, and
        // ret is serialised as it stands after the call.
        SignUtils.encStr(ret);

        return ret.toString();
    }


    /**
     * Builds a query string in the map's iteration order, skipping pairs whose key or value is
     * null or empty and URL-encoding the rest as UTF-8. Example: {q="a b", x="", k="1"} in that
     * order gives "q=a+b&k=1", since URLEncoder turns the space into "+". It returns an empty
     * string when no pair is kept.
     */
    private static String generateFormattedParams(Map<String, String> data) throws UnsupportedEncodingException {

        StringBuilder sb = new StringBuilder();
        Set<String> keySet = data.keySet();
        Iterator<String> it = keySet.iterator();

        while (it.hasNext()) {
            String key = it.next();
            String value = data.get(key);
            if (TextUtils.isEmpty(key)  || TextUtils.isEmpty(value)) {
                continue;
            }
            String encodedKey = URLEncoder.encode(key, charset);
            String encodedValue = URLEncoder.encode(value, charset);

            // The separator goes before every kept pair except the first, so skipped pairs leave
            // no stray "&".
            if (sb.length() > 0) {
                sb.append(param_param_com);
            }

            sb.append(encodedKey).append(key_value_com).append(encodedValue);
        }

        return sb.toString();
    }


    /**
     * Returns a TLS context with the default key managers, or null if creation or init fails. In
     * that case, callers leave the connection's default socket factory and verifier in place.
     */
    private static SSLContext getSSLContext() {

        SSLContext ctx = null;
        try {
            ctx = SSLContext.getInstance("TLS");
            // null trust managers: the platform's default certificate checks apply
            ctx.init(null, null, new SecureRandom());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ctx;
    }

    /**
     * Delegates every check to the platform default verifier. It is set only on HTTPS connections
     * that received the TLS context from getSSLContext.
     */
    public static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

}
