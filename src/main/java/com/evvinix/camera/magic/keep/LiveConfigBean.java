/*
 * Carries one keep-alive configuration as plain serializable fields. Each feature has a start and
 * end hour that Live.isInTimeRange reads as a daily window, where both zero means disabled and
 * start greater than end wraps past midnight. forcedExit overrides every window: the Live checks
 * return false, and Live.exitIfNeeded acts on it. toString lists every field for logging.
 */
package com.evvinix.camera.magic.keep;

import java.io.Serializable;

public class LiveConfigBean implements Serializable {
    /**
     * toString prints this field under the label "id".
     */
    public int configId;
    public String name;
    /**
     * 像素保活模式
     */
    public int pixelControlStartTime;
    /**
     * The pixel window has the same form as the other feature windows.
     */
    public int pixelControlEndTime;

    /**
     * 静音播放音乐保活模式
     */
    public int silentMusicStartTime;
    public int silentMusicEndTime;

    /**
     * 开启双进程守护机制
     */
    public int doubleProcessGuardStartTime;
    public int doubleProcessGuardEndTime;

    /**
     * 维持前台模式
     */
    public int frontDeskStartTime;
    public int frontDeskEndTime;

    /**
     * 开启JobScheduler 调度器保活机制
     */
    public int jobScheduleStartTime;
    public int jobScheduleEndTime;
    /**
     * 静音播放音乐时长
     */
    public int silentMusicPlayTime = 5;

    /**
     * 静音音乐的播放间隔
     */
    public int silentMusicPlayInterval = 1800;

    /**
     * true：结束进程
     */
    public boolean forcedExit;

    @Override
    public String toString() {
        // Every value is wrapped in single quotes, for example LiveConfigBean{id ='3', name ='x',
        // ...}, in a fixed order that ends with the two silent-music fields.
        final StringBuilder sb = new StringBuilder("LiveConfigBean{");
        sb.append("id ='").append(configId).append('\'');
        sb.append(", name ='").append(name).append('\'');
        sb.append(", pixelControlStartTime ='").append(pixelControlStartTime).append('\'');
        sb.append(", pixelControlEndTime ='").append(pixelControlEndTime).append('\'');
        sb.append(", silentMusicStartTime ='").append(silentMusicStartTime).append('\'');
        sb.append(", silentMusicEndTime ='").append(silentMusicEndTime).append('\'');
        sb.append(", doubleProcessGuardStartTime ='").append(doubleProcessGuardStartTime).append('\'');
        sb.append(", doubleProcessGuardEndTime ='").append(doubleProcessGuardEndTime).append('\'');
        sb.append(", frontDeskStartTime ='").append(frontDeskStartTime).append('\'');
        sb.append(", frontDeskEndTime ='").append(frontDeskEndTime).append('\'');
        sb.append(", jobScheduleStartTime ='").append(jobScheduleStartTime).append('\'');
        sb.append(", jobScheduleEndTime ='").append(jobScheduleEndTime).append('\'');
        sb.append(", forcedExit ='").append(forcedExit).append('\'');
        sb.append(", silentMusicPlayTime ='").append(silentMusicPlayTime).append('\'');
        sb.append(", silentMusicPlayInterval ='").append(silentMusicPlayInterval).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
