/*
 * Shows a list of strings as plain text rows, and a tap on a row's text passes that string to the
 * listener if one is set. There is no selection state, so rows look the same before and after a
 * tap.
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

public class POIKindAdapter extends RecyclerView.Adapter<POIKindAdapter.PoiKindViewHolder>{

    private Context context;
    private ArrayList<String> kinds;

    private OnPoiKindSelectedListener listener;

    public void setListener(OnPoiKindSelectedListener listener) {
        this.listener = listener;
    }

    public POIKindAdapter(Context context, ArrayList<String> kinds) {
        this.context = context;
        this.kinds = kinds;
    }

    @NonNull
    @Override
    public PoiKindViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so RecyclerView can add the row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_poi_kind,parent,false);

        return new PoiKindViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final PoiKindViewHolder holder, final int position) {
        holder.nameText.setText(kinds.get(position));

        // Only the text view takes clicks, not the whole row. The position captured at bind time
        // is used, so the reported string is whatever sits at that index when the click happens.
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (listener != null){
                    listener.onKindSelected(kinds.get(position));
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        int length = 0;
        if (kinds != null){
            length = kinds.size();
        }
        return length;
    }

    class PoiKindViewHolder extends RecyclerView.ViewHolder{

        /**
         * Filled from the row's tv_name view, which shows the string and also takes the clicks.
         */
        TextView nameText;
        public PoiKindViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface OnPoiKindSelectedListener{
        void onKindSelected(String kind);
    }
}
