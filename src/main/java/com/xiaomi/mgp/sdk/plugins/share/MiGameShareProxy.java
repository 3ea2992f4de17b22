/*
 * Singleton that routes share requests to channel plugins keyed by channel id, taken from the
 * SDK's plugin params. init runs each plugin's init and marks the proxy ready. share then checks
 * readiness and params and picks link or photo sharing by the params' type code, loading a bitmap
 * first for photos. onActivityResult hands every result to all plugins, and judgeFormat builds the
 * bitmap from a drawable name or a file path.
 */
package com.xiaomi.mgp.sdk.plugins.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MiGameShareProxy {

    /**
     * Created lazily in getInstance under double-checked locking.
     */
    private static MiGameShareProxy mInstance;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private MiGameShareProxy(){
        // The plugin map comes from the SDK's plugin params, which always give a map (empty when
        // no share plugin is configured).
        shareMap = MiGameSdk.getInstance().getPluginParams().getSharePlugins();
    }

    /**
     * This initializer runs before the constructor body, so the constructor's assignment replaces
     * this empty map.
     */
    private Map<Integer, MiGameShare> shareMap = new HashMap<>();
    /**
     * Becomes true once any plugin's init has run; with an empty map it stays false and share
     * turns down every request.
     */
    boolean isInited = false;

    public static MiGameShareProxy getInstance() {
        if (mInstance == null) {
            synchronized (MiGameShareProxy.class) {
                if (mInstance == null) {
                    mInstance = new MiGameShareProxy();
                }
            }
        }
        return mInstance;
    }

    public void init(Activity act){
        if (shareMap != null){
            for (int key : shareMap.keySet()){
                shareMap.get(key).init(act);
                isInited = true;
            }
        }
    }

    public void share(Activity act, int channel,MiGameShareParams shareParams){
        if (!isInited){
            Log.e("MiGameSDK","The share plugin is not inited or inited failed");
            return ;
        }

        if (shareParams == null){
            Log.e("MiGameSDK","Please check the shareParams,it can not be null");
            return ;
        }

        // The channel must map to a plugin; an unknown channel or an empty map only logs an error.
        if (shareMap.size() > 0 && shareMap.get(channel) != null){
            int type = shareParams.getType();

            switch (type){
                // link share
                case 10010:
                    shareMap.get(channel).shareLink(shareParams);
                    break;
                // photo share
                case 10020:
                    // The bitmap is resolved here rather than in the plugin, so every channel's
                    // sharePhoto receives it ready on the params.
                    shareParams.setBitmap(judgeFormat(shareParams,MiGameSdk.getInstance().getContext()));
                    shareMap.get(channel).sharePhoto(shareParams);
                    break;
                default:
                    Log.d("MiGameSDK","please confirm your share type according to demo");
                    break;
            }
        }else {
            Log.e("MiGameSDK","The current aar is not support share plugins,please check the osdk.json");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Every plugin sees every result and decides by request code whether it applies.
        for (Map.Entry<Integer, MiGameShare> entry : shareMap.entrySet()){
            entry.getValue().onActivityResult(requestCode,resultCode,data);
            Log.d("MiGameSDK","The current iterator entry key is --->" + entry.getValue());
        }
    }

    public Bitmap judgeFormat(MiGameShareParams shareParams,Context context){
        Bitmap bitmap = null;
        Log.d("MiGameSDK","MiGameShareParams" + shareParams.toString());
        String ImageName = shareParams.getImageName();
        // A name such as "banner.png" is cut at its last dot to "banner" and looked up as a
        // drawable in this app's package; a name with no dot leaves the lookup name empty.
        if(!TextUtils.isEmpty(ImageName)) {
                int index = shareParams.getImageName().lastIndexOf(".");
                String image_name = "";
                if (index != -1) {
                    image_name = shareParams.getImageName().substring(0, index);
                }
                int resId = context.getResources().getIdentifier(image_name, "drawable", context.getPackageName());
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        String imagePath = shareParams.getImagePath();
        // When a path is also given, the bitmap decoded from the file replaces the drawable one.
        if(!TextUtils.isEmpty(imagePath)){
            Log.e("MiGameSDK","处理前Path---------------->" + shareParams.getImagePath());
            FileInputStream fis;
            try {
                String path = shareParams.getImagePath();
                String packageName = MiGameSdk.getInstance().getContext().getPackageName();
                // Rebasing example: with package a.b, external files dir
                // /storage/emulated/0/Android/data/a.b/files and path
                // /sdcard/Android/data/a.b/files/x.png, the prefix
                // /storage/emulated/0/Android/data/ is joined to a.b/files/x.png.
                if (path.contains(packageName)){
                    // rebase the path onto this app's external storage root
                    String externalPackgePath = MiGameSdk.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath();
                    String filesPackgePath = externalPackgePath.substring(0,externalPackgePath.indexOf(packageName));
                    String imgName = path.substring(path.indexOf(packageName));
                    path = filesPackgePath + imgName;
                } else {
                    // Paths without the package name are opened unchanged.
                    Log.e("MiGameSDK","找不到对应包名");
                }
                Log.e("MiGameSDK","处理前Path---------------->" + path);
                fis = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                fis = null;
                e.printStackTrace();
            }
            bitmap = BitmapFactory.decodeStream(fis);
            // The stream is closed after decoding, and a close failure is only printed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }
}
