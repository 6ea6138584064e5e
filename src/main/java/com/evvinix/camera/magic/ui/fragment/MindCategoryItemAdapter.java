/*
 * Shows each category as an icon in the grid built by MindAdapter. Rows start empty and are filled
 * by MindAdapter through setList, and each bind loads the icon image from its URL.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.bean.Mind.Categories;

import java.util.List;

public class MindCategoryItemAdapter  extends BaseQuickAdapter {

    public MindCategoryItemAdapter(@Nullable List<Categories> data) {
        super(R.layout.mind_item_icon_category, null);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object o) {
        Categories item = (Categories) o;
        ImageView iconView = helper.getView(R.id.img_view);
        // Glide shows the placeholder until the icon loads; centerCrop fills the view, cropping
        // any overflow. The request is tied to the application, not an activity.
        com.bumptech.glide.Glide.with(MyApp.instance)
                .load(item.getIcon_url())
                .placeholder(R.mipmap.default_location_image).centerCrop().into(iconView);
    }
}
