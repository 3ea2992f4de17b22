/*
 * Keeps the activity given at construction for subclass presenters to drive.
 */
package com.xiaomi.mgp.sdk.presenter;

import com.xiaomi.mgp.sdk.activity.BaseActivity;

public class BasePresenter<T extends BaseActivity> {
    T mActivity;

    public BasePresenter(T activity) {
        mActivity = activity;
    }

}
