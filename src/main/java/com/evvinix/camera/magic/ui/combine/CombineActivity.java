/*
 * Lets the user place a person from a photo onto a chosen background image. initViews reads the
 * effect URL, source URL and optional local path from the launching intent, loads the effect image
 * as the background, and observes the view model's result bitmap. Tapping the use-picture button
 * either uses the local path at once or opens the image picker with request code 2. Either way the
 * chosen path is kept in pendingPath and sent with the current background to generateMatte, whose
 * result is shown as a sticker. Each later background load requests the result again against the
 * new bitmap, so switching templates recomputes it.
 */
package com.evvinix.camera.magic.ui.combine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.combine.viewmodel.CombineViewModel;
import com.evvinix.camera.magic.utils.GlideLoader;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.common.lib.utils.UIUtils;
import com.evvinix.scamera.qualetra.ImagePicker;

import java.util.ArrayList;
import java.util.HashMap;

public class CombineActivity extends CameraBaseActivity {

	@BindView(R.id.tv_use_picture)
	public TextView usePicture;
	public String sourceUrl;
	public ArrayList<String> selectedItems;
	public Bitmap currentBitmap;
	public String pendingPath;

	public String localPath;
	public CombineViewModel viewModel;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_change_bg;
	}

	@Override
	public void initViews() {
		super.initViews();
		viewModel = new ViewModelProvider(this).get(CombineViewModel.class);
		// Every bitmap produced by generateMatte arrives here, whether the request came from the
		// button, the picker or a background reload.
		viewModel.resultBitmap.observe(this, this::showStickerBitmap);
		loadNativeExpressAd(bannerAd, "camera_result_native");
		String effectUrl = getIntent().getStringExtra("effect_url");
		sourceUrl = getIntent().getStringExtra("url");
		localPath = getIntent().getStringExtra("path");
		loadEffectImage(effectUrl);
	}

	@Override
	public void initData() {
		super.initData();
		mRecyclerView.setVisibility(View.GONE);
		mTitleRecyclerView.setVisibility(View.GONE);
		templateAdapter.setOnItemClickListener(this::onTemplateClick);
		usePicture.setVisibility(View.VISIBLE);
		usePicture.setOnClickListener(v -> {
			HashMap params = new HashMap<>();
			params.put("categoryID", category);
			params.put("templateId", templateId);
			params.put("faceID", faceId);
			// needUnlock comes from the costType extra and is 0 when the launcher did not set it.
			params.put("needUnlock", getIntent().getIntExtra("costType", 0));
			MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_use_template_change_bg", params);
			usePicture.setVisibility(View.GONE);
			// With a local path the picker is skipped. currentBitmap may still be the previous
			// background here. When the sourceUrl reload finishes, onResourceReady sees
			// pendingPath and requests the result again with the new bitmap.
			if (localPath != null) {
				loadEffectImage(sourceUrl);
				showLoadingResult();
				pendingPath = localPath;
				viewModel.generateMatte(localPath, currentBitmap);
			} else {
				ImagePicker.getInstance()
						.setTitle("请选择人像")//设置标题
						.showCamera(true)
						.showImage(true)
						.showVideo(false)
						.filterGif(false)
						.setMaxCount(1)
						.setSingleType(true)
						.setImageLoader(new GlideLoader())   //设置自定义ImageLoader
						.setCameraOnly(false)
						.pickImages(CombineActivity.this, 2);//开启选择
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 matches pickImages. A cancelled pick (or one without data) brings the
		// button back, but an OK result with no items leaves it hidden.
		if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			selectedItems = data.getStringArrayListExtra("selectItems");
			// Only the first selection is used, matching setMaxCount(1) on the picker.
			if (selectedItems != null && selectedItems.size() > 0) {
				loadEffectImage(sourceUrl);
				showLoadingResult();
				pendingPath = selectedItems.get(0);
				viewModel.generateMatte(selectedItems.get(0), currentBitmap);
			}
		} else {
			usePicture.setVisibility(View.VISIBLE);
		}
	}

	public final void loadEffectImage(String effectUrl) {
		// Bound to this screen, so a load still running when it is destroyed is cancelled.
		Glide.with(this).asBitmap().load(effectUrl).placeholder(R.mipmap.default_location_image).into(new CustomTarget<Bitmap>() {
			@Override
			public void onLoadCleared(@Nullable Drawable placeholder) {
			}

			@Override
			public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
				Bitmap dst;
				// Landscape images are scaled to the screen width; portrait and square ones to a
				// height of 450dp. For example, 2000x1000 on a 1080px screen gives factor 0.54, so
				// 1080x540. With 450dp at about 1350px, 1000x2000 gives factor 0.675, so 675x1350.
				if (resource.getWidth() > resource.getHeight()) {
					dst = ImgUtils.scaleBitmap(resource, (float) UIUtils.getScreenWidth(getApplicationContext()) / resource.getWidth());
				} else {
					dst = ImgUtils.scaleBitmap(resource, (float) UIUtils.dp2px(getApplicationContext(), 450.0) / resource.getHeight());
				}
				currentBitmap = dst;
				mBackView.setImageBitmap(dst);
				// pendingPath stays empty until a photo is chosen, so template changes before that
				// only swap the background.
				if (!TextUtils.isEmpty(pendingPath)) {
					viewModel.generateMatte(pendingPath, dst);
				}
				// The drawing area is resized to the scaled bitmap so the sticker layer covers
				// exactly the shown background.
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDrawImage.getLayoutParams();
				layoutParams.width = dst.getWidth();
				layoutParams.height = dst.getHeight();
				mDrawImage.setLayoutParams(layoutParams);
			}
		});
	}

	public void showStickerBitmap(Bitmap stickerBitmap) {
		// Clearing before adding keeps a single sticker on screen per result.
		mStickerView.stickerList.clear();
		mStickerView.invalidate();
		mStickerView.addSticker(stickerBitmap);
		handler.sendEmptyMessageDelayed(3, 4000L);
	}

	public void onTemplateClick(BaseQuickAdapter adapter, View view, int position) {
		templateAdapter.selectedPosition = position;
		templateAdapter.notifyDataSetChanged();
		TemplateBean templateInfo = (TemplateBean) templateAdapter.getItem(position);
		if (templateInfo != null) {
			// The loading indicator is shown only when getBank() is non-empty. The background
			// reloads either way, and the save button is re-enabled even when no item exists at
			// that position.
			if (!mStickerView.getBank().isEmpty()) {
				showLoadingResult();
			}
			loadEffectImage(templateInfo.getEffectUrl());
		}
		btnSave.setText("保存");
		btnSave.setClickable(true);
	}
}
