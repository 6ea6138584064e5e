/*
 * Builds a view showing a photo with an age and gender label placed above each detected face. The
 * constructor inflates the layout and starts a worker thread that initialises face detection,
 * decodes the file, shows it and detects faces. For each face it computes a label and margins,
 * then posts to the UI thread to add one TextView per face and show a mutable copy of the bitmap.
 * Completion is signalled on HandlerManager's handler with message 900 when faces were found and
 * 901 when detection returned null. picture stays null until the worker has decoded the file.
 */
package com.evvinix.camera.magic.ui.combine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syronix.android.FaceDetectApi;
import com.syronix.android.util.FaceInfo;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.common.lib.utils.PlusFaceModelUtil;
import com.evvinix.common.lib.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class PictureConfirm {
	public RelativeLayout rootLayout;
	public Bitmap picture;
	public ImageView imageView;

	public PictureConfirm(Context context, String picturePath) {
		rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.picture_layout, null);
		imageView = rootLayout.findViewById(R.id.pic);
		List<String> labels = new ArrayList<>();
		List<RelativeLayout.LayoutParams> paramsList = new ArrayList<>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				///// FaceDetect ///////////////
				FaceDetectApi.faceDetectInit(PlusFaceModelUtil.getModelPath(context), 5);
				picture = ImgUtils.decodeFile(picturePath);
				imageView.post(() -> imageView.setImageBitmap(picture));
				// 人脸检测
				FaceInfo[] faces = FaceDetectApi.faceDetectBitmap(picture, 4, 0);
				// Logs -1 when detection returned null, so a null result can be told apart from
				// zero faces.
				Log.e("PictureConfirm", "pic infos : " + (faces == null ? -1 : faces.length));
				if (faces != null) {
					Bitmap copy = picture.copy(Bitmap.Config.ARGB_8888, true);
					Log.d("PictureConfirm", "copy = " + copy.getWidth() + "," + copy.getHeight());
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setColor(context.getColor(R.color.white));
					// Paint sizes scale with picture width against a 1080px base. For example, a
					// 2160px wide picture gives text size 100 and stroke 16; the text size feeds
					// the bounds used for centring.
					paint.setTextSize(50 * picture.getWidth() / 1080.0F);
					paint.setStrokeWidth(8 * picture.getWidth() / 1080.0F);
					int picW = copy.getWidth();
					int picH = copy.getHeight();

					for (FaceInfo info : faces) {
						Rect faceRect = info.getFaceRect();
						Rect textBounds = new Rect();
						String text = buildFaceLabel(PictureConfirm.this, info.gender, info.age);
						paint.getTextBounds(text, 0, text.length(), textBounds);

						// Centres the label over the face: left 400, right 600 and text width 120
						// give x = (1000 - 120) / 2 = 440. y sits 70dp above the face top.
						int x = (faceRect.left + faceRect.right - textBounds.width()) / 2;
						int y = faceRect.top - UIUtils.dp2px(MyApp.instance, 70.0);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						Log.d("PictureConfirm", "tmpRect = " + faceRect.left + "," + faceRect.top + "," + faceRect.right + "," + faceRect.bottom);
						// Maps picture coordinates to view margins: x scales by screen width over
						// picture width, y by a 350dp height over picture height. A face near the
						// top gives a negative y and so a negative top margin.
						int startMargin = (int) (UIUtils.getScreenWidth(context) * ((float) x / picW));
						int topMargin = (int) (UIUtils.dp2px(context, 350.0) * ((float) y / picH));
						layoutParams.setMarginStart(startMargin);
						layoutParams.topMargin = topMargin;
						paramsList.add(layoutParams);
						labels.add(buildFaceLabel(PictureConfirm.this, info.gender, info.age));
						Log.d("PictureConfirm", "text2 = " + startMargin + "," + topMargin);
					}
					imageView.post(() -> {
						addFaceLabels(labels, context, paramsList, faces, copy);
					});
				} else {
					HandlerManager.getInstance().handler.sendEmptyMessage(901);
				}
			}

			// Runs on the UI thread through imageView.post, because it adds views and changes the
			// image.
			public void addFaceLabels(List<String> labels, Context context, List<RelativeLayout.LayoutParams> paramsList, FaceInfo[] faces, Bitmap copy) {
				// labels, paramsList and faces share indexes, all filled in face order.
				for (int i = 0; i < labels.size(); i++) {
					String label = labels.get(i);
					TextView textView = new TextView(context);
					textView.setText(label);
					textView.setPadding(10, 10, 10, 20);
					textView.setTextColor(context.getColor(R.color.white));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					textView.setGravity(Gravity.CENTER);
					textView.setLayoutParams(paramsList.get(i));
					// Gender 1 gets the women badge; any other value gets the men badge.
					textView.setBackgroundResource(faces[i].gender == 1 ? R.mipmap.age_women : R.mipmap.age_man);
					rootLayout.addView(textView);
				}
				imageView.setImageBitmap(copy);
				HandlerManager.getInstance().handler.sendEmptyMessage(900);
			}
		}).start();
	}

	/**
	 * Picks the title by age band (under 13, 13–19, 20–30, 31–49, 50 and over) and by gender, with
	 * 1 choosing the female word. The age follows after two spaces, e.g. gender 1, age 25 gives
	 * "活力女神  25".
	 */
	public static String buildFaceLabel(PictureConfirm confirm, int gender, int age) {
		if (age < 13) {
			return (gender == 1 ? "小萝莉" : "小正太") + "  " + age;
		} else if (age < 20) {
			return (gender == 1 ? "美少女" : "美少年") + "  " + age;
		} else if (age < 31) {
			return (gender == 1 ? "活力女神" : "潜力男神") + "  " + age;
		} else if (age < 50) {
			return (gender == 1 ? "魅力女神" : "魅力男神") + "  " + age;
		} else {
			return (gender == 1 ? "女神" : "萌叔") + "  " + age;
		}
	}
}
