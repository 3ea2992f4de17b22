/*
 * Lists login channels from LoginModel items, each row showing the channel icon and name. A tap on
 * a row passes that model's channel id to the listener and logs the row's position. refreshData
 * replaces the list and rebinds all rows. The listener is read at click time, so it can be set
 * before or after binding.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mgp.sdk.model.LoginModel;
import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;

import java.util.List;

public class LoginAdapter extends RecyclerView.Adapter<LoginAdapter.ViewHolder> {

    private Activity mActivity;
    private List<LoginModel> models;
    private OnLoginItemClickedListener clickedListener;

    public LoginAdapter(Activity mActivity, List<LoginModel> models) {
        this.mActivity = mActivity;
        this.models = models;
    }

    @NonNull
    @Override
    public LoginAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mActivity).inflate(
                ResourceHelper.getIdentifier(mActivity, "R.layout.migame_item_login"),
                parent,
                false
        );
        return new LoginAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull LoginAdapter.ViewHolder holder, int position) {
        // The model is final so the per-bind click listener can capture it. A reused holder always
        // reports its current model.
        final LoginModel model = models.get(position);
        holder.imageView.setImageResource(model.getChannelIcon());
        holder.textView.setText(model.getChannelName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel id is sent only when a listener is set. The log line below runs in
                // either case.
                if (clickedListener != null) {
                    clickedListener.onLoginItemClicked(model.getChannelId());
                }

                // getAdapterPosition is read at click time. It gives the row's current position,
                // which can differ from the bind-time position after data changes, or
                // RecyclerView.NO_POSITION if the row is being removed.
                Log.d("MiGameSDK", "click holder itemView-->" + holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Swaps the list reference and then redraws every row. A null list makes getItemCount throw on
     * the next layout.
     */
    public void refreshData(List<LoginModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(), "R.id.img_login_icon"));
            textView = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(), "R.id.tv_login_name"));
        }
    }

    public void setClickedListener(OnLoginItemClickedListener listener) {
        this.clickedListener = listener;
    }

    public interface OnLoginItemClickedListener {
        void onLoginItemClicked(int itemId);
    }
}
