/*
 * Plain holder for one user-center entry: an id, an icon resource value and a title, all set in
 * the constructor and changeable by setters. Unlike LoginModel and PaymentModel it does not
 * implement Serializable.
 */
package com.xiaomi.mgp.sdk.model;

public class UserCenterModel {
    private int modelId;
    private int iconRes;
    private String titleText;

    /**
     * Nothing is checked here, so titleText may be null.
     */
    public UserCenterModel(int modelId, int iconRes, String titleText) {
        this.modelId = modelId;
        this.iconRes = iconRes;
        this.titleText = titleText;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }
}
