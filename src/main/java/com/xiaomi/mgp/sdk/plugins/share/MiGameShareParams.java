/*
 * Mutable holder for one share request: setters store values as given, and nothing checks that the
 * filled fields match the type.
 */
package com.xiaomi.mgp.sdk.plugins.share;

import android.graphics.Bitmap;

/**
 * What to share: type 10010 a link (sourceUrl), 10020 a photo (imageName or imagePath, turned
 * into the bitmap).
 */
public class MiGameShareParams {

    /**
     * Chooses which of the other fields matter; left unset it is 0, which matches neither code in
     * the class comment.
     */
    private int type;
    /**
     * title and content have setters but no getters, so only toString reads them back here.
     */
    private String title;
    private String content;
    private String sourceUrl;
    private String imageName;
    private String imagePath;
    /**
     * The bitmap is the one field toString leaves out.
     */
    private Bitmap bitmap;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return "MiGameShareParams{type=" + type + ", title='" + title + "', content='" + content
                + "', sourceUrl='" + sourceUrl + "', imageName='" + imageName + "', imagePath='" + imagePath + "'}";
    }
}
