package com.evvinix.camera.magic.ui.combine;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.adapter.SelectBaseQuickAdapter;
import com.evvinix.common.lib.bean.TemplateBean;

import java.util.ArrayList;
import java.util.List;

public class TempImageAdapter extends SelectBaseQuickAdapter {
    /**
     * Item count and bound items come from this list. It starts as the constructor's list, or
     * empty for null.
     */
    public List<TemplateBean> data = new ArrayList<>();
    public TempImageAdapter(@Nullable List<TemplateBean> data) {
        super(R.layout.item_combine_img,data);
        if (data != null) {
            this.data = data;
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder,Object obj) {
        TemplateBean item = (TemplateBean)obj;
        // The thumbnail URL is used first, then a drawable id. Without a URL a recycled view's
        // pending load and old picture are cleared, so an id of 0 leaves it empty.
        if (!TextUtils.isEmpty(item.getEffectThumbnail())) {
           Glide.with(MyApp.instance).load(item.getEffectThumbnail())
                   .transform(new RoundedCorners(20))
                   .into((ImageView)baseViewHolder.getView(R.id.img_template));
        } else {
           Glide.with(MyApp.instance).clear((ImageView) baseViewHolder.getView(R.id.img_template));
           int resID = item.getDrawableId();
           if (resID != 0) {
               ((ImageView) baseViewHolder.getView(R.id.img_template)).setImageResource(resID);
           }
        }
        baseViewHolder.setGone(R.id.tv_title, true);
    }
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The item at position in data, or null when out of range (-1 means nothing selected).
     */
    @Override
    public TemplateBean getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

}
