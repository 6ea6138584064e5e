/*
 * Binds one card of the popular horizontal list: player count with a suffix, title image, test
 * name and title. Unlike the more list, any drawables set around the player count are left as they
 * are. Rows start empty and MindAdapter fills them through setList.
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
import com.evvinix.common.lib.bean.Mind.Populars;

import java.util.List;

public class MindPopularItemAdapter extends BaseQuickAdapter {
    public MindPopularItemAdapter(@Nullable List<Populars> data) {
        super(R.layout.mind_item_popular, null);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object o) {
        Populars item = (Populars) o;
        TextView testPlayers = helper.getView(R.id.mind_test_players);
        // The count comes first and the localized suffix follows, so 120 players shows 120 and
        // then the suffix text.
        testPlayers.setText(item.getPlayers() + getContext().getString(R.string.mind_test_players_suffix));
        ImageView mindTestTitleImgView = helper.getView(R.id.mind_test_title_imgView);
        // The placeholder shows until the title image loads; the request is tied to the
        // application, not an activity.
        com.bumptech.glide.Glide.with(MyApp.instance).load(item.getTitle_img_url()).placeholder(R.mipmap.default_location_image).into(mindTestTitleImgView);
        TextView mindTestTypeName = helper.getView(R.id.mind_test_name);
        mindTestTypeName.setText(item.getName());
        TextView mindTestTitle = helper.getView(R.id.mind_test_title);
        mindTestTitle.setText(item.getTitle());
    }
}
