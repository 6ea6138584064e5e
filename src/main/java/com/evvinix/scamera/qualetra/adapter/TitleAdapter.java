/*
 * Shows category titles as plain TextViews built in code, one per TempCategoryBean in
 * categoryList, and tracks one selected index. A tap runs selectPosition with the holder's current
 * adapter position. If the selection moved, notifyDataSetChanged rebinds every row, so both the
 * old row and the new row are recolored. Then the listener, if set, gets the tapped bean, whether
 * or not the selection changed.
 */
package com.evvinix.scamera.qualetra.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinix.common.lib.bean.TempCategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of category titles; the selected one is drawn highlighted.
 */
public class TitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and mutable; getItemCount and onBindViewHolder read it directly.
     */
    public List<TempCategoryBean> categoryList = new ArrayList<>();
    /**
     * Index into categoryList; it starts on the first title.
     */
    public int selectedPosition = 0;
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, TempCategoryBean bean);
    }

    /**
     * Returns true when the selection changed; out-of-range positions change nothing.
     */
    public boolean selectPosition(int position) {
        // With 3 titles and selection 0: position -1 (NO_POSITION from a detached holder) returns
        // false, 3 returns false, 0 returns false, and 2 moves the selection and returns true.
        if (position < 0 || position >= categoryList.size() || position == selectedPosition) {
            return false;
        }
        selectedPosition = position;
        return true;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, while setTextSize takes sp.
        textView.setPadding(30, 12, 30, 12);
        textView.setTextSize(14);
        return new RecyclerView.ViewHolder(textView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TempCategoryBean bean = categoryList.get(position);
        TextView textView = (TextView) holder.itemView;
        textView.setText(bean.getTitle());
        // The color is set on every bind, so a recycled view never keeps an old highlight.
        textView.setTextColor(position == selectedPosition ? Color.parseColor("#4071CA") : Color.DKGRAY);
        textView.setOnClickListener(v -> {
            // The live adapter position is used because rows can shift after binding; the bean
            // handed to the listener is the one captured when the row was bound.
            if (selectPosition(holder.getAdapterPosition())) {
                notifyDataSetChanged();
            }
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }
}
