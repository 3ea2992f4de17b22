/*
 * Shows one row per AutoBindUserUIModel with a login channel's icon and name, a bind button, and
 * the model's user id as a nickname when it has one. RecyclerView calls onCreateViewHolder to
 * inflate the row layout. The layout is found by name through ResourceHelper. onBindViewHolder
 * then fills the row, and refreshBindButtonStatus styles the button from the model's status. The
 * single listener set by setOnItemClicklistener receives the channel id, but only when the bind
 * button of a row that is not yet bound is tapped.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mgp.sdk.model.AutoBindUserUIModel;
import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;

import java.util.List;

/**
 * <p>描述：用于显示快速登录图标(icon)+名称+绑定状态</p>
 */
public class AutoBindUserAdapter extends RecyclerView.Adapter<AutoBindUserAdapter.ViewHolder> {

    /**
     * The list is kept by reference and not copied, and nothing here notifies RecyclerView. A
     * caller that changes the list must call a notify method on the adapter itself.
     */
    private List<AutoBindUserUIModel> mData;
    private Activity activity;
    /**
     * This field is read when a click happens, not when a row is bound. A listener set after rows
     * are shown still gets clicks, and while it is null, clicks are dropped.
     */
    private OnItemClicklistener onItemClicklistener;

    public AutoBindUserAdapter(Activity activity, List<AutoBindUserUIModel> data) {
        mData = data;
        this.activity = activity;
    }


    @NonNull
    @Override
    public AutoBindUserAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(
                ResourceHelper.getIdentifier(activity, "R.layout.migame_item_auto_bind_user"),
                parent,
                false
        );
        return new AutoBindUserAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AutoBindUserAdapter.ViewHolder holder, int position) {
        // The item is final so the click listener can capture it. A fresh listener is attached on
        // every bind, so a reused holder always reports the model it was last bound to.
        final AutoBindUserUIModel item = mData.get(position);
        //  登录图标
        holder.icon.setImageResource(item.getIcon());
        //  登录渠道名
        holder.title.setText(item.getName());
        //  更新绑定状态
        refreshBindButtonStatus(holder, item);
        //  已绑定用户时显示昵称
        if (!TextUtils.isEmpty(item.getUserId())) {
            //  表示有昵称
            holder.nickname.setText(item.getUserId());
            // The nickname field shows the bound channel account (getUserId) whenever one is
            // present; both branches set visibility so a recycled row never keeps the
            // previous state.
            holder.nickname.setVisibility(View.VISIBLE);
        } else {//  无昵称
            holder.nickname.setVisibility(View.GONE);
        }

        // The status is checked again on each click rather than fixed at bind time. A model whose
        // status changes stops reporting clicks at once, even though its button style only changes
        // when the row is rebound.
        holder.bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  绑定状态-已经绑定
                if (item.getStatus() == AutoBindUserUIModel.STATUS_HAS_BIND) {
                    return;
                }

                if (onItemClicklistener == null) {
                    return;
                }

                // Only the channel id reaches the listener, as its type argument; the row position
                // is not passed.
                onItemClicklistener.onItemClick(item.getChannelId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * 根据绑定状态，更新按钮样式
     */
    private void refreshBindButtonStatus(ViewHolder holder, AutoBindUserUIModel item) {
        //  绑定状态-已经绑定
        if (item.getStatus() == AutoBindUserUIModel.STATUS_HAS_BIND) {
            // Both branches set the background, text colour and label. A reused button therefore
            // never keeps styling from the other state.
            holder.bind.setBackgroundResource(
                    ResourceHelper.getIdentifier(
                            activity,
                            "R.drawable.migame_btn_shape_white_has_bind"
                    )
            );
            holder.bind.setTextColor(
                    activity.getResources().getColor(
                            ResourceHelper.getIdentifier(
                                    activity,
                                    "R.color.colorDesignWhite"
                            )
                    )
            );
            holder.bind.setText(ResourceHelper.getString(activity, "migame_has_bind"));
        } else {    //  绑定状态-未绑定
            holder.bind.setBackgroundResource(
                    ResourceHelper.getIdentifier(
                            activity,
                            "R.drawable.migame_btn_selector_blue"
                    )
            );
            holder.bind.setTextColor(
                    activity.getResources().getColor(
                            ResourceHelper.getIdentifier(
                                    activity,
                                    "R.color.migame_colorPlatformDark"
                            )
                    )
            );
            holder.bind.setText(ResourceHelper.getString(activity, "migame_bind"));
        }
    }

    /**
     * View ids are looked up by name once, when the holder is created. Later binds reuse the found
     * views without any new lookup.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView nickname;  //  昵称
        Button bind;        //  绑定状态

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(), "R.id.migame_iv_icon"));
            title = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(), "R.id.migame_tv_name"));
            bind = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(), "R.id.migame_bind"));
            nickname = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(), "R.id.migame_tv_nickname"));
        }
    }

    public void setOnItemClicklistener(OnItemClicklistener listener) {
        onItemClicklistener = listener;
    }

    public interface OnItemClicklistener {
        void onItemClick(int type);
    }
}
