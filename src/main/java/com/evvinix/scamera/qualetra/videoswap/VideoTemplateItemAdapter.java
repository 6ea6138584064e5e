/*
 * Binds each TemplateBean into a square grid cell with a Glide preview, a circular
 * download-progress ring, and a half cover that stays visible until the template's file exists in
 * the download cache. The cell size comes from the screen width, computed once in the constructor.
 * The fragment changes a bean's progress and calls notifyItemChanged to rebind its cell.
 */
package com.evvinix.scamera.qualetra.videoswap;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.BaseRequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.king.view.circleprogressview.CircleProgressView;
import com.lcw.library.imagepicker.manager.ConfigManager;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.download.DownloadManager;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.UIUtils;
import com.evvinix.scamera.R;

import java.io.File;
import java.util.List;

public class VideoTemplateItemAdapter extends BaseQuickAdapter<TemplateBean, BaseViewHolder> {

    public float availableWidth;

    public VideoTemplateItemAdapter(@Nullable List<TemplateBean> data) {
        super(R.layout.fragment_video_item, data);
        // Screen width minus 21dp. For example, 1080px at density 3 gives 1080 − 63 = 1017, so
        // convert makes each cell (int) 508.5 = 508 pixels square.
        this.availableWidth = UIUtils.getScreenWidth(CommonUtils.getApplication()) - UIUtils.dp2px(CommonUtils.getApplication(), 21.0);
        int maxSelectNum = ConfigManager.getInstance().maxCount;
    }

    @Override
    public void convert(@NonNull BaseViewHolder vh, TemplateBean item) {
        // When the width is not positive, the cell is left unbound.
        if (availableWidth > 0) {
            ImageView imageView = vh.getView(R.id.img_view);
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            int width = (int) (availableWidth / 2);
            lp.width = width;
            lp.height = width;
            imageView.setLayoutParams(lp);
            FrameLayout halfCover = vh.getView(R.id.iv_half);
            // The cover gets the same LayoutParams object, so it matches the image's square.
            halfCover.setLayoutParams(lp);

            CircleProgressView progressView = vh.getView(R.id.cpv);
            int progress = item.getDwlProgress();
            progressView.setShowTick(false);
            progressView.setTurn(false);
            // The ring is hidden at 0 (not started) and at 100 (done). A value in between is shown
            // on the ring.
            if (progress == 0 || progress == 100) {
                progressView.setVisibility(View.GONE);
                progressView.setProgressColor(imageView.getContext().getColor(R.color.F65465));
            } else if (item.getDwlProgress() > 0) {
                progressView.setProgress(item.getDwlProgress());
                progressView.setVisibility(View.VISIBLE);
            }

            // The preview comes from the effect URL, fitted inside the square and loaded with the
            // application context.
            BaseRequestOptions options = Glide.with(CommonUtils.getApplication())
                    .load(item.getEffectUrl())
                    .fitCenter();
            ((RequestBuilder) options).into(imageView);

            // The cache file is cacheDir/<faceId>/<title>, with "ai_change_face" as the folder
            // when faceId is empty. setGone(…, false) keeps the cover visible while the file is
            // missing.
            File dir = new File(DownloadManager.cacheDir + "/" + (TextUtils.isEmpty(item.getFaceId()) ? "ai_change_face" : item.getFaceId()));

            File cacheFile = new File(dir, item.getTitle());
            if (!cacheFile.exists()) {
                vh.setGone(R.id.iv_half, false);
            } else {
                vh.setGone(R.id.iv_half, true);
            }
        }
    }
}
