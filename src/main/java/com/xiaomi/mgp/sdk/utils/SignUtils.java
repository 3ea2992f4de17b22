/*
 * encStr writes the signature into the same JSONObject it signs, so params must already hold every
 * other field. signText leaves out any existing sign, so signing again replaces it. A failure is
 * only logged and leaves params as they were.
 */
package com.xiaomi.mgp.sdk.utils;

import android.util.Base64;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Signs request parameters: "sign" is SHA256withRSA, by the client private key, over every other
 * field as key=value pairs sorted by key and joined by "&".
 */
public class SignUtils {

    public static void encStr(JSONObject params) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            // The private key is decoded and parsed again on each call.
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                    Base64.decode(MiGameSdk.getInstance().getClientPrivateKey(), Base64.DEFAULT))));
            signature.update(signText(params).getBytes(StandardCharsets.UTF_8));
            params.put("sign", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            Log.e("MiGameSDK", "sign params failed", e);
        }
    }

    private static String signText(JSONObject params) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!"sign".equals(key)) {
                keys.add(key);
            }
        }
        // Keys sort by String order, so uppercase keys come before lowercase ones; for example
        // {b:2, a:1, sign:x} gives "a=1&b=2".
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values go in as their JSON text with no URL encoding: a nested object prints as JSON
            // and a JSON null prints as "null".
            sb.append(key).append('=').append(params.opt(key));
        }
        return sb.toString();
    }
}
