/*
 * Shows saved navigation entries, stored as MultiOption items, as data-bound rows from which one
 * can be picked. On a tap, the click handler updates the chosen flags in the shared list so only
 * the tapped item is chosen. It then refreshes every row and hands that item to the listener. Row
 * backgrounds follow the chosen flag each time a row is bound.
 */
package com.belvorio.sogood.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvorio.common.device.Logger;
import com.belvorio.sogood.R;
import com.belvorio.sogood.binding.NaviHistoryBindingBase;
import com.belvorio.sogood.bean.MultiOption;

import java.util.ArrayList;

public class NaviHistoryAdapter extends RecyclerView.Adapter<NaviHistoryAdapter.NaviHistoryViewHolder> {

    private Context context;
    private ArrayList<MultiOption> items;

    private OnHistorySelectedListener listener;

    public void setListener(OnHistorySelectedListener listener) {
        this.listener = listener;
    }

    public NaviHistoryAdapter(Context context, ArrayList<MultiOption> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public NaviHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The binding object is kept on the holder so later binds can set a new item without
        // looking up views.
        NaviHistoryBindingBase naviHistoryBindingBase = DataBindingUtil
                .inflate(LayoutInflater.from(context),R.layout.item_navi_history,parent,false);

        NaviHistoryViewHolder viewHolder = new NaviHistoryViewHolder(naviHistoryBindingBase.getRoot());

        viewHolder.binding = naviHistoryBindingBase;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final NaviHistoryViewHolder holder, final int position) {

        Logger.logInfo("NaviHistoryAdapter", "--position i--->" + position);
        // Sets the entry into binding variable 6 and applies it immediately, so the row is current
        // before it is laid out or drawn.
        holder.binding.setVariable(6,items.get(position));
        holder.binding.executePendingBindings();

        //处理点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logInfo("NaviHistoryAdapter", "click position" + holder.getAdapterPosition());
                // The position comes from the holder at click time, because the position captured
                // when the row was bound may no longer match after the list changes.
                int index = holder.getAdapterPosition();
                // No position until the list has relaid out after the last full refresh.
                if (index == RecyclerView.NO_POSITION) return;

                // Clears the flag on every other entry and sets it on the tapped one. For example,
                // tapping row 2 of four leaves only item 2 chosen.
                for(int i = 0; i < items.size(); i++){
                    if (i != index){
                        items.get(i).setChoose(false);
                    }else{
                        items.get(i).setChoose(true);
                    }
                }
                // Every row is redrawn because the old highlight can be on any row, not only the
                // tapped one.
                notifyDataSetChanged();

                if (listener != null){
                    listener.onHistorySelected(items.get(index));
                }
            }
        });

        // The background is set in both cases so a reused view never carries over the previous
        // entry's highlight.
        if (items.get(position).isChoose()) {
            holder.itemView.setBackgroundResource(R.drawable.img_result_item_bg);
        }
        else{
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

    }

    @Override
    public int getItemCount() {
        int length = 0;
        if (items != null){
            length = items.size();
        }
        return length;
    }

    /**
     * Only holds the data binding created in onCreateViewHolder.
     */
    class NaviHistoryViewHolder extends RecyclerView.ViewHolder{

        NaviHistoryBindingBase binding;

        NaviHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the entry that is now marked chosen.
     */
    public interface OnHistorySelectedListener{
        void onHistorySelected(MultiOption option);
    }
}
