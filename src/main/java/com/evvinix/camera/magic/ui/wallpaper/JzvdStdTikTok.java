package com.evvinix.camera.magic.ui.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.JzvdStd;

import com.evvinix.camera.magic.R;

public class JzvdStdTikTok extends JzvdStd {
    public JzvdStdTikTok(Context context) {
        super(context);
    }

    public JzvdStdTikTok(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void h(Context context) {
        super.h(context);
        r.setVisibility(View.GONE);
        q.setVisibility(View.GONE);
        i0.setVisibility(View.GONE);
        l0.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public void K() {
        super.K();
        r.setVisibility(View.GONE);
        q.setVisibility(View.GONE);
    }

    @Override
    public void R() {
        if (a == 0 ||
                a == 8 ||
                a == 7) return;
        post(new Runnable() {
            @Override
            public void run() {
                r.setVisibility(INVISIBLE);
                q.setVisibility(INVISIBLE);
                k.setVisibility(INVISIBLE);
                if (s0 != null) {
                    s0.dismiss();
                }
                if (b != 2) {
                    i0.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void d0() {
        if (a == 5) {
            k.setVisibility(VISIBLE);
            k.setImageResource(R.mipmap.tiktok_play_tiktok);
            q0.setVisibility(GONE);
        } else if (a == 8) {
            k.setVisibility(View.INVISIBLE);
            q0.setVisibility(View.GONE);
        } else if (a == 7) {
            k.setVisibility(VISIBLE);
            k.setImageResource(R.mipmap.tiktok_play_tiktok);
            q0.setVisibility(View.VISIBLE);
        } else {
            k.setImageResource(R.mipmap.tiktok_play_tiktok);
            q0.setVisibility(GONE);
        }
    }

    @Override
    public void Y() {
        super.Y();
        Log.i("JZVD", "click blank");
        k.performClick();
        r.setVisibility(View.GONE);
        q.setVisibility(View.GONE);
    }

    @Override
    public void Z(int vid, int vip, int vik, int vibo, int vi0, int vil, int viub) {
        q.setVisibility(vid);
        r.setVisibility(vip);
        k.setVisibility(vik);
        j0.setVisibility(vibo);
        l0.setVisibility(vi0);
        i0.setVisibility(View.GONE);
        u0.setVisibility(viub);
    }
}
