/*
 * Binds mind-test entries to list rows: player count with a localized suffix, title image, name
 * and title. Implementing LoadMoreModule gives the adapter the load-more footer that
 * MindTestListActivity drives. Rows come from the list the activity passes to setList.
 */
package com.evvinix.camera.magic.ui.mindtest;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.bean.Mind.Content.MindListBean;

import java.util.List;

public class MindListDetailItemAdapter extends BaseQuickAdapter implements LoadMoreModule {

    public MindListDetailItemAdapter(@Nullable List<MindListBean> mindListBeans) {
        super(R.layout.mind_item_more, null);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object item) {
        MindListBean mindListBean = (MindListBean) item;
        TextView playersTxtView = helper.getView(R.id.mind_test_players);
        // The player count from the bean is joined directly to the suffix string resource, such as
        // a count followed by a word for players.
        playersTxtView.setText(mindListBean.getPlayers() + getContext().getString(R.string.mind_test_players_suffix));
        // Clears all four compound drawables of the text view, so the count shows as plain text.
        playersTxtView.setCompoundDrawables(null,null,null,null); //需要设置
        ImageView titleImgView = helper.getView(R.id.mind_test_title_imgView);

        // The placeholder image shows until the title image loads or when it fails.
        Glide.with(MyApp.instance)
                .load(mindListBean.getTitle_img_url())
                .placeholder(R.mipmap.default_location_image)
                .into(titleImgView);
        ((TextView)helper.getView(R.id.mind_test_name)).setText(mindListBean.getName());
        ((TextView)helper.getView(R.id.mind_test_title)).setText(mindListBean.getTitle());
    }
}
