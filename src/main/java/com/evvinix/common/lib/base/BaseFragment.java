package com.evvinix.common.lib.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvinix.common.lib.manager.HandlerManager;

/**
 * Base for fragments driven by HandlerManager messages. lazyLoad runs on the first idle after the
 * view is created, and again on message 600 while the fragment's view is shown.
 */
public abstract class BaseFragment extends Fragment implements HandlerManager.HandlerCallBack {

    public Unbinder unbinder;

    public abstract int getLayoutId();

    public abstract void initViews(View view);

    public abstract void lazyLoad();

    @Override
    public void onMessage(Message message) {
        Activity activity = getActivity();
        // Messages can arrive after the host activity is finishing or destroyed; they are ignored
        // then.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        switch (message.what) {
            case 600: {
                // Hidden fragments, and those whose view is destroyed (on the back stack), skip
                // the reload.
                if (!isHidden() && getView() != null) {
                    lazyLoad();
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for HandlerManager messages; onDestroy undoes this.
        HandlerManager.getInstance().addCallBack(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        initViews(view);
        // Runs once the current message queue goes idle. Returning false removes the idle handler
        // after one run.
        Looper.myQueue().addIdleHandler(() -> {
            lazyLoad();
            return false;
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The unbinder is null when no view was ever created. Bindings are released with the view,
        // since the fragment can outlive it.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only what was queued with this fragment as token goes; the handler is shared.
        HandlerManager.getInstance().handler.removeCallbacksAndMessages(this);
        // Unregisters so onMessage no longer reaches this fragment after destruction.
        HandlerManager.getInstance().removeCallBack(this);
    }
}
