/*
 * Facebook channel of the share plugin. init builds a callback manager and a share dialog whose
 * outcomes are passed to MiGameSdk.onShareResult as success, cancel or failure codes with
 * localized messages. shareLink and sharePhoto only build content and show the dialog, so init has
 * to run first. The dialog's result comes back through the host activity, which must hand it to
 * onActivityResult so the callback manager can dispatch it.
 */
package com.xiaomi.mgp.sdk.plugins.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.xiaomi.mgp.sdk.MiGameCode;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

public class FacebookShare implements MiGameShare {

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    @Override
    public void init(Activity act) {
        // Each init makes a new manager, while the dialog is reused once built, so the callback is
        // registered again on the same dialog every time.
        callbackManager = CallbackManager.Factory.create();

        if (shareDialog == null) {
            shareDialog = new ShareDialog(MiGameSdk.getInstance().getContext());
        }

        // Invalid share content makes the share end in onError rather than going ahead.
        shareDialog.setShouldFailOnDataError(true);
        // The Facebook request code given here is the same one onActivityResult filters on, which
        // links dialog results to this callback.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d("MiGameSDK","facebook share success callback--->" + result.getPostId());
                    MiGameSdk.getInstance().onShareResult(MiGameCode.CODE_SHARE_SUCCESS, ResourcesUtils.getString(MiGameSdk.getInstance().getApplication(),"migame_share_facebook_success"));
                }

                @Override
                public void onCancel() {
                    Log.d("MiGameSDK","facebook share cancel callback");
                    MiGameSdk.getInstance().onShareResult(MiGameCode.CODE_SHARE_CANCEL, ResourcesUtils.getString(MiGameSdk.getInstance().getApplication(),"migame_share_facebook_cancel"));
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d("MiGameSDK","facebook share failed callback--->" + error.toString());
                    MiGameSdk.getInstance().onShareResult(MiGameCode.CODE_SHARE_FAILED, ResourcesUtils.getString(MiGameSdk.getInstance().getApplication(),"migame_share_facebook_failed"));
                }
        },Constants.RequestCode.SHARE_CHANNEL_FACEBOOK);
    }

    @Override
    public void shareLink(MiGameShareParams shareParams) {
        // Only the source URL is shared; no other field of the params is read here.
        ShareLinkContent shareContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareParams.getSourceUrl()))
                .build();
        shareDialog.show(shareContent);
    }

    @Override
    public void sharePhoto(MiGameShareParams shareParams) {
        // Uses the bitmap already set on the params; MiGameShareProxy fills it through judgeFormat
        // before calling this.
        SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(shareParams.getBitmap()).build();
        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
        shareDialog.show(sharePhotoContent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or any result before init, are ignored, so they are
        // left to other channels.
        if (callbackManager != null && requestCode == Constants.RequestCode.SHARE_CHANNEL_FACEBOOK) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}
