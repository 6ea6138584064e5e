/*
 * Shows the picture named by the "url" extra on top of the shared combine screen, with the sticker
 * view, template list and back icon hidden, and a loading overlay that the delayed message 3
 * closes after four seconds. The shared message callback sizes the container to the picture's
 * layout on 900 and shows a toast on 901. Backing out releases the picture bitmap and the face
 * detector before leaving.
 */
package com.evvinix.camera.magic.ui.combine;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.syronix.android.FaceDetectApi;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.PlusFaceModelUtil;

import java.util.HashMap;
import java.util.Map;

public class AgeGuessActivity extends CameraBaseActivity {

    public PictureConfirm pictureConfirm;

    @Override
    public void initViews() {
        super.initViews();

        // The face model is fetched when it is not yet present; the screen carries on either way.
        if(!PlusFaceModelUtil.isModelReady(this)){
              new PlusFaceModelUtil().downloadModel(this);
        }
        // Set before restoreSelection runs, one second after super.initViews, so that method keeps
        // this id instead of reading the "temp_id" extra.
        templateId="AgeGuess";
        String path= getIntent().getStringExtra("url");
        if(!TextUtils.isEmpty(path)){
            pictureConfirm=new PictureConfirm(this,path);
            // Index 1 places the picture's root layout above the container's first child.
            mDrawImage.addView(pictureConfirm.rootLayout,1);

            HashMap<String,String> param=new HashMap<>();
            EventTrackUtils.putCommonParams(param);
            param.put("faceID",faceId);
            param.put("needUnlock","1");
            MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_use_template_change_bg",param);
        }
        // Message 3 stops the progress ticks started by showLoadingResult, sets the bar to 100 and
        // hides the loading layout.
        handler.sendEmptyMessageDelayed(3, 4000);
    }

    @Override
    public void initData() {
        super.initData();
        mStickerView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mBackView.setVisibility(View.GONE);
        showLoadingResult();
    }

    @Override
    public void onHandleMessage(Message msg){
        super.onHandleMessage(msg);
        if(msg.what==900){
            FrameLayout.LayoutParams containerParams= (FrameLayout.LayoutParams) mDrawImage.getLayoutParams();
            ViewGroup.LayoutParams layoutParams=pictureConfirm.rootLayout.getLayoutParams();
            // The container takes the exact width and height of the picture's root layout.
            containerParams.width=layoutParams.width;
            containerParams.height=layoutParams.height;
            mDrawImage.setLayoutParams(containerParams);

        }else if(msg.what==901){
            Toast.makeText(this,"未能检测到人像",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
    //  退出
        if(pictureConfirm!=null){
            mDrawImage.removeView(pictureConfirm.rootLayout);
            Bitmap bitmap=pictureConfirm.picture;
            if(bitmap!=null&&!bitmap.isRecycled()){
                pictureConfirm.picture.recycle();
            }
            FaceDetectApi.faceDetectDestroy();
            pictureConfirm=null;
            // Marking the result as shown makes the base back handler leave at once, without its
            // confirmation dialog.
            resultShown=true;
        }
        super.onBackPressed();
    }
}
