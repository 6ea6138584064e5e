package com.evvinix.common.lib.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * A quick adapter that remembers one selected position and marks its item view as selected
 * (the item layout's selector background shows it).
 */
public abstract class SelectBaseQuickAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
    public int selectedPosition = -1;

    public SelectBaseQuickAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setSelected(position == selectedPosition);
    }
}
