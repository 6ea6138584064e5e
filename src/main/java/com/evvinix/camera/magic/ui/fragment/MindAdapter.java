/*
 * Binds the rows of the mind tab list, where each MindTabBean's itemType picks both the layout and
 * the branch of convert that fills it. The banner row uses a click handler that opens a test page,
 * and title rows get a "more" handler built with the row type. Category, popular and
 * more-recommend rows each host a nested RecyclerView whose adapter comes from one of the three
 * public adapter fields. Those fields are not assigned in this class, so whoever creates this
 * adapter must set them before such rows are bound.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.adapter.MindBannerAdapter;
import com.evvinix.camera.magic.ui.fragment.bean.MindTabBean;
import com.evvinix.camera.magic.widget.SpacesItemDecoration;
import com.evvinix.common.lib.MindConstant;
import com.evvinix.common.lib.base.GridItemDividerDecoration;
import com.evvinix.common.lib.utils.UIUtils;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.transformer.AlphaPageTransformer;

import java.util.List;

public class MindAdapter extends BaseDelegateMultiAdapter implements MindConstant {

    /**
     * Shared by every bind of its row type; convert swaps in new lists through setList rather than
     * making new adapters.
     */
    public MindCategoryItemAdapter categoryAdapter;
    public MindPopularItemAdapter popularAdapter;
    public MindMoreItemAdapter moreAdapter;
    /**
     * Used by the banner and title click handlers to start activities, and by the popular row's
     * spacing decoration.
     */
    public Context context;

    /**
     * Every row's layout comes from the per-type registration below. A null data list is passed
     * through to super as given.
     */
    public MindAdapter(@Nullable List<MindTabBean> data, Context context) {
        super(data);
        this.context = context;
        BaseMultiTypeDelegate<MindTabBean> delegate = new BaseMultiTypeDelegate<MindTabBean>() {
            @Override
            public int getItemType(@NonNull List<? extends MindTabBean> beans, int position) {
                // The row type is read straight from the bean, so itemType values must match the
                // numbers registered below.
                return beans.get(position).itemType;
            }
        };
        setMultiTypeDelegate(delegate);
        //不同内容的图片布局为同一个进行显示
        delegate.addItemType(0, R.layout.item_mind_banner);
        delegate.addItemType(1, R.layout.item_mind_icon_list);
        // Types 2, 4 and 6 share the title layout, and 3 and 5 share the horizontal list layout;
        // convert tells them apart only by type number.
        delegate.addItemType(2, R.layout.mind_item_title);
        delegate.addItemType(3, R.layout.item_mind_horizon_list);
        delegate.addItemType(4, R.layout.mind_item_title);
        delegate.addItemType(5, R.layout.item_mind_horizon_list);
        delegate.addItemType(6, R.layout.mind_item_title);
        delegate.addItemType(7, R.layout.item_mind_vertical_list);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object o) {
        MindTabBean mindTabBean = (MindTabBean) o;
        // 获取条目位置的类型
        int itemViewType = holder.getItemViewType();

        // The holder's view type is the bean's itemType, as returned by the delegate.
        switch (itemViewType) {
            case 0: // 广告位
                Banner banner = holder.getView(R.id.banner);
                // A new banner adapter is built on every bind from the row's current bannerList.
                banner.setAdapter(new MindBannerAdapter(mindTabBean.bannerList));
                banner.setIndicator(new CircleIndicator(MyApp.instance));
                banner.setBannerRound(20f);
                banner.addPageTransformer(new AlphaPageTransformer(0.3f));
                // Each bind sets a fresh listener holding this adapter, which replaces the one set
                // before.
                banner.setOnBannerListener(new MindAdapter$2(this));

                break;
            case 2:
            case 4:
            case 6: // 标题
                holder.setText(R.id.mind_iv_title,mindTabBean.text);
                TextView moreTextView = holder.getView(R.id.tv_right_more);
                moreTextView.setVisibility(View.VISIBLE);
                // The handler is given the row type so it can tell which of the three title rows
                // was tapped.
                moreTextView.setOnClickListener(new MindAdapter$3(this, itemViewType));
                break;
            case 1: // 分类

                if (mindTabBean.categoriesList != null) {
                    // Rows with no category list are left as inflated, with nothing bound.
                    RecyclerView mindBaseListView = holder.getView(R.id.icon_list);
                    // The grid is set up once per view holder. Later binds of the same holder
                    // leave it alone, so its divider decoration is added once.
                    if (mindBaseListView.getAdapter() != categoryAdapter) {
                        categoryAdapter.setList(mindTabBean.categoriesList);
                        // Four columns per grid row.
                        mindBaseListView.setLayoutManager(new GridLayoutManager(MyApp.instance, 4));
                        GridItemDividerDecoration.Builder builder = new GridItemDividerDecoration.Builder(MyApp.instance);
                        // Both gaps are 5 dp turned into pixels for the current screen density.
                        builder.horizontalSpan = UIUtils.dp2px(MyApp.instance, 5.0);
                        builder.verticalSpan = UIUtils.dp2px(MyApp.instance, 5.0);
                        builder.setColorResource(android.R.color.white);
                        builder.showLastLine = false;
                        mindBaseListView.addItemDecoration(builder.build());
                        // Setting the adapter here makes the check above false on later binds of
                        // this holder.
                        mindBaseListView.setAdapter(categoryAdapter);
                        categoryAdapter.notifyDataSetChanged();
                    }
                }

                break;
            case 3: // 流行
                if (mindTabBean.popularsList != null) {
                    RecyclerView mindPopularListView = holder.getView(R.id.list);

                    // Added on the first bind only, so the gaps do not grow with each bind.
                    if (mindPopularListView.getItemDecorationCount() == 0) {
                        mindPopularListView.addItemDecoration(new SpacesItemDecoration(context,0,10));
                    }
                    // Unlike the category grid, this list is refreshed from the bean on every
                    // bind.
                    popularAdapter.setList(mindTabBean.popularsList);
                    mindPopularListView.setAdapter(popularAdapter);
                    popularAdapter.notifyDataSetChanged();
                }
                break;
            case 5:
                // Type 5 rows get their layout inflated but no data bound.
                break;
            case 7: // 更多推荐
                if (mindTabBean.content != null) {
                    RecyclerView moreList = holder.getView(R.id.mind_more_list);
                    // Each bind replaces the more adapter's list with this row's content.
                    moreAdapter.setList(mindTabBean.content);
                    moreList.setAdapter(moreAdapter);
                    moreAdapter.notifyDataSetChanged();
                }
                break;
            default:
                // Any other type is left as inflated.
                break;

        }
    }
}
