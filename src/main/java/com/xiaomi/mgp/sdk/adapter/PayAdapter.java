/*
 * Lists payment channels from PaymentModel items, each row showing the channel icon and name. A
 * tap on a row passes the model's channel id to the listener and logs the row's current position.
 * The list is fixed at construction, because no method here replaces it or notifies RecyclerView.
 * The listener is read at click time.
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

import com.xiaomi.mgp.sdk.model.PaymentModel;
import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;

import java.util.List;

public class PayAdapter extends RecyclerView.Adapter<PayAdapter.ViewHolder> {

    private Activity mActivity;
    private List<PaymentModel> models;
    private OnPaymentItemClickedListener clickedListener;

    public PayAdapter(Activity mActivity, List<PaymentModel> models) {
        this.mActivity = mActivity;
        this.models = models;
    }

    @NonNull
    @Override
    public PayAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mActivity).inflate(
                ResourceHelper.getIdentifier(mActivity, "R.layout.migame_item_pay"),
                parent,
                false
        );
        return new PayAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PayAdapter.ViewHolder holder, int position) {
        // The model is final so the click listener attached on this bind can use it. Re-attaching
        // on each bind keeps reused rows matched to their model.
        final PaymentModel model = models.get(position);
        holder.imageView.setImageResource(model.getChannelIcon());
        holder.textView.setText(model.getChannelName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel id is sent only when a listener is set. Otherwise the tap only logs.
                if (clickedListener != null) {
                    clickedListener.onPaymentItemClicked(model.getChannelId());
                }

                // Logs the position RecyclerView reports at click time, which may differ from the
                // position this row was bound at.
                Log.d("MiGameSDK", "click holder itemView-->" + holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        ImageView indicatorImageView;

        /**
         * Each view is looked up once, by an id name resolved through ResourceHelper.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(), "R.id.img_pay_icon"));
            textView = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(), "R.id.tv_pay_name"));
            indicatorImageView = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(), "R.id.img_pay_indicator"));
        }
    }

    public void setClickedListener(OnPaymentItemClickedListener listener) {
        this.clickedListener = listener;
    }

    public interface OnPaymentItemClickedListener {
        void onPaymentItemClicked(int itemId);
    }
}
