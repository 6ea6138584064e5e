/*
 * Binds each wallpaper to a grid cell: it sizes the image view to one column of the screen width
 * and loads the thumbnail through Glide with rounded corners.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.bean.WallPaperBean;
import com.evvinix.common.lib.utils.UIUtils;

import java.util.List;

public class WallPaperListItemAdapter extends BaseQuickAdapter {
    public int spanCount;
    /**
     * Row width computed once when the adapter is built: the screen width minus 21 dp converted to
     * pixels.
     */
    public float itemWidth = UIUtils.getScreenWidth(MyApp.instance) - UIUtils.dip2px(MyApp.instance.getApplicationContext(), 21.0);

    public WallPaperListItemAdapter(@Nullable List<WallPaperBean> wallPaperBeans,int spanCount) {
        super(R.layout.fragment_picture_item, wallPaperBeans);
        this.spanCount = spanCount;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object item) {
        WallPaperBean wallPaper = (WallPaperBean) item;
        // If that width is not positive, the cell is left unbound, image included.
        if (itemWidth > 0) {
            ImageView imageView = helper.getView(R.id.img_view);
            imageView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Example at density 3 on a 1080 px screen: 1080 - 63 = 1017, 1017 / 3 = 339, minus 15
            // gives width 324. With three columns the height is 324 * 16 / 9 = 576.
            float columnWidth = itemWidth / spanCount;
            layoutParams.width = (int) columnWidth - UIUtils.dip2px(MyApp.instance, 5.0);
            // Only a span count of 3 gets a portrait 16:9 height; other counts keep the height
            // from the item layout.
            if (this.spanCount == 3)
                layoutParams.height = (int) (float) (layoutParams.width * 16.0 / 9.0);
            imageView.setLayoutParams(layoutParams);
            Glide.with(MyApp.instance)
                    .load(wallPaper.getThumbnail())
                    .placeholder(R.mipmap.wallpaper_default)
                    .transform(new RoundedCorners(20)).into(imageView);
        }
    }
}
