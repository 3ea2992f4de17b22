/*
 * Shows a centred, retained dialog summarising a payment: the product name, a success, cancel or
 * failure title, and two matching status icons. All of this is read from the fragment arguments
 * inside onCreateView, so the caller must supply a Bundle with an int "code" and a parcelable
 * "order" before the dialog is shown. The result code selects one of three outcomes, several codes
 * sharing each one. The OK button only dismisses. onStart then sizes the window to its content
 * over a transparent, dimmed background.
 */
package com.xiaomi.mgp.sdk.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

public class PayResultFragment extends DialogFragment {

    private Activity mContext;
    /**
     * Views are looked up in onCreateView and filled in during the same pass; they have
     * package-private access.
     */
    TextView tv_result_title;
    TextView tv_pay_goods;
    ImageView img_pay_channel_result_icon;
    ImageView img_pay_query_result_icon;
    Button btn_result_ok;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance and its fields across configuration changes.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Every resource lookup here uses the application from the SDK singleton rather than the
        // attached activity; the view is not attached to the container, as a DialogFragment
        // expects.
        View view = inflater.inflate(ResourcesUtils.getLayoutId(MiGameSdk.getInstance().getApplication(), "migame_layout_pay_result"), container, false);

        tv_result_title = view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "tv_result_title"));
        tv_pay_goods = view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "tv_pay_goods"));
        img_pay_channel_result_icon = view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "img_pay_channel_result_icon"));
        img_pay_query_result_icon = view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "img_pay_query_result_icon"));
        btn_result_ok = view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "btn_result_ok"));
        btn_result_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // getInt and getBoolean return 0 and false when their key is absent, while a missing
        // "order" gives null here, so the caller must set both "code" and "order".
        Bundle args = getArguments();
        int status = args.getInt("code");
        boolean isCacheOrder = args.getBoolean("isCacheOrder");
        MiGameOrder order = args.getParcelable("order");

        // An empty or missing product name shows as an empty label.
        String product = !TextUtils.isEmpty(order.getProductName()) ? order.getProductName(): "";
        // Prefixing with "" turns the value into a String for setText.
        tv_pay_goods.setText("" + product);

        // Query and validation success both count as success, and channel cancel gets its own
        // title. Channel failure, query failure, unknown query state and validation failure all
        // show the failed title. In each branch both icons get the same drawable.
        switch (status){
            case Constants.PurchaseCode.CODE_PAY_ORDER_QUERY_SUCCESS:
            case Constants.PurchaseCode.CODE_PAY_ORDER_VALIDATE_SUCCESS:
                tv_result_title.setText(ResourcesUtils.getString(MiGameSdk.getInstance().getApplication(), "migame_pay_success"));
                img_pay_channel_result_icon.setImageResource(ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_icon_success"));
                img_pay_query_result_icon.setImageResource(ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_icon_success"));
                break;
            case Constants.PurchaseCode.CODE_PAY_CHANNEL_CANCEL:
                tv_result_title.setText(ResourcesUtils.getString(MiGameSdk.getInstance().getApplication(), "migame_pay_cancel"));
                img_pay_channel_result_icon.setImageResource(ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_icon_failed"));
                img_pay_query_result_icon.setImageResource(ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_icon_failed"));
                break;
            case Constants.PurchaseCode.CODE_PAY_CHANNEL_FAILED:
            case Constants.PurchaseCode.CODE_PAY_ORDER_QUERY_FAILED:
            case Constants.PurchaseCode.CODE_PAY_ORDER_QUERY_UNKNOWN:
            case Constants.PurchaseCode.CODE_PAY_ORDER_VALIDATE_FAILED:
                tv_result_title.setText(ResourcesUtils.getString(MiGameSdk.getInstance().getApplication(), "migame_pay_failed"));
                img_pay_channel_result_icon.setImageResource(ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_icon_failed"));
                img_pay_query_result_icon.setImageResource(ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_icon_failed"));
                break;
            // Any other code leaves the title and icons as the layout defines them.
            default:
                break;
        }
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Read after super.onStart, when the dialog exists; the null check covers a dialog without
        // a window.
        Window window = getDialog().getWindow();
        if (window != null) {
            // 背景透明
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 窗口大小
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Centred on screen, unlike the top-anchored loading dialog.
            attrs.gravity = Gravity.CENTER;
            attrs.dimAmount = Constants.DIMAMOUNT;
            window.setAttributes(attrs);
        }
    }
}
