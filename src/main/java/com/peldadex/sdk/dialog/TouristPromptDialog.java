/*
 * Builds a tourist-login prompt whose layout and three clickable views are found by resource name
 * at construction time, and relays taps to an optional listener. Each constructor calls init right
 * after super, so the views are wired before the dialog is shown. The close and cancel views both
 * report onCancel and the confirm view reports onConfirm, and every tap then dismisses the dialog.
 */
package com.peldadex.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;

public class TouristPromptDialog extends Dialog {

    private Context mContext;

    private OnButtonClickListener onButtonClickListener;

    public TouristPromptDialog(Context context) {
        super(context);
        init(context);
    }

    public TouristPromptDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public TouristPromptDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    /**
     * All names are resolved against the context given to the constructor, which is also kept in
     * mContext.
     */
    private void init(Context context) {
        mContext = context;
        setContentView(ResourceHelper
                .getIdentifier(context, "R.layout.peldadex_dialog_tourist_login"));

        findViewById(ResourceHelper
                .getIdentifier(context, "R.id.peldadex_register_img_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss, so it runs while the dialog is still
                // showing. With no listener set, the tap only dismisses.
                if (onButtonClickListener != null) {
                    onButtonClickListener.onCancel();
                }
                dismiss();
            }
        });

        findViewById(ResourceHelper
                .getIdentifier(context, "R.id.peldadex_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onConfirm();
                }
                dismiss();
            }
        });
        // The cancel view behaves exactly like the close icon above: the listener cannot tell
        // which of the two was tapped.
        findViewById(ResourceHelper
                .getIdentifier(context, "R.id.peldadex_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onCancel();
                }
                dismiss();
            }
        });
    }

    public OnButtonClickListener getOnButtonClickListener() {
        return onButtonClickListener;
    }

    /**
     * Can be set or replaced at any time before a tap, because each handler reads this field when
     * it fires.
     */
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        void onConfirm();

        void onCancel();
    }
}
