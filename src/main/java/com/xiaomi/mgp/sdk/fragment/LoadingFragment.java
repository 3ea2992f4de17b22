/*
 * Shows a small retained dialog at the top of the screen that reports login progress with an icon
 * and a status line. onAttach keeps the activity, and onCreateView inflates the layout by resource
 * name and shows the loading text with the visitor icon. onViewCreated applies the window
 * animation, and onStart makes the window transparent, content-sized and top-centred. Callers then
 * push updates through refreshLoadingContent, which swaps the icon for the given login type and
 * picks the text from the result code.
 */
package com.xiaomi.mgp.sdk.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.util.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

public class LoadingFragment  extends DialogFragment {

    private Activity mContext;
    private TextView textView;
    private ImageView imageView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps the fragment and its fields across configuration changes
        // instead of recreating it.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtils.getLayoutId(getActivity(), "migame_layout_login_loading"), container, true);
        textView = view.findViewById(ResourcesUtils.getViewId(getActivity(), "tv_loading_title"));
        textView.setText(ResourcesUtils.getString(getActivity(), "migame_login_loading"));
        imageView = view.findViewById(ResourcesUtils.getViewId(getActivity(), "img_loading_icon"));
        // The first icon is always the visitor one, whatever login type follows;
        // refreshLoadingContent replaces it later.
        imageView.setImageResource(PluginsUtil.getIcon(Constants.USER_VISITOR));

        FrameLayout layout = view.findViewById(ResourcesUtils.getViewId(getActivity(), "rl_loading_container"));
        layout.setClickable(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window animation style is looked up against the application from the SDK singleton,
        // not the activity, and is skipped when the fragment has no dialog.
        if (getDialog() != null)
            getDialog().getWindow().setWindowAnimations(
                    ResourcesUtils.getStyleId(MiGameSdk.getInstance().getApplication(), "migame_progress_animation"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after the dialog exists, so background, size, gravity and dim are
        // reapplied each time the fragment becomes visible.
        Window window = getDialog().getWindow();
        if (window != null) {
            // 背景透明
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 窗口大小
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Anchors the dialog to the top edge and centres it horizontally, unlike the centred
            // pay result dialog.
            attrs.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            attrs.dimAmount = Constants.DIMAMOUNT;
            window.setAttributes(attrs);
        }
    }

    /**
     * textView and imageView are assigned in onCreateView, so call this only after the view
     * exists. The icon always changes to match type; the text changes only for the three OAuth
     * result codes below, and any other code leaves the current text in place, such as the initial
     * loading message.
     */
    public void refreshLoadingContent(int type, int resultCode){
        imageView.setImageResource(PluginsUtil.getIcon(type));

        switch (resultCode){
            case Constants.LoginUserCode.CODE_LOGIN_OAUTH_SUCCESS:
                textView.setText(ResourcesUtils.getString(MiGameSdk.getInstance().getContext(), "migame_login_success"));
                break;
            case Constants.LoginUserCode.CODE_LOGIN_OAUTH_FAILED:
                textView.setText(ResourcesUtils.getString(MiGameSdk.getInstance().getContext(), "migame_login_failed"));
                break;
            case Constants.LoginUserCode.CODE_LOGIN_OAUTH_EXPIRED:
                textView.setText(ResourcesUtils.getString(MiGameSdk.getInstance().getContext(), "migame_login_token_expired"));
                break;
            // Unknown codes fall through without touching the label.
            default:
                break;
        }
    }
}
