/*
 * Reads the caller's type, title, face list and optional preset face from the intent, then opens
 * ImagePicker for a single photo as soon as the views are set up. onActivityResult branches three
 * ways. A preset face forwards the photo at once. A face list shows the photo with a filtered,
 * clickable list. With neither, the screen toasts and closes. openFeature maps the face type to a
 * target screen, passes the photo path, face title, face id and caller type along, and finishes.
 */
package com.evvinix.camera.magic.ui.camerabase.beauty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.combine.AgeGuessActivity;
import com.evvinix.camera.magic.ui.combine.IDPhotoActivity;
import com.evvinix.camera.magic.ui.combine.SwapFaceActivity;
import com.evvinix.camera.magic.ui.combine.TemplateMainActivity;
import com.evvinix.camera.magic.utils.GlideLoader;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.bean.FaceBean;
import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.scamera.qualetra.ImagePicker;

import java.util.ArrayList;

/**
 * The beauty camera's gallery path: picks one photo with ImagePicker and hands it to the feature
 * of the selected face (or of the face picked from the list), as the camera's confirm does.
 */
public class BeautyPictureActivity extends BaseActivity {
    /**
     * Results with any other request code are ignored.
     */
    public static final int REQUEST_PICK = 1;

    public FaceBean selectedFace;
    public ArrayList<FaceBean> faceBeans;
    public String title;
    /**
     * The caller's own type, forwarded unchanged as "type" and distinct from the face's type.
     */
    public int pageType;
    public String picturePath;
    /**
     * Only created on the face-list branch.
     */
    public SelectFaceIdListView faceListView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_beauty_picture;
    }

    @Override
    public void initData() {
        pageType = getIntent().getIntExtra("type", 0);
        title = getIntent().getStringExtra("title");
        faceBeans = getIntent().getParcelableArrayListExtra("faceBeanList");
        Bundle bundle = getIntent().getExtras();
        // getExtras is null when the intent carries no extras, which leaves selectedFace null and
        // falls through to the list.
        selectedFace = bundle != null ? (FaceBean) bundle.getParcelable("selectFaceBean") : null;
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.iv_actionBar_back).setOnClickListener(v -> finish());
        // Single image only, with no camera entry, no video and GIFs filtered. The result returns
        // under REQUEST_PICK.
        ImagePicker.getInstance()
                .setTitle(title)
                .showCamera(false)
                .showImage(true)
                .showVideo(false)
                .filterGif(true)
                .setMaxCount(1)
                .setSingleType(true)
                .setImageLoader(new GlideLoader())
                .pickImages(this, REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        // A cancel or a missing intent gives null, so the screen closes below.
        ArrayList<String> items = resultCode == RESULT_OK && data != null ? data.getStringArrayListExtra("selectItems") : null;
        if (items == null || items.isEmpty()) {
            finish();
            return;
        }
        // Max count is 1, so only the first path matters.
        picturePath = items.get(0);
        ((android.widget.ImageView) findViewById(R.id.save_img_view)).setImageBitmap(ImgUtils.loadBitmap(picturePath));
        // A preset face wins over the list, and the list is never shown in that case.
        if (selectedFace != null) {
            openFeature(selectedFace);
        } else if (faceBeans != null) {
            // Photo features only: video (1) and camera (7-9) types cannot take a picture.
            ArrayList<Object> photoFaces = new ArrayList<>();
            for (FaceBean bean : faceBeans) {
                // Example: types 1 and 7 are dropped while 4 is kept, so every list item maps to a
                // case in openFeature.
                if (bean.getType() >= 2 && bean.getType() <= 6) {
                    photoFaces.add(bean);
                }
            }
            RecyclerView recyclerView = findViewById(R.id.recycler_view);
            // Clicks are routed to onFaceItemClick, which casts the item back to FaceBean.
            faceListView = new SelectFaceIdListView(recyclerView, this::onFaceItemClick);
            faceListView.adapter.setNewInstance(photoFaces);
            recyclerView.setAdapter(faceListView.adapter);
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
        } else {
            // Reached when the intent carried neither a face nor a list.
            Toast.makeText(this, R.string.beauty_pick_face, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void onFaceItemClick(BaseQuickAdapter adapter, View view, int position) {
        openFeature((FaceBean) adapter.getItem(position));
    }

    /** Opens the face type's screen with the picture, like SoftenBeautyActivity's confirm. */
    public void openFeature(FaceBean face) {
        Intent intent;
        // Types 2 and 4 both open the swap screen.
        switch (face.getType()) {
            case 2:
            case 4:
                intent = new Intent(this, SwapFaceActivity.class);
                break;
            case 3:
                intent = new Intent(this, IDPhotoActivity.class);
                break;
            case 5:
                intent = new Intent(this, AgeGuessActivity.class);
                break;
            case 6:
                intent = new Intent(this, TemplateMainActivity.class);
                break;
            // Only a preset face outside 2–6 can get here. It returns without finishing, so the
            // screen stays open.
            default:
                Toast.makeText(this, "格式不正确，请使用视频", Toast.LENGTH_LONG).show();
                return;
        }
        intent.putExtra("url", picturePath);
        intent.putExtra("title", face.getTitle());
        intent.putExtra("faceId", face.getFaceId());
        intent.putExtra("type", pageType);
        startActivity(intent);
        // Closes this picker screen once the feature screen is launched.
        finish();
    }
}
