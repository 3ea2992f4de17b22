package akdy.com.loginsdk;

import android.util.Log;

import java.io.File;

// Loads the hot-updated il2cpp library that GameUtil.versionCheck found, before the Unity player starts.
public class Boostrap {

    public static boolean BoostrapEnable = true;

    /**
     * A relative path is resolved under filesDir. A missing file is logged and nothing is loaded.
     */
    public static void InitNativeLibBeforeUnityPlay(String filesDir, String il2cppPath) {
        File il2cpp = new File(il2cppPath.trim());
        if (!il2cpp.isAbsolute()) {
            il2cpp = new File(filesDir, il2cppPath.trim());
        }
        if (!il2cpp.isFile()) {
            Log.e("unity", "il2cpp library not found: " + il2cpp.getPath());
            return;
        }
        System.load(il2cpp.getAbsolutePath());
    }
}
