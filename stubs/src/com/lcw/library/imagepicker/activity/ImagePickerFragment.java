// Stand-in for ImageSelector's (com.lcw.library.imagepicker, not served by any registry) picker
// page: a grid of the device's pictures (and videos when configured) from MediaStore. A tap selects
// the item; when the maximum is reached the selection goes back as the "selectItems" result, or,
// as a tab of the app's gallery (ConfigManager.isOpenSwapOnPick()), opens the swap screen with it.
package com.lcw.library.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcw.library.imagepicker.manager.ConfigManager;
import com.lcw.library.imagepicker.manager.SelectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub, loadMedia fills paths from MediaStore on the calling thread, each bound cell calls
 * the configured imageLoader, and onItemPicked acts once maxCount items are picked.
 */
public class ImagePickerFragment extends Fragment {
    public final List<String> paths = new ArrayList<>();
    public RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView view = new ImageView(parent.getContext());
                int size = parent.getResources().getDisplayMetrics().widthPixels / 4;
                view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                String path = paths.get(position);
                ImageView view = (ImageView) holder.itemView;
                if (ConfigManager.getInstance().imageLoader != null) {
                    ConfigManager.getInstance().imageLoader.loadImage(view, path);
                }
                view.setOnClickListener(v -> onItemPicked(path));
            }

            @Override
            public int getItemCount() {
                return paths.size();
            }
        });
        loadMedia();
        return recyclerView;
    }

    public void loadMedia() {
        paths.clear();
        ConfigManager config = ConfigManager.getInstance();
        if (config.showImage) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        if (config.showVideo) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void query(Uri uri) {
        try (Cursor cursor = requireContext().getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && !(ConfigManager.getInstance().filterGif && path.toLowerCase().endsWith(".gif"))) {
                    paths.add(path);
                }
            }
        } catch (Exception e) {
            // no media access: the grid stays empty
        }
    }

    /**
     * A tap on an already selected item removes it; when the count reaches maxCount (at least 1),
     * SelectionManager is cleared first, so the copy in selected is what gets returned or, for the
     * swap screen, only its first path.
     */
    public void onItemPicked(String path) {
        SelectionManager.getInstance().addImageToSelectList(path);
        ArrayList<String> selected = new ArrayList<>(SelectionManager.getInstance().getSelectPaths());
        if (selected.size() < Math.max(1, ConfigManager.getInstance().maxCount)) {
            return;
        }
        SelectionManager.getInstance().removeAll();
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent data = new Intent();
        if (ConfigManager.getInstance().isOpenSwapOnPick()) {
            data.setAction("camera.intent.swap.VIDEO_SWAP");
            data.setPackage(activity.getPackageName());
            data.putExtra("url", selected.get(0));
            startActivity(data);
        } else {
            data.putStringArrayListExtra("selectItems", selected);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (recyclerView != null) {
            loadMedia();
        }
    }
}
