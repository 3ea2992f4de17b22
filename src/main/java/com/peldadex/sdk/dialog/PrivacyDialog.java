/*
 * Shows a privacy consent dialog in one of two layouts, chosen by the type code passed to the
 * constructor, and reports each user action to one listener. The constructor only stores the type
 * and the cancelable flag. onCreate later calls init, which inflates the layout, finds its button
 * and text views, and attaches click handlers. No handler and not the back key dismisses the
 * dialog, so closing it is left to the listener.
 */
package com.peldadex.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldadex.sdk.R;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;

public class PrivacyDialog extends BaseDialog {

    private Context mContext;
    /**
     * Kept until onCreate, where init reads it to choose the layout.
     */
    private int mType;
    private boolean isCancelable;
    private IPrivacyListener mListener;

    //单条隐私弹窗
    private Button btnConfirm;

    private TextView singleDetails;

    //多条隐私弹窗
    private Button btnAgree, btnDisagree;
    private TextView multipleDetails;


    /**
     * Each callback receives the dialog so the listener can close it. privacyBrowsed comes from
     * the details text in either layout, while privacyConfirmed belongs to the single layout and
     * privacyAgreed and privacyDisagreed to the multiple one.
     */
    public interface IPrivacyListener {
        void privacyConfirmed(PrivacyDialog dialog);

        void privacyBrowsed(PrivacyDialog dialog);

        void privacyAgreed(PrivacyDialog dialog);

        void privacyDisagreed(PrivacyDialog dialog);

        void privacyCancelled(PrivacyDialog dialog);
    }

    /**
     * Only stores settings here; no view exists until onCreate runs init.
     */
    public PrivacyDialog(Context context, int type, boolean cancelable) {
        super(context, R.style.dialog);
        mType = type;
        isCancelable = cancelable;
        mContext = context;
    }

    /**
     * May be called before or after the dialog is shown, because every handler reads mListener at
     * click time. With no listener set, clicks and the back key do nothing.
     */
    public void setDialogListener(IPrivacyListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(mType, isCancelable);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and reported as privacyCancelled, so the default back
        // handling does not run and the dialog stays open unless the listener closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mListener != null) {
                mListener.privacyCancelled(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A type code other than the two constants matches no case, so no layout is set and only the
     * cancelable flag is applied.
     */
    private void init(int type, boolean cancelable) {
        switch (type) {
            case Constants.PRIVACY_TYPE_DEFAULT:
                setContentView(R.layout.dialog_privacy_single);
                btnConfirm = (Button) findViewById(R.id.btn_privacy_confirm);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.privacyConfirmed(PrivacyDialog.this);
                        }
                    }
                });

                singleDetails = (TextView) findViewById(R.id.text_single_deatails);
                singleDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.privacyBrowsed(PrivacyDialog.this);
                        }
                    }
                });
                break;
            case Constants.PRIVACY_TYPE_MULTIPLE:
                // This layout is resolved by name at run time through the SDK's stored context,
                // while its child views are then found by generated ids.
                setContentView(ResourceHelper.getIdentifier(PeldaDexSDK.getInstance().getContext(),
                        "R.layout.peldadex_dialog_privacy_multiple"));
                btnAgree = (Button) findViewById(R.id.btn_privacy_agree);
                btnAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.privacyAgreed(PrivacyDialog.this);
                        }
                    }
                });

                btnDisagree = (Button) findViewById(R.id.btn_privacy_disagree);
                btnDisagree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.privacyDisagreed(PrivacyDialog.this);
                        }
                    }
                });

                multipleDetails = (TextView) findViewById(R.id.text_multiple_details);
                multipleDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.privacyBrowsed(PrivacyDialog.this);
                        }
                    }
                });
                break;
        }
        // Applied after the switch for every type code, including unknown ones. Back presses never
        // reach it because onKeyDown intercepts them first.
        setCancelable(cancelable);
    }

}
