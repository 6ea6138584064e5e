/*
 * Shows FaceBean items in a RecyclerView as 100 dp rounded thumbnails, each with a title, and
 * sends item clicks to the listener supplied by the caller. The first constructor only builds the
 * adapter and leaves it unattached. The second constructor attaches the adapter, makes the list
 * visible, and marks the first item as selected when the list has any items.
 */
package com.evvinix.camera.magic.ui.camerabase.beauty;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.adapter.SelectBaseQuickAdapter;
import com.evvinix.common.lib.bean.FaceBean;
import com.evvinix.common.lib.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectFaceIdListView {
    public RecyclerView recyclerView;
    public ImageAdapter adapter;

    public SelectFaceIdListView(RecyclerView recyclerView, OnItemClickListener onItemClickListener) {
        this.recyclerView = recyclerView;
        // The adapter is not set on the RecyclerView here, so the caller has to attach it before
        // any items show.
        adapter = new ImageAdapter(null);
        adapter.setOnItemClickListener(onItemClickListener);

    }

    public SelectFaceIdListView(RecyclerView recyclerView, OnItemClickListener onItemClickListener, ArrayList<FaceBean> faceBeans) {
        this.recyclerView = recyclerView;
        adapter = new ImageAdapter(faceBeans);
        adapter.setOnItemClickListener(onItemClickListener);
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setVisibility(View.VISIBLE);
        // faceBeans must not be null. When it has items, the first one is selected and the list is
        // redrawn so the selection shows.
        if (faceBeans.size() > 0) {
            adapter.selectedPosition = 0;
            adapter.notifyDataSetChanged();
        }
    }


    public class ImageAdapter extends SelectBaseQuickAdapter {

        public ImageAdapter(@Nullable List<FaceBean> data) {
            super(R.layout.item_combine_img, data);
        }


        @Override
        public void convert(@NonNull BaseViewHolder helper, Object item) {
            // Every item is cast to FaceBean, so adding data of any other type throws
            // ClassCastException here.
            FaceBean faceBean = (FaceBean) item;
            View frameLayout = helper.getView(R.id.frame_layout);
            ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
            // Each cell is forced to 100 by 100 dp whatever size the item layout declares.
            layoutParams.width = UIUtils.dp2px(frameLayout.getContext(), 100.0);
            layoutParams.height = UIUtils.dp2px(frameLayout.getContext(), 100.0);

            // RoundedCorners takes its radius in pixels, so the corners are 20 px on every screen
            // density.
            Glide.with(MyApp.instance)
                    .load(faceBean.getImgUrl())
                    .transform(new RoundedCorners(20))
                    .into((ImageView) helper.getView(R.id.img_template));
            helper.setText(R.id.tv_title, faceBean.getTitle());
        }
    }
}
