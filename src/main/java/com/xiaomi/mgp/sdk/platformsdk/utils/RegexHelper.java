/*
 * Checks login input against fixed patterns: accounts must be 6 to 15 ASCII letters or digits, and
 * passwords 7 to 15 letters or digits with at least one digit and one letter.
 */
package com.xiaomi.mgp.sdk.platformsdk.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class RegexHelper {
    public static final int INPUT_ACCOUNT = 0;
    public static final int INPUT_PASSWORD = 1;
    public static boolean validateInput(String input,int type){
        // Null or empty input is rejected before any pattern is compiled.
        if (TextUtils.isEmpty(input)){
            return false;
        }
        // An unknown type keeps the empty regex, which matches only empty input, so such calls
        // return false.
        String regex = "";
        switch (type){
            case INPUT_ACCOUNT:
                regex = "^[a-zA-Z0-9]{6,15}$";
                break;
            case INPUT_PASSWORD:
                regex = "^(?=.*[0-9])(?=.*[a-zA-Z])[a-zA-Z0-9]{7,15}$";
                break;
        }
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(input).matches();
    }
}
