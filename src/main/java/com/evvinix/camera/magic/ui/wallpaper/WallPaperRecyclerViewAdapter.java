/*
 * Binds a list of wallpaper beans to full-page items. A bean of type 2 shows a still image loaded
 * by Glide; any other type plays its URL as a looping video in JzvdStdTikTok, with the bean's
 * thumbnail as the poster.
 */
package com.evvinix.camera.magic.ui.wallpaper;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaSystem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.bean.WallPaperBean;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WallPaperRecyclerViewAdapter extends RecyclerView.Adapter {

    public List<WallPaperBean> wallPapers;
    /**
     * Shared by every image load: it skips the memory cache, caches both original and transformed
     * images on disk, and shows an error icon when a load fails.
     */
    public RequestOptions requestOptions = new RequestOptions().skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.icon_image_error);

    public WallPaperRecyclerViewAdapter(List<WallPaperBean> wallPapers) {
        // The list is kept by reference, and getItemCount reads its size on every call, so changes
        // to the list need the usual notify calls.
        this.wallPapers = wallPapers;
    }

    @NotNull
    public MyViewHolder newViewHolder(ViewGroup parent) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tiktok, parent, false));
    }

    @Override
    public int getItemCount() {
        return wallPapers.size();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        Log.i("AdapterTikTokRecyclerView", "onBindViewHolder [" + viewHolder.player.hashCode() + "] position=" + position);
        WallPaperBean wallPaperBean = wallPapers.get(position);
        // Both branches set the visibility of both views because holders are reused; without this,
        // a reused item would still show the previous item's image or player.
        if (wallPaperBean.getType() == 2) {
            Glide.with(viewHolder.player.getContext()).load(wallPaperBean.getUrl()).apply(requestOptions).centerCrop().into(viewHolder.cover);
            viewHolder.cover.setVisibility(View.VISIBLE);
            viewHolder.player.setVisibility(View.GONE);
        } else {
            viewHolder.cover.setVisibility(View.GONE);
            viewHolder.player.setVisibility(View.VISIBLE);
            JZDataSource jzDataSource = new JZDataSource(wallPaperBean.getUrl(), wallPaperBean.getTitle());
            // Looping makes the video restart when it ends instead of staying on the completed
            // state.
            jzDataSource.looping = true;
            viewHolder.player.setUp(jzDataSource, 0, JZMediaSystem.class);
            // The poster comes from the thumbnail URL, not from the video itself.
            Glide.with(viewHolder.player.getContext()).load(wallPaperBean.getThumbnail()).apply(requestOptions).centerCrop().into(viewHolder.player.posterImageView);
        }
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public JzvdStdTikTok player;
        public ImageView cover;

        public MyViewHolder(View view) {
            super(view);
            player = view.findViewById(R.id.videoplayer);
            cover = view.findViewById(R.id.wallpaper_img);
        }
    }

}
