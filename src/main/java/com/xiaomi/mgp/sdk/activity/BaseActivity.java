/*
 * Base class for the SDK screens. setupList looks up the layout and list view ids by name through
 * ResourcesUtils, sets the layout as content, and attaches the adapter to a vertical RecyclerView.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

/**
 * The SDK's screens: each shows one list, driven by its presenter.
 */
public class BaseActivity extends Activity {

    protected void setupList(String layout, String listId, RecyclerView.Adapter<?> adapter) {
        setContentView(ResourcesUtils.getLayoutId(this, layout));
        RecyclerView list = findViewById(ResourcesUtils.getViewId(this, listId));
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }
}
