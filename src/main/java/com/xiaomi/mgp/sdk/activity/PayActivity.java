/*
 * Shows the pay channels from EXTRA_DATA. A tap calls PayPresenter.pay with the row's item id and
 * the MiGameOrder read from ORDER_DATA. Results of activities started for the payment are passed
 * back to the presenter through onActivityResult.
 */
package com.xiaomi.mgp.sdk.activity;

import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mgp.sdk.adapter.PayAdapter;
import com.xiaomi.mgp.sdk.model.PaymentModel;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.presenter.PayPresenter;

import java.util.List;

/**
 * The pay channel chooser: lists the channels of EXTRA_DATA and returns the one chosen with the
 * order of ORDER_DATA.
 */
public class PayActivity extends BaseActivity {

    private PayPresenter presenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PayPresenter(this);
        // The order is read once and captured by the click listener, so every tap pays that same
        // order. It is null when ORDER_DATA is absent.
        final MiGameOrder order = getIntent().getParcelableExtra("ORDER_DATA");
        PayAdapter adapter = new PayAdapter(this, (List<PaymentModel>) getIntent().getSerializableExtra("EXTRA_DATA"));
        adapter.setClickedListener(new PayAdapter.OnPaymentItemClickedListener() {
            @Override
            public void onPaymentItemClicked(int itemId) {
                presenter.pay(itemId, order);
            }
        });
        setupList("migame_activity_pay", "rv_pay", adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
