/*
 * Spaces the cells of a grid RecyclerView and paints the gaps. getItemOffsets derives each cell's
 * margins from its adapter position and the span count. onDraw calls it again to fill those
 * margins around every visible child in the paint color. Builder collects the sizes and the color.
 * The horizontal and vertical gaps can each be given under more than one field name, and the
 * largest value wins.
 */
package com.evvinix.common.lib.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid divider: a gap of horizontalSpan between columns and verticalSpan between rows, painted in
 * one color. Columns keep equal widths; the last row gets a bottom gap only with showLastLine.
 */
public class GridItemDividerDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpan;
    private final int verticalSpan;
    private final boolean showLastLine;
    private final Paint paint = new Paint();

    private GridItemDividerDecoration(Builder builder) {
        // Callers name the spans three ways (horizontalSpan, horizonSpan, horizontalSpace); any one
        // of them sets the gap.
        horizontalSpan = Math.max(builder.horizontalSpan, Math.max(builder.horizonSpan, builder.horizontalSpace));
        verticalSpan = Math.max(builder.verticalSpan, builder.verticalSpace);
        showLastLine = builder.showLastLine;
        paint.setColor(builder.color);
    }

    /**
     * A layout other than GridLayoutManager, or none at all, counts as one column, so every item
     * is its own row.
     */
    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A child with no adapter position gets no offsets set.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = spanCount(parent);
        int column = position % spanCount;
        // Each column gives up the same total width. With 3 columns and a span of 30: column 0
        // gets left 0 / right 20, column 1 gets 10 / 10, column 2 gets 20 / 0. Each adjacent pair
        // then sums to 30.
        outRect.left = column * horizontalSpan / spanCount;
        outRect.right = horizontalSpan - (column + 1) * horizontalSpan / spanCount;
        // Only cells after the first row get a top gap, so rows are separated by exactly one
        // verticalSpan.
        outRect.top = position >= spanCount ? verticalSpan : 0;
        int itemCount = state.getItemCount();
        // (itemCount - 1) % spanCount + 1 is the number of items in the last row. For example, 7
        // items in 3 columns gives 6 % 3 + 1 = 1, so only position 6 is in the last row.
        boolean lastRow = position >= itemCount - ((itemCount - 1) % spanCount + 1);
        outRect.bottom = lastRow && showLastLine ? verticalSpan : 0;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // One rect is reused across children to avoid allocating a new one for each child.
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            getItemOffsets(offsets, child, parent, state);
            int l = child.getLeft(), t = child.getTop(), r = child.getRight(), b = child.getBottom();
            // The side strips cover the full height, including the top and bottom margins, so the
            // corners between cells are filled as well.
            c.drawRect(l - offsets.left, t - offsets.top, l, b + offsets.bottom, paint);
            c.drawRect(r, t - offsets.top, r + offsets.right, b + offsets.bottom, paint);
            // The top and bottom strips cover only the child's width, because the side strips have
            // already painted the corners.
            c.drawRect(l, t - offsets.top, r, t, paint);
            c.drawRect(l, b, r, b + offsets.bottom, paint);
        }
    }

    public static class Builder {
        private final Context context;
        public int horizontalSpan;
        public int horizonSpan;
        public int horizontalSpace;
        public int verticalSpan;
        public int verticalSpace;
        public int color;
        /**
         * Defaults to true, so the last row gets a bottom gap unless a caller turns it off.
         */
        public boolean showLastLine = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setColorResource(int resource) {
            color = ContextCompat.getColor(context, resource);
            return this;
        }

        /**
         * The constructor copies plain values, so changing the Builder afterwards does not affect
         * a decoration that is already built.
         */
        public GridItemDividerDecoration build() {
            return new GridItemDividerDecoration(this);
        }
    }
}
