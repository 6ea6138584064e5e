/*
 * Shows a face-swap screen: it loads the face from the intent's url and fetches template
 * categories and templates for the face id. When a template zip has been downloaded, loadZipFile
 * unzips it on a worker thread and asks the view model to swap the face onto the template's
 * picture. Results come back through the view model's bitmap LiveData to showResult, which
 * displays a result only when its template id matches the currently selected template. loadZipFile
 * creates loadLatch and waits on it before starting another swap. showResult counts it down on
 * every emission, and onDestroy releases it so a waiting worker does not stay blocked.
 */
package com.evvinix.camera.magic.ui.combine;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.ui.combine.viewmodel.CombineViewModel;
import com.evvinix.camera.magic.ui.combine.viewmodel.SwapFaceViewModel;
import com.evvinix.camera.magic.ui.combine.viewmodel.SwapFaceViewModel$1;
import com.evvinix.camera.magic.ui.combine.viewmodel.SwapFaceViewModel$3;
import com.evvinix.camera.magic.ui.combine.viewmodel.SwapFaceViewModel$4;
import com.evvinix.common.lib.bean.BaseBean;
import com.evvinix.common.lib.bean.TempCategoryBean;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.download.DownloadManager;
import com.evvinix.common.lib.retorfit.RetrofitFactory;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.FileUtil;
import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.common.lib.utils.UIUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 直接换脸
 */
public class SwapFaceActivity extends CameraBaseActivity {
    public SwapFaceViewModel viewModel;
    /**
     * Face id from the intent extra "faceId". It scopes both template requests and is sent with
     * the template-change analytics event.
     */
    public String faceId2;
    public String url;
    /**
     * Null until the first swap. A count of 1 means a swap is running and 0 means it has ended;
     * showResult and onDestroy count it down.
     */
    public CountDownLatch loadLatch;  // 上一次的换脸是否已经完成

