/*
 * Shows video templates in a two-column grid and turns a tapped template into a picked video.
 * lazyLoad fills the shared templates list through CommonViewModel's LiveData, either from the
 * per-category cache or from a network request. A tap starts a download and records the template's
 * URL and position in urlPositions. Download callbacks post messages to handler: what 3 redraws
 * one row's progress, 4 shows a dialog and unzips on a new thread, 5 shows a toast. extractVideo
 * then selects the first .mp4 and either opens the swap screen or returns the path as the activity
 * result.
 */
package com.evvinix.scamera.qualetra.videoswap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lcw.library.imagepicker.manager.ConfigManager;
import com.lcw.library.imagepicker.manager.SelectionManager;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.base.BaseFragment;
import com.evvinix.common.lib.base.GridItemDividerDecoration;
import com.evvinix.common.lib.bean.BaseBean;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.download.DownloadManager;
import com.evvinix.common.lib.manager.DataCacheManager;
import com.evvinix.common.lib.retorfit.RetrofitFactory;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.FileUtil;
import com.evvinix.common.lib.utils.UIUtils;
import com.evvinix.scamera.R;
import com.evvinix.scamera.qualetra.CommonViewModel;
import com.evvinix.scamera.qualetra.CommonViewModel$4;
import app.qualetra.videoswap.template.VideoTemplateChildClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoTemplateFragment extends BaseFragment implements OnItemClickListener
        , DownloadManager.OnDownloadListener {

    public static final String TAG = VideoTemplateFragment.class.getSimpleName();

    /**
     * The adapter is built on this same list in initViews, so lazyLoad changes it in place and
     * notifies the adapter instead of handing over new data.
     */
    public List<TemplateBean> templates = new ArrayList<>();

    public VideoTemplateItemAdapter adapter;

    public CommonViewModel viewModel;

    public String faceId;
    public String category;

    public RecyclerView recyclerView;

    public GridLayoutManager layoutManager;

    public ProgressDialog progressDialog;

    /**
     * Download callbacks carry only the URL, so this map finds the row to redraw. A second tap on
     * the same URL overwrites the stored position, and the map is emptied in onDestroy.
     */
    public Map<String, Integer> urlPositions = new HashMap<>();

    /**
     * Callbacks are handled on the looper of the thread that created the fragment. Each one is
     * dropped while the activity is missing, finishing or destroyed.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return false;
            switch (msg.what) {
                case 3: {
                    TemplateBean bean = (TemplateBean) msg.obj;
                    // The bean's progress was already updated in onDownloadProgress, so only the
                    // row redraw is left here.
                    Integer position = urlPositions.get(bean.getUrl());
                    if (position != null) {
                        // 指定位置更新
                        adapter.notifyItemChanged(position);
                    }
                    break;
                }
                case 4: {
                    String path = (String) msg.obj;
                    Activity activity1 = getActivity();
                    if (activity1 == null || activity1.isFinishing() || activity1.isDestroyed())
                        return false;
                    // The dialog is also kept in a local so the worker cancels exactly this
                    // dialog, even after a later download replaces the field.
                    ProgressDialog dialog = ProgressDialog.show(activity1, null, "正在加载中...");
                    progressDialog = dialog;
                    // Unzipping runs off the handler thread. extractVideo is synchronized, so two
                    // finished downloads are handled one after the other.
                    new Thread(() -> extractVideo(path, dialog)).start();
                    break;
                }
                case 5: {
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(CommonUtils.getApplication(), errorMsg, Toast.LENGTH_LONG).show();
                    break;
                }
            }
            return false;
        }
    });

    @Override
    public void onDownloadSuccess(String path, String url) {
        // The path is handed to the handler rather than processed here, so the dialog is created
        // on the handler's thread.
        Message message = handler.obtainMessage();
        message.what = 4;
        message.obj = path;
        handler.sendMessage(message);
    }

    @Override
    public void onDownloadProgress(int progress, String url) {
        // Progress for a URL with no recorded position is ignored. For example, progress 40 for a
        // URL tapped at position 3 sets that bean to 40 and redraws row 3, where the adapter shows
        // the ring at 40.
        Integer position = this.urlPositions.get(url);
        if (position != null) {
            TemplateBean bean = adapter.getItemOrNull(position);
            if (bean != null) {
                bean.setDwlProgress(progress);
                Message message = handler.obtainMessage();
                message.what = 3;
                message.obj = bean;
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onDownloadFailed(String errorMsg) {
        Message message = handler.obtainMessage();
        message.what = 5;
        message.obj = errorMsg;
        handler.sendMessage(message);
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        TemplateBean bean = this.adapter.getItem(position);
        if (bean != null) {
            DownloadManager.getInstance().download(bean.getUrl(), bean.getId(), this, false);
            // The position is keyed by URL because that is all the progress callback receives.
            this.urlPositions.put(bean.getUrl(), position);

            // event
            HashMap<String, String> event = new HashMap<>();
            // The analytics event carries the common parameters plus the template's category and
            // id.
            EventTrackUtils.putCommonParams(event);
            event.put("categoryID", bean.getCategory());
            event.put("templateId", bean.getId());
            MobclickAgent.onEvent(CommonUtils.getApplication(),
                    "eID_video_face_select_o_t", event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("title");
            // faceId goes into the template request and the unzip call. category selects the cache
            // entry and is passed to the request's subscriber.
            this.faceId = getArguments().getString("faceId");
            this.category = getArguments().getString("category");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        urlPositions.clear();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_picture_list;
    }

    @Override
    public void initViews(View view) {
        adapter = new VideoTemplateItemAdapter(this.templates);
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.list);
        // Two columns, matching the adapter, which sizes each cell at half the available width.
        layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        GridItemDividerDecoration.Builder builder = new GridItemDividerDecoration.Builder(CommonUtils.getApplication());
        builder.verticalSpan = UIUtils.dp2px(CommonUtils.getApplication(), 15.0);
        builder.horizonSpan = UIUtils.dp2px(CommonUtils.getApplication(), 5.0);
        builder.setColorResource(R.color.white);
        builder.showLastLine = false;
        GridItemDividerDecoration decoration = builder.build();
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void lazyLoad() {
        // The observer appends every emitted list, so clearing first keeps a repeated lazyLoad
        // from duplicating entries.
        this.templates.clear();
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(CommonViewModel.class);
            // The observer is registered only when the view model is first created, with the
            // fragment as lifecycle owner. It adds new data at the end and redraws the whole grid.
            viewModel.templates.observe(this, newData -> {
                templates.addAll(templates.size(), newData);
                adapter.notifyDataSetChanged();
            });
        }
        if (templates.size() == 0) {
            // use the cached list of this category, else request it
            List<TemplateBean> cached = DataCacheManager.getInstance().getTemplatesByCategory(category);
            if (cached != null && cached.size() > 0) {
                // Cached data goes through the same LiveData, so the cached and network paths
                // share the observer.
                viewModel.templates.setValue(cached);
            } else {
                // The request runs on io, the response is mapped to a template list on a new
                // thread, and the result is delivered on the main thread. The subscriber receives
                // the view model and category.
                RetrofitFactory.getInstance().fetchTemplates(faceId, null)
                        .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(Schedulers.newThread())
                        .flatMap(bean -> CommonViewModel.toTemplateList((BaseBean) bean))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CommonViewModel$4(viewModel, category));
            }
        } else {
            adapter.notifyDataSetChanged();
        }
        // Listeners are set again on every lazyLoad, and each call replaces the previous listener.
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(new VideoTemplateChildClickListener(VideoTemplateFragment.this));
    }

    /**
     * Runs on a worker thread, one download at a time since the selection is shared, and cancels
     * the given dialog of its own download. If no unpacked file ends in .mp4, it only says so.
     */
    public synchronized void extractVideo(String path, ProgressDialog progressDialog) {
        // The downloaded archive is unpacked using faceId. The first name ending in ".mp4"
        // (case-sensitive) wins, so [cover.jpg, a.mp4, b.mp4] gives a.mp4.
        List<String> filePaths = FileUtil.unzipFile(path, this.faceId);
        // first .mp4 among the unpacked files
        path = null;
        for (String filePath : filePaths) {
            if (filePath.endsWith(".mp4")) {
                path = filePath;
                break;
            }
        }
        Activity activity = getActivity();
        // When the fragment has lost its activity, only the dialog is dismissed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            progressDialog.cancel();
            return;
        }
        Log.d(TAG, "path====" + path);
        if (path == null) {
            // This runs on the worker thread, so the toast is posted to the UI thread.
            activity.runOnUiThread(() -> Toast.makeText(activity, "模板中没有视频", Toast.LENGTH_LONG).show());
            progressDialog.cancel();
            return;
        }
        // The shared selection is cleared before and after, so it holds only this video while its
        // paths are copied.
        SelectionManager.getInstance().removeAll();
        SelectionManager.getInstance().addImageToSelectList(path);
        ArrayList<String> selectListPaths = new ArrayList<>(SelectionManager.getInstance().getSelectPaths());
        Intent data = new Intent();
        // With swap-on-pick enabled, the swap activity in this app's own package is opened with
        // the first path as "url". Otherwise the list is returned as "selectItems" and the host
        // activity finishes.
        if (ConfigManager.getInstance().isOpenSwapOnPick() && selectListPaths.size() > 0) {
            data.setAction("camera.intent.swap.VIDEO_SWAP");
            data.setPackage(CommonUtils.getApplication().getPackageName());
            data.putExtra("url", selectListPaths.get(0));
            startActivity(data);
        } else {
            data.putStringArrayListExtra("selectItems", selectListPaths);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
        SelectionManager.getInstance().removeAll();
        progressDialog.cancel();
    }

}
