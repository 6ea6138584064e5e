/*
 * Shows each FaceBean as a grid cell whose image is half the screen width minus an 18 dp margin,
 * loaded through Glide with a placeholder and 20 px rounded corners. The screen width is read once
 * in the constructor, and convert leaves the cell unbound when that width is zero or less.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.bean.FaceBean;
import com.evvinix.common.lib.utils.UIUtils;

import java.util.List;

public class ItemMainAdapter extends BaseQuickAdapter {
    public float screenWidth;

    public ItemMainAdapter(@Nullable List<FaceBean> data) {
        super(R.layout.fragment_head_item,null);
        screenWidth = UIUtils.getScreenWidth(MyApp.context);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object o) {
        FaceBean item = (FaceBean) o;
        if (screenWidth > 0) {
            ImageView view = holder.getView(R.id.img_view);
            // Each cell's width is half the screen less a margin. With a 1080 px screen and
            // dp2px(18) giving 54 px, this is 540 − 54 = 486 px, so two cells fit side by side in
            // the parent's two-column grid.
            view.getLayoutParams().width = (int) (screenWidth / 2f) - UIUtils.dp2px(MyApp.context, 18.0);
            Glide.with(MyApp.context).load(item.getImgUrl()).fitCenter().placeholder(R.mipmap.hot_default)
                    .transform(new RoundedCorners(20)).into(view);
        }
    }
}
