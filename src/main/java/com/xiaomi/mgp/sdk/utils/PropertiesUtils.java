/*
 * Loads configuration from the app's assets: a properties file becomes a map of trimmed string
 * keys and values, and another asset is read whole and parsed as a JSON object. A missing or
 * unreadable properties file yields an empty map, while a failure reading or parsing the JSON
 * asset raises a RuntimeException naming the path.
 */
package com.xiaomi.mgp.sdk.utils;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesUtils {

    /**
     * Keys and values are trimmed. If two keys become equal after trimming, the one the entry set
     * yields first is kept, and that order follows the Properties hash table rather than the file.
     */
    public static Map<String, String> obtainAssetsConfigs(Context context, String configPath) {

        Properties properties = loadAssetsProperties(context, configPath);
        Map<String, String> hashMap = new HashMap<String, String>();
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            String key = entry.getKey().toString().trim();
            String val = entry.getValue().toString().trim();
            if (!hashMap.containsKey(key)) {
                hashMap.put(key, val);
            }
        }
        return hashMap;
    }

    /**
     * IO errors are swallowed, so a missing or unreadable asset results in empty Properties.
     */
    private static Properties loadAssetsProperties(Context context, String configPath) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(configPath)) {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }



    /**
     * Lines are joined without line breaks before parsing, which JSON tolerates. Both an IO error
     * and invalid JSON become a RuntimeException with the same "file init failed" message after
     * the path, so callers cannot tell them apart.
     */
    public static JSONObject obtainAssetsPlugin(Activity activity, String path) {

        StringBuffer sb = new StringBuffer();
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = activity.getAssets().open(path);
            reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(path + " file init failed");
        } finally {
            // The reader is closed before the raw stream, and a close failure is only printed, so
            // the already-read content is still parsed.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            return new JSONObject(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(path + " file init failed");
        }
    }
}
