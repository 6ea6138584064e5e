/*
 * Runs a combine result screen with three parts: a template strip and a category-title strip kept
 * in step while scrolling, a container whose drawing is saved as an image and shared, and a
 * loading overlay followed by either the result controls or an unlock prompt. UI work arrives
 * through the local handler (progress ticks, hiding the loading layout, download callbacks, ad
 * refresh). It also arrives through onHandleMessage, which is registered with HandlerManager
 * between onCreate and onDestroy. initData builds both adapters and reads the intent extras, and
 * restoreSelection, posted one second after initViews, relies on them. resultShown decides whether
 * back asks for confirmation first.
 */
package com.evvinix.camera.magic.ui.combine;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.widget.StickerItem;
import com.evvinix.camera.magic.widget.StickerView;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.bean.TempCategoryBean;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.download.DownloadManager;
import com.evvinix.common.lib.manager.DataCacheManager;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.AlertDialogUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.ImageUtils;
import com.evvinix.scamera.qualetra.adapter.TitleAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 合并基类， 自定义
 *
 */
public class CameraBaseActivity extends BaseActivity implements DownloadManager.OnDownloadListener {
    @BindView(R.id.rv_temp_titles)
    public RecyclerView mTitleRecyclerView;
    @BindView(R.id.rv_temp_images)
    public RecyclerView mRecyclerView;
    @BindView(R.id.v_bg)
    public FrameLayout mDrawImage;//容器
    @BindView(R.id.iv_back)
    public ImageView mBackView;
    @BindView(R.id.sv_stick_view)
    public StickerView mStickerView;

    @BindView(R.id.ll_look)
    public View lookResultLayout;

    @BindView(R.id.btn_share)
    public TextView btnShare;

