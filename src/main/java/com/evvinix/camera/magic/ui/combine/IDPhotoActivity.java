/*
 * Builds an ID photo: the person from a chosen image is shown as a sticker over a solid background
 * colour picked from four presets. initViews fills the view model's template list with red, blue,
 * white and gray entries before observing it. Because LiveData delivers an already-set value to
 * new active observers, onTemplatesLoaded then applies the first entry as the default. The source
 * image is the "url" extra when present, otherwise one image from the picker (request code 2).
 * Either goes to generateMatte with a null background. Picking a colour only recolours mDrawImage
 * and does not request a new result.
 */
package com.evvinix.camera.magic.ui.combine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.combine.viewmodel.CombineViewModel;
import com.evvinix.camera.magic.utils.GlideLoader;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.scamera.qualetra.ImagePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IDPhotoActivity extends CameraBaseActivity {
	public ArrayList<String> selectedItems;
	public CombineViewModel viewModel;

	@Override
	public int getLayoutId() {
		return R.layout.activity_change_bg;
	}

	@Override
	public void initViews() {
		super.initViews();
		viewModel = new ViewModelProvider(this).get(CombineViewModel.class);
		// Background colour choices for the ID photo
		ArrayList<TemplateBean> backgrounds = new ArrayList<>();
		TemplateBean red = new TemplateBean();
		red.setDrawableId(R.drawable.ic_circle_red3);
		red.setTitle("红色");
		// These ids are matched literally in applyTemplateBackground; changing one here without
		// changing it there leaves that colour with no effect.
		red.setId("read_id");
		backgrounds.add(red);
		TemplateBean blue = new TemplateBean();
		blue.setDrawableId(R.drawable.ic_circle_blue);
		blue.setTitle("蓝色");
		blue.setId("blue_id");
		backgrounds.add(blue);
		TemplateBean white = new TemplateBean();
		white.setDrawableId(R.drawable.ic_circle_white);
		white.setTitle("白色");
		white.setId("white_id");
		backgrounds.add(white);
		TemplateBean gray = new TemplateBean();
		gray.setDrawableId(R.drawable.ic_circle_gray2);
		gray.setTitle("灰色");
		gray.setId("gray_id");
		backgrounds.add(gray);
		// setValue runs before observe, so the list is delivered to onTemplatesLoaded once the
		// screen becomes active, not at this line.
		viewModel.templates.setValue(backgrounds);
		viewModel.resultBitmap.observe(this, this::showStickerBitmap);
		viewModel.templates.observe(this, this::onTemplatesLoaded);
		String sourceUrl = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(sourceUrl)) {
			// Unlike the background-image screen, no background bitmap is passed, since the colour
			// is drawn as a view background instead.
			viewModel.generateMatte(sourceUrl, null);
		} else {
			ImagePicker.getInstance()
					.setTitle("选择图片")//设置标题
					.showCamera(true)
					.showImage(true)
					.showVideo(false)
					.filterGif(false)
					.setMaxCount(1)
					.setSingleType(true)
					.setImageLoader(new GlideLoader())   //设置自定义ImageLoader
					.setCameraOnly(false)
					.pickImages(IDPhotoActivity.this, 2);//开启选择
		}
	}

	@Override
	public void initData() {
		super.initData();
		templateAdapter.setOnItemClickListener(this::onTemplateClick);
		// Loading is shown from the start because initViews has already requested the result or
		// opened the picker.
		showLoadingResult();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == RESULT_OK) {
			selectedItems = data.getStringArrayListExtra("selectItems");
			if (selectedItems != null && selectedItems.size() > 0) {
				viewModel.generateMatte(selectedItems.get(0), null);
			}
		}
	}

	public void showStickerBitmap(Bitmap stickerBitmap) {
		mStickerView.stickerList.clear();
		mStickerView.invalidate();
		mStickerView.addSticker(stickerBitmap);
		handler.sendEmptyMessageDelayed(3, 4000L);
	}

	public void onTemplatesLoaded(List<TemplateBean> templateBeans) {
		// The first entry, red in the list built above, becomes the default colour and the current
		// templateId.
		TemplateBean defaultBg = templateBeans.get(0);
		if (defaultBg != null) {
			applyTemplateBackground(defaultBg);
			templateId = defaultBg.getId();
		}
		templateAdapter.data = templateBeans;
		templateAdapter.setList(templateBeans);
		templateAdapter.notifyDataSetChanged();
	}

	public void onTemplateClick(BaseQuickAdapter adapter, View view, int position) {
		templateAdapter.selectedPosition = position;
		templateAdapter.notifyDataSetChanged();
		TemplateBean templateInfo = (TemplateBean) templateAdapter.getItem(position);
		if (templateInfo != null) {
			templateId = templateInfo.getId();
			applyTemplateBackground(templateInfo);
			HashMap<String, String> params = new HashMap<>();
			EventTrackUtils.putCommonParams(params);
			// categoryID and templateId both carry the colour id, and needUnlock is always "1" on
			// this screen.
			params.put("categoryID", templateInfo.getId());
			params.put("templateId", templateInfo.getId());
			params.put("faceID", faceId);
			params.put("needUnlock", "1");
			MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_use_template_change_bg", params);
		}
		btnSave.setText("保存");
		btnSave.setClickable(true);
	}

	/**
	 * Ids outside the four presets leave the current background colour unchanged.
	 */
	public final void applyTemplateBackground(TemplateBean bg) {
		if ("read_id".equals(bg.getId())) {
			mDrawImage.setBackgroundColor(getColor(android.R.color.holo_red_light));
		} else if ("blue_id".equals(bg.getId())) {
			mDrawImage.setBackgroundColor(getColor(R.color.color_4071CA));
		} else if ("white_id".equals(bg.getId())) {
			mDrawImage.setBackgroundColor(getColor(R.color.white));
		} else if ("gray_id".equals(bg.getId())) {
			mDrawImage.setBackgroundColor(getColor(R.color.color_gray_e));
		}
	}
}
