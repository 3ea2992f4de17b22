/*
 * Shows user-center entries in a RecyclerView, each row an icon and a title taken from a
 * UserCenterModel. A tap on a row is sent to the listener as that model's id. refreshData swaps
 * the whole list and rebinds every row. The listener can be set or replaced at any time, because
 * it is read at click time.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mgp.sdk.model.UserCenterModel;
import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;

import java.util.List;

public class CenterAdapter extends RecyclerView.Adapter<CenterAdapter.ViewHolder> {

    private Activity mActivity;
    private List<UserCenterModel> models;
    private OnCenterItemClickedListener clickedListener;

    public CenterAdapter(Activity mActivity, List<UserCenterModel> models) {
        this.mActivity = mActivity;
        this.models = models;
    }

    @NonNull
    @Override
    public CenterAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mActivity).inflate(
                ResourceHelper.getIdentifier(mActivity, "R.layout.migame_item_center"),
                parent,
                false
        );
        return new CenterAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CenterAdapter.ViewHolder holder, int position) {
        // The whole row is the click target. Its listener is replaced on each bind, so a reused
        // row reports the model it shows now.
        final UserCenterModel model = models.get(position);
        holder.imageView.setImageResource(model.getIconRes());
        holder.textView.setText(model.getTitleText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored without error.
                if (clickedListener != null) {
                    clickedListener.onCenterItemClicked(model.getModelId());
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * The list reference is replaced, not merged. notifyDataSetChanged then rebinds every visible
     * row. Passing null makes the next getItemCount throw, because it calls size() on the list.
     */
    public void refreshData(List<UserCenterModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }


    /**
     * Both views are looked up once per holder, by id names resolved through ResourceHelper.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(), "R.id.img_center_icon"));
            textView = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(), "R.id.tv_center_name"));
        }
    }

    public void setClickedListener(OnCenterItemClickedListener listener) {
        this.clickedListener = listener;
    }

    public interface OnCenterItemClickedListener {
        void onCenterItemClicked(int itemId);
    }
}
