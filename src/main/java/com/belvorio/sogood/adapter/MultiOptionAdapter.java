/*
 * Lists MultiOption items as data-bound rows from which the user picks one. A tap marks the tapped
 * item chosen and every other item not chosen in the shared list, redraws all rows and passes the
 * chosen item to the listener. onBindViewHolder then gives the chosen row a highlight background
 * and every other row a transparent one.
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
import com.belvorio.sogood.bean.MultiOption;
import com.belvorio.sogood.binding.MultiOptionBindingBase;

import java.util.ArrayList;

public class MultiOptionAdapter extends RecyclerView.Adapter<MultiOptionAdapter.MultiOptionViewHolder> {

    private Context context;
    private ArrayList<MultiOption> options;

    private OnOptionSelectedListener listener;

    public void setListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    public MultiOptionAdapter(Context context, ArrayList<MultiOption> options) {
        this.context = context;
        this.options = options;
    }

    @NonNull
    @Override
    public MultiOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated through data binding and the holder keeps that binding, so a rebind
        // only sets a new item instead of looking up views again.
        MultiOptionBindingBase multiOptionBindingBase = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.item_multi_option,parent,false);
        MultiOptionViewHolder viewHolder = new MultiOptionViewHolder(multiOptionBindingBase.getRoot());

        viewHolder.binding = multiOptionBindingBase;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MultiOptionViewHolder holder, final int position) {
        // The item goes into binding variable 6. executePendingBindings applies it at once rather
        // than on a later frame, so a recycled row does not briefly show its previous item.
        holder.binding.setVariable(6, options.get(position));
        holder.binding.executePendingBindings();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at tap time instead of the captured position, which
                // can be stale once rows have moved.
                final int index = holder.getAdapterPosition();
                // No position until the list has relaid out after the last full refresh.
                if (index == RecyclerView.NO_POSITION) return;

                Logger.logInfo("MultiOptionAdapter","点击index---》" + index);
                // With three items and index 1, items 0 and 2 become not chosen and item 1 becomes
                // chosen.
                for(int i = 0; i < options.size(); i++){
                    if (i != index){
                        options.get(i).setChoose(false);
                    }else{
                        options.get(i).setChoose(true);
                    }
                }

                // A full refresh is needed because the previously chosen row, wherever it is, must
                // lose its highlight.
                notifyDataSetChanged();

                if (listener != null){
                    listener.onOptionSelected(options.get(index));
                }

            }
        });

        // Both branches set the background, so a recycled view never keeps the highlight of the
        // item it showed before.
        if (options.get(position).isChoose()) {
            holder.itemView.setBackgroundResource(R.drawable.img_result_item_bg);
        }
        else{
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
    }

    @Override
    public int getItemCount() {
        int length = 0;
        if (options != null){
            length = options.size();
        }
        return length;
    }

    class MultiOptionViewHolder extends RecyclerView.ViewHolder{

        MultiOptionBindingBase binding;

        MultiOptionViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface OnOptionSelectedListener{
        void onOptionSelected(MultiOption multiOption);
    }
}
