/*
 * Shows a list of setup step texts, each numbered from one by its position in the list. Rows only
 * display text and have no click handling.
 */
package com.belvorio.sogood.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvorio.sogood.R;

import java.util.ArrayList;

public class SetStepAdapter extends RecyclerView.Adapter<SetStepAdapter.SetStepViewHolder>{
    private Context context;
    private ArrayList<String> steps;

    public SetStepAdapter(Context context, ArrayList<String> steps) {
        this.context = context;
        this.steps = steps;
    }

    @NonNull
    @Override
    public SetStepViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_setup_step,parent,false);

        return new SetStepViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SetStepViewHolder holder, int position) {
        holder.describeText.setText(steps.get(position));
        // Numbers start at 1, so position 0 shows "1". Concatenating with an empty string turns
        // the int into text, because setText with a bare int would be read as a string resource
        // id.
        holder.indexText.setText((position + 1) + "");

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        int length = 0;
        if (null != steps){
            length = steps.size();
        }
        return length;
    }

    /**
     * Holds the step's description text view and the view that shows its number.
     */
    class SetStepViewHolder extends RecyclerView.ViewHolder{

        TextView describeText;
        TextView indexText;

        public SetStepViewHolder(@NonNull View itemView) {
            super(itemView);
            describeText = itemView.findViewById(R.id.tv_step_describe);
            indexText = itemView.findViewById(R.id.tv_index);
        }
    }
}
