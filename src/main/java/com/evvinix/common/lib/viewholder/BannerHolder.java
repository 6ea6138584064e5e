package com.evvinix.common.lib.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinix.common.lib.R;

/**
 * A banner page: a frame whose iv_tabicon child shows the image.
 */
public class BannerHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public BannerHolder(@NonNull View view) {
        super(view);
        imageView = view.findViewById(R.id.iv_tabicon);
    }
}
