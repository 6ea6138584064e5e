/*
 * Receives child-view click callbacks from a BaseQuickAdapter list and holds the
 * VideoTemplateFragment it was built with.
 */
package app.qualetra.videoswap.template;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.evvinix.scamera.qualetra.videoswap.VideoTemplateFragment;

public final class VideoTemplateChildClickListener implements OnItemChildClickListener {
    /**
     * Assigned once in the constructor and never changed afterward, since the field is final.
     */
    public final VideoTemplateFragment fragment;

    /**
     * Stores the fragment as given, with no null check.
     */
    public VideoTemplateChildClickListener(final VideoTemplateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
    }

}
