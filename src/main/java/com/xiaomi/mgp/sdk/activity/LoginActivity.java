/*
 * Shows the login channels from EXTRA_DATA in a list. A tap passes the row's item id to
 * UserPresenter.login.
 */
package com.xiaomi.mgp.sdk.activity;

import android.os.Bundle;

import com.xiaomi.mgp.sdk.adapter.LoginAdapter;
import com.xiaomi.mgp.sdk.model.LoginModel;
import com.xiaomi.mgp.sdk.presenter.UserPresenter;

import java.util.List;

/**
 * The login chooser: lists the channels of EXTRA_DATA and returns the one chosen.
 */
public class LoginActivity extends BaseActivity {

    private UserPresenter presenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new UserPresenter(this);
        // The unchecked cast expects EXTRA_DATA to be a List of LoginModel. A list of another type
        // fails only when an element is read.
        LoginAdapter adapter = new LoginAdapter(this, (List<LoginModel>) getIntent().getSerializableExtra("EXTRA_DATA"));
        adapter.setClickedListener(new LoginAdapter.OnLoginItemClickedListener() {
            @Override
            public void onLoginItemClicked(int itemId) {
                presenter.login(itemId);
            }
        });
        setupList("migame_activity_login", "rv_login", adapter);
    }
}
