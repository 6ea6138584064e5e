package com.evvinix.camera.magic.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.bean.Mind.Qualities;

/**
 * Card for one quality test. It binds the same view ids as the popular and more rows.
 */
public class MindQualityItemAdapter extends BaseQuickAdapter {


    @Override
    public void convert(@NonNull BaseViewHolder helper, Object o) {
        Qualities item = (Qualities) o;
        TextView testPlayers = helper.getView(R.id.mind_test_players);
        // The count is followed by the localized players suffix.
        testPlayers.setText(item.getPlayers() + getContext().getString(R.string.mind_test_players_suffix));

        // Removes any compound drawables on the players label.
        testPlayers.setCompoundDrawables(null, null, null, null);

        ImageView mindTestTitleImgView = helper.getView(R.id.mind_test_title_imgView);
        com.bumptech.glide.Glide.with(MyApp.instance).load(item.getTitle_img_url()).placeholder(R.mipmap.default_location_image).into(mindTestTitleImgView);

        TextView mindTestTypeName = helper.getView(R.id.mind_test_name);
        mindTestTypeName.setText(item.getName());

        TextView mindTestTitle = helper.getView(R.id.mind_test_title);
        mindTestTitle.setText(item.getTitle());
    }

    /**
     * Protected, so it can be called only from this package or a subclass. Rows use the more
     * row's layout, which holds the views convert looks up, and start with no data.
     */
    protected MindQualityItemAdapter() {
        super(R.layout.mind_item_more, null);
    }
}
