// Stand-in for the Facebook SDK's share dialog (see CallbackManager): starts the share screen for
// result with the request code the callback was registered with, and reads its result intent: an
// error, a cancel, or the post id. Content without its link or picture fails at once when
// setShouldFailOnDataError(true) was called.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_POST_ID = "postId";
    public static final String EXTRA_ERROR = "error";

    private final Activity activity;
    private boolean shouldFailOnDataError;
    private FacebookCallback<Sharer.Result> callback;
    /**
     * Zero until registerCallback sets it; the SDK's dialog starts with its default share request
     * code.
     */
    private int requestCode;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void setShouldFailOnDataError(boolean shouldFailOnDataError) {
        this.shouldFailOnDataError = shouldFailOnDataError;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback, int requestCode) {
        this.callback = callback;
        this.requestCode = requestCode;
        callbackManager.registerCallback(requestCode, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content.getContentUrl() != null) {
            intent.putExtra(EXTRA_LINK, content.getContentUrl().toString());
        }
        start(intent, content.getContentUrl() == null, "the link content has no url");
    }

    public void show(SharePhotoContent content) {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (SharePhoto photo : content.getPhotos()) {
            if (photo.getBitmap() != null) {
                bitmaps.add(photo.getBitmap());
            }
        }
        start(new Intent(ACTION_SHARE).putParcelableArrayListExtra(EXTRA_PHOTOS, bitmaps),
                bitmaps.isEmpty() || bitmaps.size() < content.getPhotos().size(), "a photo has no picture");
    }

    private void start(Intent intent, boolean dataError, String message) {
        if (dataError && shouldFailOnDataError && callback != null) {
            callback.onError(new FacebookException(message));
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
