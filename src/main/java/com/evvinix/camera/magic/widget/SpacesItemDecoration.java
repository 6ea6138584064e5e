package com.evvinix.camera.magic.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space between list items, in dp: verticalDp above and below each item, horizontalDp after it
 * (the popular row uses (0, 10) to separate its cards).
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;

    public SpacesItemDecoration(Context context, int verticalDp, int horizontalDp) {
        float density = context.getResources().getDisplayMetrics().density;
        horizontal = (int) (horizontalDp * density + 0.5f);
        vertical = (int) (verticalDp * density + 0.5f);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, vertical, horizontal, vertical);
    }
}
