/*
 * Handles a tap on a banner page in the mind list. It reads the tapped item as a Recommends, opens
 * MindTestWebViewActivity with that item's title and home URL, then logs a click event. The owning
 * adapter is held only to reach its context for starting the activity.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.ui.mindtest.MindTestWebViewActivity;
import com.evvinix.common.lib.bean.Mind.Recommends;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.youth.banner.listener.OnBannerListener;

import java.util.HashMap;

public class MindAdapter$2 implements OnBannerListener {
	public final MindAdapter adapter;

	public MindAdapter$2(MindAdapter adapter){
		this.adapter=adapter;
	}

	@Override
	public void OnBannerClick(final Object o, int position) {
        // The cast assumes the banner's data items are Recommends objects.
        final Recommends recommends=(Recommends)o;
        Intent intent = new Intent(adapter.context, MindTestWebViewActivity.class);
        intent.putExtra("title", recommends.getTitle());
        intent.putExtra("home_url", recommends.getHome_url());
        adapter.context.startActivity(intent);

        HashMap<String, String> paramsMap = new HashMap<>();
        EventTrackUtils.putCommonParams(paramsMap);
        // The position is the index of the tapped banner page, sent as text.
        paramsMap.put("posId", String.valueOf(position));
        paramsMap.put("testId", String.valueOf(recommends.getTestid()));
        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_mind_banner_click", paramsMap);
	}

}
