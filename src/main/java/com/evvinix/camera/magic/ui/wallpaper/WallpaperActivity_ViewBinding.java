package com.evvinix.camera.magic.ui.wallpaper;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinix.camera.magic.R;

/**
 * Copies views from the inflated layout into the activity's bound fields by resource id. unbind
 * nulls each field again.
 */
public class WallpaperActivity_ViewBinding implements Unbinder {
  public WallpaperActivity target;

  @UiThread
  public WallpaperActivity_ViewBinding(WallpaperActivity target, View source) {
    this.target = target;

    // Every listed id must exist in source with the given view type. The string names the field
    // for error reporting.
    target.mRecyclerView = Utils.b(source, R.id.rv_list, "field 'mRecyclerView'", RecyclerView.class);
    target.lockWallpaper = Utils.b(source, R.id.lock_wallpaper, "field 'lockWallpaper'", TextView.class);
    target.setWallpaper = Utils.b(source, R.id.set_wallpaper, "field 'setWallpaper'", TextView.class);
    target.saveWallpaper = Utils.b(source, R.id.save_wallpaper, "field 'saveWallpaper'", TextView.class);
    target.unlockLayout = Utils.b(source, R.id.unlock_layout, "field 'unlockLayout'", LinearLayout.class);
    target.progressBar = Utils.b(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.ivDownload = Utils.b(source, R.id.download, "field 'ivDownload'", ImageView.class);
    target.ivBack = Utils.b(source, R.id.back, "field 'ivBack'", ImageView.class);
    target.ivShare = Utils.b(source, R.id.share, "field 'ivShare'", ImageView.class);
    target.ivFavorite = Utils.b(source, R.id.favorite, "field 'ivFavorite'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WallpaperActivity target = this.target;
    // Each binding can be cleared only once. A second unbind throws because target was already set
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.lockWallpaper = null;
    target.setWallpaper = null;
    target.saveWallpaper = null;
    target.unlockLayout = null;
    target.progressBar = null;
    target.ivDownload = null;
    target.ivBack = null;
    target.ivShare = null;
    target.ivFavorite = null;
  }
}
