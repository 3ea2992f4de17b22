package com.peldadex.sdk.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the SDK's dialogs.
 */
public class BaseDialog extends Dialog {

    /**
     * themeResId goes to Dialog unchanged and sets the window's theme.
     */
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
