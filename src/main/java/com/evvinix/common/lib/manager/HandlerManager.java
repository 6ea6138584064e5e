/*
 * Fans each message received by one shared Handler out to every registered HandlerCallBack.
 * Callers get the singleton, register with addCallBack and unregister with removeCallBack. The
 * Handler is built without an explicit Looper, so it binds to the Looper of the thread that first
 * calls getInstance.
 */
package com.evvinix.common.lib.manager;

import android.os.Handler;
import android.os.Message;

import java.util.HashSet;
import java.util.Set;

public class HandlerManager {
    /**
     * Backed by a HashSet, so registering the same callback twice keeps one entry.
     */
    public Set<HandlerCallBack> callBacks = new HashSet<>();
    public Handler handler;
    public static HandlerManager instance;
    public static final Object lock = new Object();
    /**
     * 获取实例对象
     */
    public static HandlerManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new HandlerManager();
                }
            }
        }
        return instance;
    }

    public HandlerManager() {
        handler = new Handler(msg -> {
            HashSet<HandlerCallBack> set;
            // Copied under the same lock as addCallBack and removeCallBack.
            synchronized (this) {
                // Dispatch works on a snapshot, so a callback may add or remove callbacks during
                // onMessage without disturbing the loop.
                set = new HashSet<>(callBacks);
            }
            for (HandlerCallBack callBack : set) {
                callBack.onMessage(msg);
            }
            // Returning false lets the Handler's own handleMessage run after the callbacks.
            return false;
        });
    }

    public void addCallBack(HandlerCallBack handlerCallBack) {
        synchronized (this) {
            callBacks.add(handlerCallBack);
        }
    }

    public void removeCallBack(HandlerCallBack handlerCallBack) {
        synchronized (this) {

            callBacks.remove(handlerCallBack);

        }
    }

    public interface HandlerCallBack {
        void onMessage(Message message);
    }


}
