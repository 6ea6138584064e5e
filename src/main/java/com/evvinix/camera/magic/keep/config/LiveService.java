package com.evvinix.camera.magic.keep.config;

/**
 * 当服务启动、销毁时的回调
 */
public interface LiveService {

    /**
     * 开启服务回调
     */
    void onStart();

    /**
     * 停止服务回调
     */
    void onStop();
}
