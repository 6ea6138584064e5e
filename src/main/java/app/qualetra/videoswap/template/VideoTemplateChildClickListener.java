package app.qualetra.videoswap.template;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evvinix.scamera.qualetra.videoswap.VideoTemplateFragment;

/**
 * Handles child-view clicks from a BaseQuickAdapter list, keeping a fixed reference to the
 * template fragment given at construction.
 */
public final class VideoTemplateChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {
    public final VideoTemplateFragment fragment;

    public VideoTemplateChildClickListener(final VideoTemplateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

}
