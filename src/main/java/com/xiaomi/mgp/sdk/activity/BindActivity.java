/*
 * Binds other channels to the account. It fills an AutoBindUserAdapter from the serialized
 * EXTRA_DATA list and passes the type of each tapped row to BindPresenter.bind. Results of
 * activities started by the presenter come back through onActivityResult, which forwards them.
 */
package com.xiaomi.mgp.sdk.activity;

import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mgp.sdk.adapter.AutoBindUserAdapter;
import com.xiaomi.mgp.sdk.model.AutoBindUserUIModel;
import com.xiaomi.mgp.sdk.presenter.BindPresenter;

import java.util.List;

/**
 * Lists the channels of EXTRA_DATA, bound and not; choosing an unbound one binds it.
 */
public class BindActivity extends BaseActivity {

    private BindPresenter presenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BindPresenter(this);
        // EXTRA_DATA must be a List of AutoBindUserUIModel. The cast is unchecked, so a list of
        // another type fails only when an element is used.
        AutoBindUserAdapter adapter = new AutoBindUserAdapter(this,
                (List<AutoBindUserUIModel>) getIntent().getSerializableExtra("EXTRA_DATA"));
        adapter.setOnItemClicklistener(new AutoBindUserAdapter.OnItemClicklistener() {
            @Override
            public void onItemClick(int type) {
                presenter.bind(type);
            }
        });
        setupList("migame_activity_bind", "rv_bind", adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
