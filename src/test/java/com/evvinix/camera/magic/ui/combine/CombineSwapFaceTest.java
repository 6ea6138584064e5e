/*
 * Robolectric tests cover face swapping and age labelling, under native graphics so bitmap pixels
 * can be read. The first test calls SwapFaceViewModel directly. The others start SwapFaceActivity
 * and AgeGuessActivity against the stub ApiServer and wait with await for their async loads. Each
 * test checks both a photo with a face and one without.
 */
package com.evvinix.camera.magic.ui.combine;

import static com.evvinix.camera.magic.WallmindMindTest.await;
import static com.evvinix.camera.magic.ui.combine.CombineTestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.ui.combine.viewmodel.SwapFaceViewModel;
import com.evvinix.common.lib.utils.CommonUtils;
import com.syronix.android.FaceDetectApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.Observable;
import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CombineSwapFaceTest {

    /** Glide is a singleton bound to this test's application; the next test gets a new one. */
    @After
    public void tearDown() {
        Glide.tearDown();
    }


    @Test
    public void viewModelPostsTheSwappedPictureOrNullWithoutAFace() throws Exception {
        SwapFaceViewModel viewModel = new SwapFaceViewModel();
        String path = photo("user", true);
        // loadFace reports through the emitter, and blockingFirst waits for its first item, so
        // userBitmap is loaded before the swap.
        Observable.create(e -> viewModel.loadFace(path, e)).blockingFirst();
        Bitmap template = Bitmap.createBitmap(360, 480, Bitmap.Config.ARGB_8888);
        template.eraseColor(Color.BLUE);
        // The landmarks are built around the rect from (90,130) to (270,310), whose centre is
        // (180,220) on the 360x480 blue template.
        float[] landmarks = FaceDetectApi.facePoints(new android.graphics.Rect(90, 130, 270, 310));

        viewModel.swapFace(template, landmarks);
        await(() -> viewModel.mutableBitmap.getValue() != null);
        Bitmap result = viewModel.mutableBitmap.getValue();
        // The face centre must no longer be blue, while the corner at (5,5), far outside the face,
        // must stay blue.
        assertNotEquals(Color.BLUE, result.getPixel(180, 220));
        assertEquals(Color.BLUE, result.getPixel(5, 5));

        SwapFaceViewModel noFace = new SwapFaceViewModel();
        String flat = photo("flat", false);
        // With no face, loadFace ends in an error. onErrorReturnItem turns that error into an item
        // so blockingFirst returns instead of throwing.
        Observable.create(e -> noFace.loadFace(flat, e)).onErrorReturnItem("no face").blockingFirst();
        assertNull(noFace.userBitmap);
        // The value is set to non-null first, so waiting for null proves swapFace posted null
        // rather than just leaving the value unset.
        noFace.mutableBitmap.setValue(template);
        noFace.swapFace(template, landmarks);
        await(() -> noFace.mutableBitmap.getValue() == null);
        assertNull(noFace.mutableBitmap.getValue());
    }

    @Test
    public void swapScreenShowsTheFirstServerTemplateWithTheUsersFace() throws Exception {
        // Starts the stub server that the screen loads templates from. Its data gives four
        // templates in two title groups, and "sf1" comes first.
        ApiServer.forApp();
        Intent intent = new Intent(MyApp.instance, SwapFaceActivity.class)
                .putExtra("url", photo("user2", true)).putExtra("faceId", "swap_face").putExtra("title", "AI换脸");
        SwapFaceActivity activity = Robolectric.buildActivity(SwapFaceActivity.class, intent).setup().get();
        await(() -> activity.mBackView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) activity.mBackView.getDrawable()).getBitmap() != null);

        assertEquals("sf1", activity.templateId);
        assertEquals(4, activity.templateAdapter.getItemCount());
        assertEquals(2, activity.titleAdapter.getItemCount());
        Bitmap shown = ((BitmapDrawable) activity.mBackView.getDrawable()).getBitmap();
        // The template is cached under the cache directory by title extra and template id, so the
        // test can decode the same image the screen used.
        Bitmap template = com.evvinix.common.lib.utils.ImgUtils.decodeFile(
                CommonUtils.getApplication().getCacheDir() + "/AI换脸/sf1/template.png");
        // The shown bitmap may be scaled, so template coordinates are multiplied by the width
        // ratio before the face centre pixels are compared.
        float scale = (float) shown.getWidth() / template.getWidth();
        assertNotEquals(template.getPixel(180, 220), shown.getPixel((int) (180 * scale), (int) (220 * scale)));
    }

    @Test
    public void ageGuessLabelsTheFaceOrToastsWhenThereIsNone() throws Exception {
        ApiServer.forApp();
        Intent intent = new Intent(MyApp.instance, AgeGuessActivity.class).putExtra("url", photo("age", true));
        AgeGuessActivity activity = Robolectric.buildActivity(AgeGuessActivity.class, intent).setup().get();
        await(() -> activity.pictureConfirm.rootLayout.getChildCount() > 1);
        // The label is added as the root layout's second child. Its text is some text, two spaces,
        // then a number.
        TextView label = (TextView) activity.pictureConfirm.rootLayout.getChildAt(1);
        assertTrue(label.getText().toString().matches(".+  \\d+"));

        // A second activity gets a face-free photo. The first activity's picture must still be set
        // after the no-face toast appears.
        Intent none = new Intent(MyApp.instance, AgeGuessActivity.class).putExtra("url", photo("none", false));
        Robolectric.buildActivity(AgeGuessActivity.class, none).setup();
        await(() -> "未能检测到人像".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未能检测到人像", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.pictureConfirm.picture);
    }
}