    @Override
    public void initViews() {
        super.initViews();

        faceId2 = getIntent().getStringExtra("faceId");

        viewModel = new ViewModelProvider(this).get(SwapFaceViewModel.class);
        url = getIntent().getStringExtra("url");
        // The face load runs on an io thread with its emitter handed to the view model, and
        // delivers on the main thread to a subscriber built around the view model.
        Observable.create(emitter -> viewModel.loadFace(url, emitter))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SwapFaceViewModel$1(viewModel));
        // Categories and templates are requested in parallel for the same face id.
        // extractTemplates unpacks each response on a new thread, off both the io and main
        // threads.
        RetrofitFactory.getInstance().fetchTemplateCategories(faceId2)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .<List<TempCategoryBean>>flatMap(CombineViewModel::extractTemplates)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SwapFaceViewModel$3(viewModel));
        RetrofitFactory.getInstance().fetchFaceTemplates(faceId2, null)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .flatMap(bean -> CombineViewModel.extractTemplates((BaseBean) bean))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SwapFaceViewModel$4(viewModel));

        // With zero or one title the tab strip is hidden; otherwise the adapter's list is replaced
        // and redrawn. A later, longer emission does not make the hidden strip visible again.
        viewModel.titleLiveData.observe(this, titles -> {
            if (titles.size() <= 1) {
                mTitleRecyclerView.setVisibility(View.GONE);
            } else {
                titleAdapter.categoryList = titles;
                titleAdapter.notifyDataSetChanged();
            }
        });

        viewModel.mutableBitmap.observe(this, this::showResult);

        viewModel.templatesLiveData.observe(this, this::showTemplates);

        // Each emission, whatever its value, queues message 3 four seconds later, so several
        // emissions queue several messages.
        viewModel.loadProgressBar.observe(this, b -> {
            handler.sendEmptyMessageDelayed(3, 4000);
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollToPosition(0);
            }
        }, 200);
    }


    @Override
    public void initData() {
        super.initData();
        // The background view starts empty; showResult fills it when a matching result arrives.
        mBackView.setImageBitmap(null);

        templateAdapter.setOnItemClickListener(this::onTemplateSelected);
    }

    @Override
    public void onDestroy() {
        // Wakes a worker that may be waiting in loadZipFile, which would otherwise stay blocked
        // for up to ten seconds after the screen is gone.
        if (loadLatch != null && loadLatch.getCount() > 0) {
            loadLatch.countDown();
        }
        super.onDestroy();
    }

    @Override
    public void onTemplateDownloaded(String url) {   //加载模板
        showResultOrUnlock();

        // A new thread is used because loadZipFile can block on loadLatch for up to ten seconds.
        new Thread(() -> loadZipFile(url)).start();
    }

    public synchronized void loadZipFile(String url) {
        // Synchronized, so two downloads finishing together wait for, and replace, loadLatch one
        // after the other.
        // The url must contain a "/" and a later ".zip", or substring throws. For example,
        // ".../t/abc.zip" gives "/abc", keeping the slash, and files unzip into title + "/abc".
        String zipPath = url.substring(url.lastIndexOf("/"), url.lastIndexOf(".zip"));
        ArrayList<String> unzippedFiles = (ArrayList<String>) FileUtil.unzipFile(url, title + zipPath);
        Bitmap fg = null;   // 前景图
        float[] landmark = null;
        if (unzippedFiles.size() > 0) {
            // When there are several images or several txt files, the last one in the list wins.
            // Only the jpg test ignores case, so a file ending in .PNG or .TXT is skipped.
            for (String fileName : unzippedFiles) {
                if (fileName.toLowerCase().endsWith("jpg") || fileName.endsWith("png")) {
                    fg = ImgUtils.decodeFile(fileName);
                } else if (fileName.endsWith("txt")) {
                    String buffer = FileUtil.readFileToString(fileName);
                    landmark = CommonUtils.parseFloatPairs(buffer);
                }
            }
        }
        // A swap starts only when both a picture and landmarks were found; otherwise the file list
        // is only logged and the latch is left alone.
        if (fg != null && landmark != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingResult();
                }
            });
            if (loadLatch != null && loadLatch.getCount() > 0) { // 上一次的换脸没有完成先等待[阻塞等待]
                try {
                    loadLatch.await(10, TimeUnit.SECONDS);  // 也有可能另一个itme或者另一个分类下面得到了结果，但是当前模板不在上次展示中，这样就一直等...10s等待
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // After a timeout the old latch keeps count 1 and is reused, not replaced, so a single
            // countDown in showResult opens it.
            if (loadLatch == null || loadLatch.getCount() == 0) {
                loadLatch = new CountDownLatch(1);  // 上次的换脸已经结束，新建countdown
            }
            // The result is tagged with the template of this zip (named by its id), and showResult
            // compares it with the activity's current templateId to decide whether it may be shown.
            viewModel.templateId = zipPath.substring(1);
            // The activity lock stays held through this call, so another loadZipFile cannot begin
            // until it returns.
            viewModel.swapFace(fg, landmark);
        }
        Log.d(TAG, unzippedFiles.toString());
    }

    /**
     * 展示换脸结果
     *
     * @param bitmap 结果图
     */
    public void showResult(Bitmap bitmap) {
        // templateId is the activity's current selection, and viewModel.templateId is the template
        // last started in loadZipFile, so a result for an earlier tap is dropped.
        if (bitmap != null && templateId != null && templateId.equals(viewModel.templateId)) {//当前模板和结果中模板一样才容许展示
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDrawImage.getLayoutParams();
            // Scales by one factor to the screen width: a 540-wide result on a 1080-px screen gets
            // scale 2.0, and mDrawImage is resized to the scaled bitmap.
            float scale = (float) UIUtils.getScreenWidth(getApplicationContext()) / bitmap.getWidth();
            bitmap = ImgUtils.scaleBitmap(bitmap, scale);
            layoutParams.width = bitmap.getWidth();
            layoutParams.height = bitmap.getHeight();
            mDrawImage.setLayoutParams(layoutParams);
            // CENTER draws the already scaled bitmap at its own size without scaling it again.
            mBackView.setScaleType(ImageView.ScaleType.CENTER);
            mBackView.setImageBitmap(bitmap);
        }
        // Counted down whether or not the result was shown, so a waiting swap can go ahead even
        // when this result was for a template no longer selected.
        if (loadLatch != null) {
            loadLatch.countDown();
        }
    }


    /**
     * 展示模板列表
     *
     * @param items
     */
    public void showTemplates(List<TemplateBean> items) {
        templateAdapter.data = items; //展示模板
        templateAdapter.setList(items);
        templateAdapter.notifyDataSetChanged();
        // An empty list keeps the previous selection and templateId and starts no download.
        if (items.size() > 0) {
            // 默认选中第一个模板
            TemplateBean itemBean = items.get(0);
            if (itemBean != null) {
                templateAdapter.selectedPosition = 0;
                templateAdapter.notifyDataSetChanged();
                mSetImaging.setVisibility(View.VISIBLE);
                int index = itemBean.getTitle().indexOf("_");
                String title = index > 0 ? itemBean.getTitle().substring(index + 1) : itemBean.getTitle();
                // Set before the download so that showResult will accept the first template's swap
                // result.
                templateId = itemBean.getId();
                String templateUrl = itemBean.getUrl();
                // Cached under the template id, the same name a tap on the template uses.
                DownloadManager.getInstance().download(templateUrl, templateId, this,false);
                showLoadingResult(); //展示加载中
            }
        }
    }

    public void onTemplateSelected(BaseQuickAdapter adapter, View view, int position) {
        // The old result is cleared at once so it does not stay on screen while the new template
        // downloads and swaps.
        mBackView.setImageBitmap(null);
        templateAdapter.selectedPosition = position;
        templateAdapter.notifyDataSetChanged();
        TemplateBean itemBean = (TemplateBean) templateAdapter.getItem(position);
        if (itemBean != null) {
            // Changing templateId here makes showResult drop any result still coming for the
            // previous template.
            templateId = itemBean.getId();
            mSetImaging.setVisibility(View.VISIBLE);
            String templateUrl = itemBean.getUrl();
            downloadTemplate(templateUrl,itemBean.getId());


            //埋点信息
            HashMap<String, String> params = new HashMap<>();
            EventTrackUtils.putCommonParams(params);
            params.put("categoryID", itemBean.getCategory());
            params.put("templateId", itemBean.getId());
            params.put("faceID", faceId2);
            params.put("needUnlock", String.valueOf(itemBean.getCostType()));
            MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_use_template_change_bg", params);
        }
        // Reset on every tap, even when the position has no item.
        btnSave.setText("保存");
        btnSave.setClickable(true);
    }

}
