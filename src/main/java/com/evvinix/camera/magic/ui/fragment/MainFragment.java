/*
 * Hosts the home list. initViews builds the face grid adapter and the outer MainAdapter and wires
 * face taps. lazyLoad creates the CommonViewModel once, observes its mainBeans, and requests main
 * data while the list is empty. The response goes through CommonViewModel.buildMainList off the
 * main thread, then to CommonViewModel$5 on the main thread. The observer fills the list, scrolls
 * to the top and logs load time. Grid taps and message 12 both end in openFaceActivity, which
 * picks the target screen by FaceBean type. lazyLoad dereferences mainAdapter, so initViews must
 * have run first.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.camerabase.beauty.SoftenBeautyActivity;
import com.evvinix.camera.magic.ui.combine.TemplateMainActivity;
import com.evvinix.camera.magic.ui.viewmodel.CommonViewModel;
import com.evvinix.camera.magic.ui.viewmodel.CommonViewModel$5;
import com.evvinix.common.lib.base.BaseFragment;
import com.evvinix.common.lib.bean.FaceBean;
import com.evvinix.common.lib.retorfit.RetrofitFactory;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.scamera.qualetra.CameraActivity;
import com.evvinix.scamera.qualetra.animal.AniFaceActivity;
import com.evvinix.scamera.qualetra.sticker.StickerActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONObject;

public class MainFragment extends BaseFragment {
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;
    public CommonViewModel viewModel;
    public MainAdapter mainAdapter;
    public ItemMainAdapter itemAdapter;
    public long startTime;

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        // Message 12 carries a FaceBean in obj, as posted by MainAdapter's icon and banner taps.
        if (msg.what == 12) {
            FaceBean face = (FaceBean) msg.obj;
            openFaceActivity(face);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_fragment;
    }

    @Override
    public void lazyLoad() {
        // The null check means the view model is fetched and observed only once, so repeated
        // lazyLoad calls do not stack observers.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(CommonViewModel.class);
            viewModel.mainBeans.observe(this, mainBeans -> {
                mainAdapter.setList(mainBeans);
                mainAdapter.notifyDataSetChanged();
                // Scrolling and logging wait 300 ms after the list is replaced. recyclerView is
                // null-checked because the view may be gone by then. If the request started at
                // startTime and this runs 1500 ms later, 1500 ms is what gets formatted and
                // logged.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView != null) {
                            recyclerView.scrollToPosition(0);
                        }
                        HashMap map = new HashMap();
                        map.put("firstPageTime", EventTrackUtils.formatLoadTime(System.currentTimeMillis() - startTime));
                        MobclickAgent.onEvent(getContext(), "eID_first_page_data_time", map);
                    }
                }, 300);
            });
        }
        // A request is sent only while the list is empty, so returning to a filled list does not
        // fetch again.
        if (mainAdapter.getItemCount() == 0) {
            startTime = System.currentTimeMillis();
            Log.d("CommonViewModel", "MainData");
            // state 1 marks a request that is already running
            if (viewModel.status.getValue().intValue() != 1) {
                viewModel.status.setValue(1);
                RetrofitFactory factory = RetrofitFactory.getInstance();
                JSONObject params = factory.buildBaseParams();
                // The network call and unsubscription run on io, and buildMainList runs on a new
                // thread. The result is delivered to CommonViewModel$5 on the main thread.
                RetrofitFactory.apiService.getMainData(factory.createJsonBody(params.toString())).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(Schedulers.newThread())
                        .flatMap(CommonViewModel::buildMainList).observeOn(AndroidSchedulers.mainThread()).subscribe(new CommonViewModel$5(viewModel));
            }
        }
    }

    @Override
    public void initViews(View view) {
        // itemAdapter is made first because MainAdapter binds it into the "cameras" grid rows.
        itemAdapter = new ItemMainAdapter(null);
        mainAdapter = new MainAdapter(null, itemAdapter);
        recyclerView.setAdapter(mainAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        itemAdapter.setOnItemClickListener((adapter, view1, position) -> {
            // getItemOrNull gives null for a position outside the list, and such taps are ignored.
            FaceBean faceBean = (FaceBean) adapter.getItemOrNull(position);
            if (faceBean == null) {
                return;
            }
            openFaceActivity(faceBean);
            // sortID is the tapped index within the face grid. It is logged after the screen is
            // started.
            HashMap<String, String> map = new HashMap<>();
            EventTrackUtils.putCommonParams(map);
            map.put("faceID", faceBean.getFaceId());
            map.put("sortID", String.valueOf(position));
            map.put("title", faceBean.getTitle());
            map.put("type", String.valueOf(faceBean.getType()));
            MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_hot_feature_click", map);
        });
    }

    public void openFaceActivity(FaceBean selectFaceBean) {
        Intent intent;
        // Types choose the screen as follows. Type 1 opens the camera in video mode; 2 to 5 open
        // SoftenBeautyActivity with the bean parcelled; 6 opens templates; 7 opens
        // AniFaceActivity; 8 opens stickers; 9 opens SoftenBeautyActivity with the face list. Any
        // other type throws IllegalStateException naming the faceId, and no activity starts.
        switch (selectFaceBean.getType()) {
            default:
                throw new IllegalStateException("Unexpected value: " + selectFaceBean.getFaceId());
            case 1: // video
                intent = new Intent(getActivity(), CameraActivity.class);
                intent.putExtra("is_video", true);
                intent.putExtra("title", selectFaceBean.getTitle());
                intent.putExtra("faceId", selectFaceBean.getFaceId());
                intent.putExtra("type", selectFaceBean.getType());
                break;
            case 2: //美颜
            case 3:
            case 4:
            case 5:
                intent = new Intent(getActivity(), SoftenBeautyActivity.class);
                intent.putExtra("is_video", false);
                intent.putExtra("title", selectFaceBean.getTitle());
                intent.putExtra("faceId", selectFaceBean.getFaceId());
                intent.putExtra("type", selectFaceBean.getType());
                Bundle bundle = new Bundle();
                bundle.putParcelable("selectFaceBean", selectFaceBean);
                intent.putExtras(bundle);
                break;
            case 6: //模板类型
                intent = new Intent(getActivity(), TemplateMainActivity.class);
                intent.putExtra("title", selectFaceBean.getTitle());
                intent.putExtra("faceId", selectFaceBean.getFaceId());
                intent.putExtra("type", selectFaceBean.getType());
                break;
            case 7:
                intent = new Intent(getActivity(), AniFaceActivity.class);
                intent.putExtra("title", selectFaceBean.getTitle());
                intent.putExtra("faceId", selectFaceBean.getFaceId());
                break;
            case 8: //表情贴图
                intent = new Intent(getActivity(), StickerActivity.class);
                intent.putExtra("title", selectFaceBean.getTitle());
                intent.putExtra("faceId", selectFaceBean.getFaceId());
                break;
            case 9:
                intent = new Intent(getActivity(), SoftenBeautyActivity.class);
                intent.putExtra("title", selectFaceBean.getTitle());
                intent.putExtra("faceId", selectFaceBean.getFaceId());
                intent.putExtra("type", selectFaceBean.getType());
                // This is the list from the last bound "cameras" row, and it is empty if no such
                // row has been bound.
                intent.putParcelableArrayListExtra("faceBeanList", mainAdapter.faceBeans);
                break;

        }
        startActivity(intent);
    }
}
