/*
 * Binds template items into square thumbnail cells for a BaseQuickAdapter. Each cell is sized from
 * the screen width and is outlined when it is the selected position. It shows a lock until the
 * template is on the device, and a circular progress ring while a download is part way. Thumbnails
 * load from the item's effect thumbnail URL through Glide with rounded corners, and fall back to
 * the item's drawable resource.
 */
package com.evvinix.scamera.qualetra.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.king.view.circleprogressview.CircleProgressView;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.UIUtils;
import com.evvinix.scamera.R;

import java.util.ArrayList;
import java.util.List;

public class TempImageAdapter extends BaseQuickAdapter {

    public List<TemplateBean> data = new ArrayList<>();
    /**
     * -1 means no cell is outlined; convert compares this with each holder's adapter position.
     */
    public int selectedPosition = -1;
    /**
     * A fifth of the screen width minus 18 dp. For example, on a 1080 px screen at density 3 this
     * gives 1080 / 5 = 216, minus 54, which is 162 px per side.
     */
    public int itemSize;

    public TempImageAdapter(@Nullable List<TemplateBean> data, String type) {
        super(R.layout.item_combine_img,data);
        if (data != null) {
            this.data = data;
        }
        CommonUtils.getApplication().getCacheDir().getAbsolutePath();

        itemSize = (int) (UIUtils.getScreenWidth(CommonUtils.getApplication()) / 5f)  - UIUtils.dip2px(CommonUtils.getApplication(), 18.0);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object object) {
        // Items are cast to TemplateBean, so the list must hold only that type.
        TemplateBean item = (TemplateBean) object;
        View frameLayer = helper.getView(R.id.frame_layout);
        ViewGroup.LayoutParams layoutParams = frameLayer.getLayoutParams();
        // Width and height are both forced to itemSize, which keeps every cell square.
        layoutParams.height = layoutParams.width =itemSize;
        if (helper.getAdapterPosition()== selectedPosition) {
            frameLayer.setBackgroundResource(com.evvinix.common.lib.R.drawable.stick_item_bg);
        }else {
            frameLayer.setBackground(null);
        }
        CircleProgressView progressView = helper.getView(R.id.cpv);
        int dwlProgress = item.getDwlProgress();
        // setGone(false) shows the lock and setGone(true) hides it, so the lock stays visible
        // until the template exists locally.
        if (!item.getLocalExist()) {
            helper.setGone(R.id.iv_lock, false);
        } else {
            helper.setGone(R.id.iv_lock, true);
        }
        // 0 means not started and 100 means done, and either hides the ring and resets its color
        // and tick. A value such as 42 shows the ring at 42. A value below zero leaves the ring as
        // the recycled view had it.
        if (dwlProgress == 0 || dwlProgress == 100) {
            progressView.setVisibility(View.GONE);
            progressView.setProgressColor(frameLayer.getContext().getColor(R.color.F65465));
            progressView.setShowTick(false);
        } else {
            if (item.getDwlProgress()>0){
                progressView.setProgress(item.getDwlProgress());
                progressView.setVisibility(View.VISIBLE);
            }
        }
        // A null or empty thumbnail URL falls back to the bundled drawable id;
        // DiskCacheStrategy.ALL caches both the source and the transformed image.
        if (!TextUtils.isEmpty(item.getEffectThumbnail()))
            Glide.with(CommonUtils.getApplication())
                    .load(item.getEffectThumbnail())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new RoundedCorners(28))
                    .into((ImageView) helper.getView(R.id.img_template));
        else
            ((ImageView) helper.getView(R.id.img_template)).setImageResource(item.getDrawableId());
        // The title view is always hidden in these cells.
        helper.setGone(R.id.tv_title,true);
    }

    @Override
    public int getItemCount() {
        // The count comes from this class's own list, the given one or else an empty one.
        return data.size();
    }
}
