package com.evvinix.camera.magic.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.evvinix.camera.magic.ui.fragment.bean.MindTabBean;
import com.evvinix.camera.magic.ui.mindtest.MindTestListActivity;

/**
 * The "more" link of a title row: opens the full list of that section, titled with the row text.
 * Row 2 (popular tests) lists tests (2), row 4 (quality tests) articles (1), row 6 (more
 * recommends) topics (3), the same types loadMindList requests.
 */
public class MindAdapter$3 implements View.OnClickListener {
    public final MindAdapter adapter;
    public final int itemViewType;

    public MindAdapter$3(MindAdapter adapter, int itemViewType) {
        this.adapter = adapter;
        this.itemViewType = itemViewType;
    }

    @Override
    public void onClick(View v) {
        String title = null;
        for (Object o : adapter.getData()) {
            if (((MindTabBean) o).itemType == itemViewType) {
                title = ((MindTabBean) o).text;
            }
        }
        Intent intent = new Intent(adapter.context, MindTestListActivity.class);
        intent.putExtra("mind_content_type", itemViewType == 2 ? 2 : itemViewType == 4 ? 1 : 3);
        intent.putExtra("title", title);
        adapter.context.startActivity(intent);
    }
}
