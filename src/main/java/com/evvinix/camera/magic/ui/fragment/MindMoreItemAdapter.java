/*
 * Binds one row of the more-recommend list: player count with a suffix, title image, test name and
 * title. Rows start empty and MindAdapter fills them through setList.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.bean.Mind.Content.MindListBean;

import java.util.List;

public class MindMoreItemAdapter extends BaseQuickAdapter {
    public MindMoreItemAdapter(@Nullable List<MindListBean> data) {
        super(R.layout.mind_item_more, null);
    }
    @Override
    public void convert(@NonNull BaseViewHolder helper, Object o) {
        MindListBean item = (MindListBean) o;
        TextView testPlayers = helper.getView(R.id.mind_test_players);
        // The count comes first and the localized suffix follows, so a count of 120 reads as 120
        // followed by the suffix text.
        testPlayers.setText(item.getPlayers() + getContext().getString(R.string.mind_test_players_suffix));

        // Clears any drawables set around the player count text, so this list shows it as plain
        // text.
        testPlayers.setCompoundDrawables(null, null, null, null);

        ImageView mindTestTitleImgView = helper.getView(R.id.mind_test_title_imgView);
        // The placeholder stays in place until the title image loads.
        com.bumptech.glide.Glide.with(MyApp.instance).load(item.getTitle_img_url()).placeholder(R.mipmap.default_location_image).into(mindTestTitleImgView);

        TextView mindTestTypeName = helper.getView(R.id.mind_test_name);
        mindTestTypeName.setText(item.getName());

        TextView mindTestTitle = helper.getView(R.id.mind_test_title);
        mindTestTitle.setText(item.getTitle());
    }
}