    @BindView(R.id.btn_save)
    public TextView btnSave;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.loading_layout)
    public LinearLayout loadingLayout;
    @BindView(R.id.iv_loading)
    public ImageView ivLoading;
    /*
       加载中的广告
     */
    @BindView(R.id.loading_bannerAd)
    public FrameLayout loadingBannerAd;
    @BindView(R.id.bannerAd)
    public FrameLayout bannerAd;
    @BindView(R.id.seek_bar_label)
    public ProgressBar mProgressBar;
    @BindView(R.id.pb_new_set_imaging_bar)
    public ProgressBar mSetImaging;
    @BindView(R.id.tv_unlock)
    public TextView tvUnlock;
    @BindView(R.id.btn_back)
    public ImageView ivBack;
    @BindView(R.id.ll_save_layout)
    public LinearLayout saveLayout;

    /**
     * Its data backs both scroll listeners, and its selectedPosition drives showResultOrUnlock and
     * message 200.
     */
    public TempImageAdapter templateAdapter;

    public TitleAdapter titleAdapter;

    public LinearLayoutManager templateLayoutManager;

    public LinearLayoutManager  titleLayoutManager;


    public String category;
    /**
     * A subclass may set this before restoreSelection runs; otherwise it comes from the "temp_id"
     * extra.
     */
    public String templateId;
    public String title;
    public String faceId;
    /**
     * Null until saveImage succeeds; save and share both check it, so one successful save is
     * reused by later shares.
     */
    public String savedPath;
    /**
     * False while the unlock prompt is showing; onBackPressed asks for confirmation only in that
     * state.
     */
    public boolean resultShown = false;


    /**
     * Created while the activity is constructed, so it runs on that thread's looper; any message
     * arriving after finish or destroy is dropped.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if(isFinishing()||isDestroyed()){
                return false;
            }
            switch (msg.what) {
                // Each tick adds 10 and reschedules after 310 ms until progress reaches 90; from 0
                // that takes 9 ticks over about 2.5 s, after which the bar waits at 90 for message
                // 3.
                case 1:
                    mProgressBar.setProgress(mProgressBar.getProgress() + 10);
                    if (mProgressBar.getProgress() < 90) {
                        handler.sendEmptyMessageDelayed(1, 310);
                    }
                    break;
                case 2:
                    break;
                // Clears pending ticks, fills the bar and hides the loading layout; the message 2
                // it sends has no action.
                case 3:
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    mProgressBar.setProgress(100);
                    loadingLayout.setVisibility(View.GONE);
                    handler.sendEmptyMessage(2);
                    break;
                case 4:
                    // obj holds the file name passed by onDownloadSuccess.
                    String templateId = (String) msg.obj;
                    onTemplateDownloaded(templateId);
                    break;
                case 5:
                    // The failure reason carried in obj is not shown; the toast text is fixed.
                    Toast.makeText(CameraBaseActivity.this, "下载任务过多", Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    //  加载结果页广告
                    if("ID_photo".equals(faceId)){
                          loadSmallNativeExpressAd(bannerAd,"camera_gallery_native");
                    }else{
                        loadNativeExpressAd(bannerAd, "camera_result_native");
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public int getLayoutId() {
        return R.layout.activity_combine;
    }

    @Override
    public void initViews() {

        // restoreSelection reads titleAdapter and templateAdapter, which are created in initData,
        // so initData must have run within this one-second delay.
        new Handler().postDelayed(()->{
         restoreSelection();
        },1000);
    }

    @Override
    public void initData() {
        if(CommonUtils.isInProtectPeriod()){
            tvUnlock.setText("解锁");
        }

        title = getIntent().getStringExtra("title");
        tvTitle.setText(title);
        ivBack.setOnClickListener(view->{
            onBackPressed();
        });

        btnSave.setOnClickListener((view) -> {
            // Saving happens only once, and a successful save also makes the button unclickable.
            // The analytics event is logged only on this path, with needUnlock taken from the
            // "costType" extra, which defaults to -1.
            if (savedPath == null) {
                saveImage();

                HashMap param=new HashMap<>();
                EventTrackUtils.putCommonParams(param);
                param.put("categoryID",category);
                param.put("templateId",templateId);
                param.put("faceID",faceId);
                param.put("needUnlock",getIntent().getIntExtra("costType",-1));
                MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_change_bg_result_save",param);
            }

        });

        btnShare.setOnClickListener((view) -> {
            // Sharing saves first when needed, then reuses the saved file; nothing is shared when
            // saving failed.
            if (savedPath == null) {
                saveImage();
            }
            if (savedPath != null) share(savedPath);

            HashMap param=new HashMap<>();
            EventTrackUtils.putCommonParams(param);
            param.put("categoryID",category);
            param.put("templateId",templateId);
            param.put("faceID",faceId);
            param.put("needUnlock",getIntent().getIntExtra("costType",-1));
            MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_change_bg_result_share",param);



        });


        templateAdapter = new TempImageAdapter(null);
        mRecyclerView.setAdapter(templateAdapter);
        templateLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling right takes the last visible template, otherwise the first, so the
                // selected title follows the leading edge of the strip.
                int position = 0;
                if (dx > 0)
                    position = templateLayoutManager.findLastVisibleItemPosition();
                else
                    position = templateLayoutManager.findFirstVisibleItemPosition();
                // Covers empty data and the -1 position returned when no item is visible.
                if (position < 0 || position >= templateAdapter.data.size()) return;
                TemplateBean bean = templateAdapter.data.get(position);
                List<TempCategoryBean>categories=titleAdapter.categoryList;
                for(int i=0;i<categories.size();i++){
                    TempCategoryBean categoryBean=categories.get(i);
                    // The title strip is redrawn and scrolled only when selectPosition reports
                    // true for the matching category.
                    if(bean.getCategory().equals(categoryBean.getCategory())&&titleAdapter.selectPosition(i)){
                        titleAdapter.notifyDataSetChanged();
                        mTitleRecyclerView.scrollToPosition(i);
                    }
                }

            }
        });


        titleAdapter = new TitleAdapter();
        mTitleRecyclerView.setAdapter(titleAdapter);
        titleAdapter.onItemClickListener = (view, bean) -> {
            scrollToCategory(view,bean);
        };
        titleLayoutManager = (LinearLayoutManager) mTitleRecyclerView.getLayoutManager();
        mTitleRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last visible title becomes the selected one, and the template strip jumps to
                // that title's category.
                int  position = titleLayoutManager.findLastVisibleItemPosition();
                 List<TemplateBean> dataList = templateAdapter.data;
                 titleAdapter.selectPosition(position);
                 List<TempCategoryBean>categories=titleAdapter.categoryList;
                if(categories==null||categories.size()==0)
                   return;
                TempCategoryBean categoryBean=categories.get(position);

                // There is no break, so each match scrolls in turn and the strip ends at the
                // category's last template; with matches at 3, 4 and 5 it ends on 5.
                for (int i = 0; i < dataList.size(); i++) {
                    TemplateBean template = dataList.get(i);
                    if (template.getCategory().equals(categoryBean.getCategory()) ) {
                        mRecyclerView.scrollToPosition(i);
                    }
                }

            }
        });
        // Read at the end of initData, so a subclass that calls showLoadingResult after
        // super.initData sees it set.
        faceId=getIntent().getStringExtra("faceId");
    }

    /**
     * Reached from title clicks; as in the title scroll listener, every matching template scrolls
     * in turn, so the final position is the category's last template.
     */
    public void scrollToCategory(View view,TempCategoryBean bean){
        List<TemplateBean> dataList=templateAdapter.data;
        for (int i = 0; i < dataList.size(); i++) {
            TemplateBean template = dataList.get(i);
            if (template.getCategory().equals(bean.getCategory()) ) {
                mRecyclerView.scrollToPosition(i);
            }
        }
    }

    /**
     * Empty hook reached from handler message 4 with the downloaded file name, for subclasses to
     * override.
     */
    public void onTemplateDownloaded(String tempPath) {

    }

    /**
     * Renders the container through its drawing cache, copies the cache bitmap, writes the copy
     * through ImageUtils and records the path. Returns that path, or null when the cache is
     * unavailable or saving throws.
     */
    public final String saveImage(){
        File dstFile=null;
        try {
            mDrawImage.setDrawingCacheEnabled(true);
            mDrawImage.buildDrawingCache();
            // 隐藏贴纸边框
            LinkedHashMap<Integer, StickerItem> stickerMap = mStickerView.stickerMap;
            if (stickerMap != null) {
                for (Integer key : stickerMap.keySet()) {
                    mStickerView.stickerMap.get(key).showFrame = false;
                }
                mStickerView.invalidate();
            }
            Bitmap bitmap = mDrawImage.getDrawingCache();
            // A null cache returns with no toast and leaves savedPath null, so share sends
            // nothing.
            if (bitmap == null) {
                return null;
            }
            // The copy is needed because destroyDrawingCache, called next, releases the cache
            // bitmap.
            Bitmap resultPic = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
            mDrawImage.destroyDrawingCache();
             dstFile = ImageUtils.saveBitmap(resultPic);
            savedPath = dstFile.getPath();
            Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
            btnSave.setText("已保存");
            btnSave.setClickable(false);
        } catch (Exception e) {
            // On failure savedPath keeps its previous value and the save button stays enabled.
            Toast.makeText(this, "保存失败", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return dstFile!=null?dstFile.getPath():null;
    }



    public void downloadTemplate(String templateUrl, String fileName) {
        DownloadManager.getInstance().download(templateUrl, fileName, this, false);
    }

    @Override
    public void onDownloadSuccess(String file, String savePath) {
        // Both download callbacks are forwarded as messages 4 and 5, so their UI work runs in the
        // handler callback, which also skips them once the activity is closing.
        Message message = handler.obtainMessage();
        message.what = 4;
        message.obj = file;
        handler.sendMessage(message);
    }

    @Override
    public void onDownloadFailed(String reason) {
        Message message = handler.obtainMessage();
        message.what = 5;
        message.obj = reason;
        handler.sendMessage(message);
    }

    @Override
    public void onDownloadProgress(int downloadSize, String fileSize) {

    }


    @Override
    public void onHandleMessage(Message msg){
        // The same closing check as the local handler, for messages arriving through
        // HandlerManager.
        if(isFinishing()||isDestroyed())
            return;

        switch (msg.what){
            case 301:
                Glide.with(MyApp.instance)
                        .load(R.mipmap.bg_huanfa_2)
                        .centerCrop().into(ivLoading);
                break;
            // Stores the selected template id under faceId in DataCacheManager, then falls through
            // to the result display of 201.
            case 200:
                      TempImageAdapter adapter=templateAdapter;
                      TemplateBean bean=adapter.getItem(adapter.selectedPosition);
                      if(bean!=null){
                          DataCacheManager.getInstance().saveFaceCategory(faceId,bean.getId());
                      }
                      // 继续显示结果
            case 201:
                     //  显示结果
                      lookResultLayout.setVisibility(View.GONE);
                      saveLayout.setVisibility(View.VISIBLE);
                      // Once set, back leaves without the confirmation dialog.
                      resultShown=true;
                break;
            // Both codes close the screen.
            case 202:
            case 203:
                 finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        if (!resultShown) {
            AlertDialogUtils.showConfirmDialog(this, "客官，还差一点就要看到变化效果了，继续看看吧~",
                    "继续", "返回");
            // The listener goes into a static field of AlertDialogUtils after the dialog is shown.
            // onCancel leaves by calling the platform back handler directly, skipping this
            // override's check; onConfirm only dismisses, so the user stays.
            AlertDialogUtils.buttonClickListener = new AlertDialogUtils.OnButtonClickListener() {
                @Override
                public void onCancel(AlertDialog dialog) {
                    dialog.dismiss();
                    CameraBaseActivity.super.onBackPressed();

                }

                @Override
                public void onConfirm(AlertDialog dialog) {
                    dialog.dismiss();
                    dialog.cancel();

                }
            };

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the category extra and, unless already set, the template id. When titles are loaded,
     * it scrolls the title strip to the first matching category and the template strip to the
     * template with that id, marking it selected. With an empty category list nothing is scrolled
     * or selected.
     */
    public void restoreSelection() {
        category=getIntent().getStringExtra("category");
        if(TextUtils.isEmpty(templateId))
             templateId=getIntent().getStringExtra("temp_id");

        List<TempCategoryBean>categories=titleAdapter.categoryList;
        if(categories.size()>0){
            List<TemplateBean> dataList=templateAdapter.data;
            for(int i=0;i<categories.size();i++){
                TempCategoryBean categoryBean=categories.get(i);
                if(categoryBean.getCategory().equals(category)){
                    mTitleRecyclerView.scrollToPosition(i);
                    break;
                }
            }
            for (int i = 0; i < dataList.size(); i++) {
                TemplateBean template = dataList.get(i);
                if (template.getId().equals(templateId)) {
                    mRecyclerView.scrollToPosition(i);
                    templateAdapter.selectedPosition=i;
                    templateAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the removal in onDestroy, so onHandleMessage receives messages only while
        // the activity exists.
        HandlerManager.getInstance().addCallBack(this);
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending ad refresh.
        handler.removeMessages(6);
        HandlerManager.getInstance().removeCallBack(this);

    }


    /**
     * Shows the overlay and loads the loading banner ad. It fills bannerAd when empty, restarts
     * progress from 0, then chooses between result and unlock.
     */
    public void showLoadingResult(){
        loadingLayout.setVisibility(View.VISIBLE);
        loadSmallNativeExpressAd(loadingBannerAd,"camera_gallery_native");
        if(bannerAd.getChildCount()==0){
                    // The comparison ignores case, so a faceId of "id_photo" gets the small ad; a
                    // null or empty faceId gets the native express ad.
                    if( TextUtils.isEmpty(faceId)||!"ID_photo".toLowerCase().equals(faceId.toLowerCase())){
                                loadNativeExpressAd(bannerAd, "camera_result_native");
                    }else{
                                  loadSmallNativeExpressAd(bannerAd,"camera_gallery_native");
                    }
          }else{
            // When bannerAd already holds a view, a reload is scheduled 30 s later, with at most
            // one pending at a time.
            if(!handler.hasMessages(6))
                handler.sendEmptyMessageDelayed(6,30000);
       }

        Glide.with(MyApp.instance)
                .load(R.mipmap.bg_huanfa_2)
                .centerCrop().into(ivLoading);
        mProgressBar.setProgress(0);
        handler.sendEmptyMessage(1);
        showResultOrUnlock();
    }

    /**
     * The result controls show directly only when a template is selected and
     * DataCacheManager.isAllowed returns false for it. A null selection or a true result shows the
     * unlock prompt instead. Its button starts a full-screen video ad, and both entering the
     * prompt and tapping unlock are logged as analytics events.
     */
    public void showResultOrUnlock(){
        TempImageAdapter adapter = templateAdapter;
        TemplateBean bean = adapter.getItem(adapter.selectedPosition);
        if (bean!=null&&!DataCacheManager.getInstance().isAllowed(faceId, bean.getId())) {
            lookResultLayout.setVisibility(View.GONE);
            saveLayout.setVisibility(View.VISIBLE);
            resultShown=true;
        }else{
            resultShown=false;
            lookResultLayout.setVisibility(View.VISIBLE);
            saveLayout.setVisibility(View.GONE);
            tvUnlock.setOnClickListener((view)->{
                loadFullScreenVideoAd("camera_result_unlock_fsv");

                HashMap param=new HashMap<>();
                EventTrackUtils.putCommonParams(param);
                // Missing values are logged as "unKnow"; the entry event below applies that
                // fallback to category only.
                param.put("categoryID",category!=null ? category:"unKnow");
                param.put("templateId",templateId!=null? templateId:"unKnow");
                param.put("faceID",faceId);
                param.put("needUnlock",getIntent().getIntExtra("costType",-1));
                MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_change_bg_unlock_result",param);
            });

            HashMap param=new HashMap<>();
            EventTrackUtils.putCommonParams(param);
            param.put("categoryID",category!=null ? category:"unKnow");
            param.put("templateId",templateId);
            param.put("faceID",faceId);
            param.put("needUnlock",getIntent().getIntExtra("costType",-1));
            MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_enter_change_bg_result",param);
        }
    }

}
