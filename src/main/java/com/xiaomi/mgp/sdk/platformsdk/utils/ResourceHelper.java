/*
 * Looks up Android resources by dotted names of the form "R.type.name", either through
 * Resources.getIdentifier or by reflection over the app's generated R class. Failed lookups in
 * getIdentifier, getResource and getResouceArray return 0 or an empty array instead of throwing.
 * The string getters instead pass the id on to the framework.
 */
package com.xiaomi.mgp.sdk.platformsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceHelper {
    public static int getIdentifier(Context context,String resourceName) {
        if (resourceName != null){
            // The limit of 3 keeps any further dots inside the name part; "R.string.pf_tips" gives
            // type "string" and name "pf_tips", and a name with fewer than three parts gives 0.
            String str[] = resourceName.split("\\.",3);
            if (str.length == 3){
                return context.getResources().getIdentifier(str[2],str[1],context.getPackageName());
            }
        }
        return 0;
    }
    public static String getStringByIdentifier(Context context, String resourceName) {
        if (context == null || TextUtils.isEmpty(resourceName)){
            return null;
        }
        // An unknown name gives id 0, which getString rejects with Resources.NotFoundException.
        return context.getResources().getString(getIdentifier(context,resourceName));
    }

    public static int getResource(Context context, String str) {
        int result = 0;
        String strArr[] = str.split("\\.",3);
        if (strArr.length == 3){
            // Expects the R field to hold an int; an int[] field would fail this cast.
            Integer resource = (Integer) getResourceId(context,strArr[2],strArr[1]);
            if (resource != null){
                result = resource;
            }
        }
        return result;
    }
    public static  int[] getResouceArray(Context context, String str){
        int[] result = new int[0];
        String strArr[] = str.split("\\.",3);
        if (strArr.length == 3){
            // Expects an int[] field, as R.styleable arrays are; a plain int field would fail this
            // cast.
            int[] resource = (int[]) getResourceId(context,strArr[2],strArr[1]);
            if (resource != null){
                result = resource ;
            }
        }
        return result;
    }

    /**
     * Scans the nested classes of the package's R class for one whose simple name equals
     * resourceType, then returns the static value of the field named str. No match, or any
     * reflection error, yields null after printing. The class name comes from getPackageName, so R
     * must live in the application package.
     */
    private static Object getResourceId(Context context, String str,String resourceType) {
        String className = context.getPackageName() + ".R";
        try {
            for (Class<?> cls : Class.forName(className).getClasses()) {
                if (cls.getSimpleName().equals(resourceType)) {
                    for (Field field : cls.getFields()) {
                        if (field.getName().equals(str)) {
                            return field.get(null);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getString(Context context, String name) {
        // Example: "pf_tips_network_error" becomes "R.string.pf_tips_network_error"; an unknown
        // name throws from context.getString.
        String str = "R.string." + name;
        return context.getString(getIdentifier(context,str));
    }

}
