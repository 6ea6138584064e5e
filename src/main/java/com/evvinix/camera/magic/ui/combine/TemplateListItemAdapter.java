/*
 * Binds template thumbnails into grid cells sized by the template's stated width and height, or by
 * the loaded bitmap when no size is given. Each bind clears the Glide target kept in the image
 * view's tag and starts a new bitmap load with the shared options. It then stores the new target
 * in the tag. When the bitmap arrives, the cell's layout is set and the bitmap is scaled to
 * exactly the cell size before it is shown.
 */
package com.evvinix.camera.magic.ui.combine;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.keep.utils.Log;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.UIUtils;

import java.util.List;

public class TemplateListItemAdapter extends BaseQuickAdapter {

    /**
     * Read once at construction. A value of 0 makes convert skip binding, so a cell keeps whatever
     * it showed before.
     */
    public float screenWidth;
    public RequestOptions requestOptions;

    public TemplateListItemAdapter(@Nullable List<TemplateBean> data) {
        super(R.layout.fragment_picture_item, data);
        screenWidth = UIUtils.getScreenWidth(MyApp.instance);
        RequestOptions options = new RequestOptions().centerInside();
        requestOptions = options.transform(new RoundedCorners(20));
        UIUtils.dp2px(MyApp.instance, 20);
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, Object obj) {
        TemplateBean item = (TemplateBean)obj;
        if (screenWidth > 0) {
            ImageView imageView = baseViewHolder.getView(R.id.img_view);
            // A known width presets both dimensions before loading, and the height is copied even
            // when it is 0.
            if (item.getImageWidth() > 0) {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = item.getImageWidth();
                layoutParams.height = item.getImageHeight();
            }
            // A recycled cell cancels the load it started for its earlier template.
            Glide.with(MyApp.instance).clear((CustomTarget) imageView.getTag(R.id.img_view));
            RequestBuilder<Bitmap> builder = Glide.with(MyApp.instance).asBitmap();
            builder.load(item.getEffectThumbnail());
            imageView.setTag(R.id.img_view, builder.apply(requestOptions)
                    .into(new CustomTarget() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                            setBitmap((Bitmap) resource);
                        }

                        public void setBitmap(@NonNull Bitmap resource) {
                            Log.logDebug("TemplateListItemAdapter", "position========" + baseViewHolder.getAdapterPosition());
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                            // Each dimension comes from the item when it is positive and from the
                            // bitmap otherwise. For example, a 300x400 bitmap for an item with
                            // width 150 and no height gives a 150x400 cell.
                            layoutParams.height = item.getImageHeight() > 0 ? item.getImageHeight() : resource.getHeight();
                            layoutParams.width = item.getImageWidth() > 0 ? item.getImageWidth() : resource.getWidth();
                            // An 8 dp top margin is applied on every load. The cast requires the
                            // image view's parent to be a FrameLayout.
                            layoutParams.topMargin = UIUtils.dp2px(CommonUtils.getApplication(), 8);
                            imageView.setLayoutParams(layoutParams);
                            int newWidth = layoutParams.width;
                            int newHeight = layoutParams.height;
                            int w = resource.getWidth();
                            int h = resource.getHeight();
                            // Width and height scale separately, so the bitmap is stretched to
                            // fill the cell. In the example above, scaleWidth is 0.5 and
                            // scaleHeight is 1.0, giving a 150x400 bitmap.
                            float scaleWidth = 1.0f * newWidth / w;
                            float scaleHeight = 1.0f * newHeight / h;
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleWidth, scaleHeight);
                            // Filtering is on to smooth the resampled pixels, and a new bitmap is
                            // created on each load.
                            Bitmap scaledBitmap = Bitmap.createBitmap(resource, 0, 0, w, h, matrix, true);
                            imageView.setImageBitmap(scaledBitmap);
                        }
                    }));
        }
    }
}
