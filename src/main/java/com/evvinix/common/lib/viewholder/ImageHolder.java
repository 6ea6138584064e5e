/*
 * The item view is the image itself, so imageView and itemView are the same object and no lookup
 * is needed.
 */
package com.evvinix.common.lib.viewholder;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A banner page that is one ImageView.
 */
public class ImageHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public ImageHolder(@NonNull ImageView view) {
        super(view);
        imageView = view;
    }
}
