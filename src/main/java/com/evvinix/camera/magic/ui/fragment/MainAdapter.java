/*
 * Builds the home list from MainBean rows. Each row's itemType picks one of four layouts: a banner
 * carousel, a row of four icons, a section title, or a nested grid of faces or wallpapers. Nested
 * grids reuse adapters held in fields: the face adapter passed in, a wallpaper adapter made in the
 * constructor, and a banner adapter made on first bind. Banner and icon taps either post numbered
 * messages to the shared HandlerManager handler or start activities from the application context
 * with FLAG_ACTIVITY_NEW_TASK. Each tap then logs an analytics event with a map of ids.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.MainActivity;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.adapter.BannerImageAdapter;
import com.evvinix.camera.magic.ui.mindtest.MindTestWebViewActivity;
import com.evvinix.camera.magic.ui.wallpaper.WallpaperActivity;
import com.evvinix.common.lib.base.GridItemDividerDecoration;
import com.evvinix.common.lib.bean.BannerAdBean;
import com.evvinix.common.lib.bean.BannerBean;
import com.evvinix.common.lib.bean.FaceBean;
import com.evvinix.common.lib.bean.IconsBean;
import com.evvinix.common.lib.bean.MainBean;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.UIUtils;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.transformer.AlphaPageTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainAdapter extends BaseDelegateMultiAdapter {
    public ItemMainAdapter itemAdapter;
    public WallPaperListItemAdapter wallPaperAdapter;
    public BannerImageAdapter bannerAdapter;
    /**
     * Holds the face list last bound by a "cameras" row. MainFragment hands it to the type 9
     * screen, and it starts empty so it is never null before such a row binds.
     */
    public ArrayList<FaceBean> faceBeans = new ArrayList<>();

    public MainAdapter(@Nullable List<MainBean> data, ItemMainAdapter itemAdapter) {
        // The rows arrive later through setList, so the adapter starts with no data.
        super(null);
        this.itemAdapter = itemAdapter;
        wallPaperAdapter = new WallPaperListItemAdapter(null, 3);
        setMultiTypeDelegate(new BaseMultiTypeDelegate<MainBean>() {
            @Override
            public int getItemType(List<? extends MainBean> data, int position) {
                // A row's own itemType chooses its layout, so each MainBean must carry one of the
                // types registered below (0 to 3).
                return data.get(position).getItemType();
            }
        });
        getMultiTypeDelegate().addItemType(0, R.layout.item_main_banner);
        getMultiTypeDelegate().addItemType(1, R.layout.item_main_line);
        getMultiTypeDelegate().addItemType(2, R.layout.item_main_title);
        getMultiTypeDelegate().addItemType(3, R.layout.item_main_list);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object o) {
        MainBean item = (MainBean) o;
        // View types with no case here fall to default and are left unbound.
        switch (helper.getItemViewType()) {
            default:
                break;
            case 0:
                Banner banner = helper.getView(R.id.banner);
                // The banner adapter is built on the first bind only, so getBannerBeans is read
                // once. A new view holder's banner gets it too; later binds just refresh it.
                if (bannerAdapter == null) {
                    bannerAdapter = new BannerImageAdapter(item.getBannerBeans());
                    // The listener is set only when the banner adapter is created, so it is
                    // attached once for the life of this adapter.
                    bannerAdapter.setOnBannerListener(MainAdapter::onBannerClick);
                    banner.setAdapter(bannerAdapter);
                } else if (banner.getAdapter() != bannerAdapter) {
                    banner.setAdapter(bannerAdapter);
                } else {
                    bannerAdapter.notifyDataSetChanged();
                }
                banner.setIndicator(new CircleIndicator(MyApp.context));
                banner.setBannerGalleryEffect(18, 10);
                banner.addPageTransformer(new AlphaPageTransformer(0.3f));
                break;
            case 1:
                // Null or empty icon lists are skipped. Past this guard, the four get calls need
                // at least four entries or get throws IndexOutOfBoundsException.
                if (item.getIconsBeans() == null || item.getIconsBeans().size() <= 0) {
                    return;
                }
                // The first and third icons load as animated GIFs, and the second and fourth load
                // as static images.
                bindIconItem(helper.getView(R.id.tv_camera), helper.getView(R.id.iv_camera), item.getIconsBeans().get(0), true);
                bindIconItem(helper.getView(R.id.tv_wallpaper), helper.getView(R.id.iv_wallpaper), item.getIconsBeans().get(1), false);
                bindIconItem(helper.getView(R.id.tv_guess), helper.getView(R.id.iv_guess), item.getIconsBeans().get(2), true);
                bindIconItem(helper.getView(R.id.tv_aiface), helper.getView(R.id.iv_aiface), item.getIconsBeans().get(3), false);
                break;
            case 2:
                // Only a title equal to this literal shows the "more" link. The link sends message
                // 10, the same message an icon sends for the wallpaper tab.
                if ("壁纸".equals(item.getTitle())) {
                    helper.getView(R.id.tv_right_more).setVisibility(View.VISIBLE);
                    helper.getView(R.id.tv_right_more).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HandlerManager.getInstance().handler.sendEmptyMessage(10);
                        }
                    });
                } else {
                    // Holders are recycled, so the link is hidden and its listener cleared for
                    // other titles. Otherwise a holder that once showed that title would keep a
                    // live link.
                    helper.getView(R.id.tv_right_more).setVisibility(View.GONE);
                    helper.getView(R.id.tv_right_more).setOnClickListener(null);
                }
                helper.setText(R.id.iv_title, item.getTitle());
                break;
            case 3:
                // getTitle must not be null here, because equals is called on it. The face grid's
                // layout manager and adapter are reset on every bind of this row.
                if (item.getTitle().equals("cameras") && item.getFaceBeans() != null) {
                    // The cast needs getFaceBeans to be an ArrayList at runtime. The stored
                    // reference is what openFaceActivity later sends for type 9.
                    faceBeans = (ArrayList<FaceBean>) item.getFaceBeans();
                    RecyclerView list = helper.getView(R.id.list);
                    itemAdapter.setList(item.getFaceBeans());
                    list.setLayoutManager(new GridLayoutManager(MyApp.context, 2));
                    list.setAdapter(itemAdapter);
                    itemAdapter.notifyDataSetChanged();
                } else if (item.getTitle().equals("wallpaper") && item.getWallPaperBeans() != null) {
                    RecyclerView list = helper.getView(R.id.list);

                    wallPaperAdapter.setList(item.getWallPaperBeans());
                    // The listener is replaced on each bind so it captures the current row's item.
                    // A tap then sends that row's wallpaper list.
                    wallPaperAdapter.setOnItemClickListener((adapter, view, position) -> onWallpaperClick(item, adapter, view, position));
                    // The grid is set up once per view holder, so later binds of the same holder
                    // do not add a second divider decoration; each bind takes the row's list.
                    if (list.getAdapter() != wallPaperAdapter) {
                        list.setLayoutManager(new GridLayoutManager(MyApp.context, 3));
                        GridItemDividerDecoration.Builder decoration = new GridItemDividerDecoration.Builder(MyApp.context);
                        decoration.horizontalSpace = UIUtils.dp2px(MyApp.context, 5.0);
                        decoration.verticalSpace = UIUtils.dp2px(MyApp.context, 5.0);
                        decoration.setColorResource(R.color.white);
                        decoration.showLastLine = false;
                        list.addItemDecoration(decoration.build());
                        list.setAdapter(wallPaperAdapter);
                        wallPaperAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * The bean is stored as the view's tag and also captured by the click lambda. onIconClick
     * therefore reads the same IconsBean from both.
     */
    public final void bindIconItem(TextView title, ImageView iv, IconsBean iconsBean, boolean isGif) {
        title.setText(iconsBean.getTitle());
        iv.setTag(iconsBean);
        if (isGif) {
            RequestBuilder<GifDrawable> builder = Glide.with(MyApp.context).asGif();
            builder.load(iconsBean.getImgUrl());
            builder.placeholder(R.mipmap.icon_default).into(iv);
        } else {
            Glide.with(MyApp.context).load(iconsBean.getImgUrl()).placeholder(R.mipmap.icon_default).into(iv);
        }
        iv.setOnClickListener(view -> onIconClick(iconsBean, view));
    }

    public static void onIconClick(IconsBean iconsBean, View view) {
        // The switch reads the type from the tag, while the event map is filled from the bean
        // argument. bindIconItem makes these the same object.
        IconsBean tag = (IconsBean) view.getTag();
        HashMap map = new HashMap();
        map.put("iconId", iconsBean.getId());
        map.put("type", iconsBean.getType());
        map.put("title", iconsBean.getTitle());
        switch (tag.getType()) {
            case 1:
                // Type 1 posts message 12 with the FaceBean, and MainFragment.onMessage handles it
                // by opening the face screen.
                FaceBean faceBean = tag.getFace();
                map.put("faceID", faceBean.getFaceId());
                Message msg = HandlerManager.getInstance().handler.obtainMessage();
                msg.what = 12;
                msg.obj = faceBean;
                HandlerManager.getInstance().handler.sendMessage(msg);
                break;
            case 2:
                // Type 2 sends 10 when the icon targets the wallpaper tab and 11 otherwise. Type 3
                // always sends 11.
                if (tag.getTabIndex() == MainActivity.TAB_WALLPAPER) {
                    HandlerManager.getInstance().handler.sendEmptyMessage(10);
                } else {
                    HandlerManager.getInstance().handler.sendEmptyMessage(11);
                }
                break;
            case 3:
                HandlerManager.getInstance().handler.sendEmptyMessage(11);
                break;
            case 4:
                BannerAdBean bannerAdBean = tag.getAd();
                Intent intent = new Intent(MyApp.context, MindTestWebViewActivity.class);
                // When the ad is null, the web view still starts, just without title or home_url
                // extras.
                if (bannerAdBean != null) {
                    intent.putExtra("title", bannerAdBean.getTitle());
                    intent.putExtra("home_url", bannerAdBean.getDplnk());
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.context.startActivity(intent);
                break;
            default:
                break;
        }
        // The event is logged after the action for every type, including types that match no case.
        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_icon_click", map);
    }

    public static void onWallpaperClick(MainBean item, BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(MyApp.context, WallpaperActivity.class);
        // The whole wallpaper list and the tapped index are passed together. The cast needs
        // getWallPaperBeans to be an ArrayList at runtime.
        intent.putParcelableArrayListExtra("list", (ArrayList) item.getWallPaperBeans());
        intent.putExtra("position", position);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.context.startActivity(intent);
    }

    public static void onBannerClick(Object o, int position) {
        BannerBean bean = (BannerBean) o;
        HashMap map = new HashMap();
        map.put("bannerId", bean.getId());
        // The type and position go in as strings. A tap on the third banner of type 3 gives type
        // "3" and KEY_INDEX "2".
        map.put("type", String.valueOf(bean.getType()));
        map.put("KEY_INDEX", String.valueOf(position));
        switch (bean.getType()) {
            // Type 1 adds faceID and title and posts message 12, as the icon path does. Type 3
            // opens the web view at the banner's contentUrl, and type 4 opens it at the ad's
            // getDplnk. Any other type is only logged.
            case 1:
                FaceBean faceBean = bean.getFace();
                map.put("faceID", faceBean.getFaceId());
                map.put("title", bean.getTitle());
                Message msg = HandlerManager.getInstance().handler.obtainMessage();
                msg.what = 12;
                msg.obj = faceBean;
                HandlerManager.getInstance().handler.sendMessage(msg);
                break;
            case 3:
                Intent intent = new Intent(MyApp.context, MindTestWebViewActivity.class);
                intent.putExtra("title", bean.getTitle());
                intent.putExtra("home_url", bean.getContentUrl());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.context.startActivity(intent);
                break;
            case 4:
                BannerAdBean bannerAdBean = bean.getAd();
                Intent intentAd = new Intent(MyApp.context, MindTestWebViewActivity.class);
                intentAd.putExtra("title", bannerAdBean.getTitle());
                intentAd.putExtra("home_url", bannerAdBean.getDplnk());
                intentAd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.context.startActivity(intentAd);
                break;
            default:
                break;
        }
        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_top_banner_click", map);
    }
}
