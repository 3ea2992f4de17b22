/*
 * Decides whether updated IL2CPP files in a writable directory match the installed package and may
 * be used. versionCheck needs PersonalData.txt, code and metadata in that directory, compares the
 * version recorded in PersonalData.txt with ExeVersion from the package config, and deletes code
 * and metadata on any mismatch. txt2String reads each file it needs as one string.
 */
package akdy.com.loginsdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUtil
{
    //将txt文件返回String
    public static String txt2String(File file){
        StringBuilder result = new StringBuilder();
        try{
            BufferedReader br = new BufferedReader(new FileReader(file));//构造一个BufferedReader类来读取文件
            String s = null;
            while((s = br.readLine())!=null){//使用readLine方法，一次读一行

                result.append(s);
            }
            br.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return result.toString();
    }

//    从可读写区 读取热更文件
//    path; 可读写区  packageConfig;包内配置（含ExeVersion的json）
//    return IL2CPP 文件读写区地址；  空为原始包地址
    public static String versionCheck(String path, String packageConfig){
        String codeCheck = path + "/PersonalData.txt";
        File checkFile = new File(codeCheck);
        if (!checkFile.exists()){
            return null;
        }

        codeCheck = path + "/code";
        String metaCheck = path + "/metadata";
        File il2cppFile = new File(codeCheck);
        File metaFile = new File(metaCheck);
        // Without both files nothing is deleted and null is returned.
        if (il2cppFile.exists() && metaFile.exists()) {
            try {
                JSONObject personalData = new JSONObject(txt2String(checkFile));
                String codeExeVersion = null;
                if (personalData.has("mCodeExeVersion"))
                {
                    codeExeVersion = personalData.getString("mCodeExeVersion");
                }
                System.out.println("il2cppPath codeExeVersion is: " + codeExeVersion);

                JSONObject packageJson = new JSONObject(packageConfig);
                String packageExeVersion = null;
                if (packageJson.has("ExeVersion"))
                {
                    packageExeVersion = packageJson.getString("ExeVersion");
                }
                System.out.println("il2cppPath packageExeVersion is: " + packageExeVersion);

                // Both versions must be present and equal ignoring case: "1.0.2" against "1.0.2"
                // passes, while "1.0.2" against "1.0.3", or a missing key on either side, removes
                // both files and returns null.
                if (codeExeVersion == null || packageExeVersion == null || !codeExeVersion.equalsIgnoreCase(packageExeVersion))
                {
                    il2cppFile.delete();
                    metaFile.delete();
                    System.out.println("il2cppPath fail");
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            // The result is the text stored inside the code file, not that file's own path.
            return txt2String(il2cppFile);
        }
        return null;
    }

}
