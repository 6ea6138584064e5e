// Placeholder, used only while the real class (another area's, in src/main/java) is left out of the compile set:
// the build copies stubs/placeholders first and src/main/java over it. Delete once the real class compiles.
package com.evvinix.common.lib.base;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class GridItemDividerDecoration extends RecyclerView.ItemDecoration {
    public static class Builder {
        public int horizontalSpace;
        public int verticalSpace;
        public boolean showLastLine;

        public Builder(Context context) {
        }

        public Builder setColorResource(int res) {
            return this;
        }

        public GridItemDividerDecoration build() {
            return new GridItemDividerDecoration();
        }
    }
}
