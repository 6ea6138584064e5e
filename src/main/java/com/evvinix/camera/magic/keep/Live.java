/*
 * Holds static, process-wide state for the keep package: the current LiveConfigBean, the service
 * callback, the notification settings and the run mode. Each isXEnable check passes only while a
 * config is set, forcedExit is false and the current local hour falls inside that feature's start
 * and end hours. updateConfig swaps the config, and when forcedExit is set with the screen off it
 * calls exitIfNeeded. exitIfNeeded clears the config and, below Android O with a ":remote" process
 * running, kills the app's processes.
 */
package com.evvinix.camera.magic.keep;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.text.format.Time;

import com.evvinix.camera.magic.keep.config.ForegroundNotification;
import com.evvinix.camera.magic.keep.config.LiveService;
import com.evvinix.camera.magic.keep.utils.Log;
import com.evvinix.camera.magic.keep.utils.ServiceUtils;

import java.util.List;

public final class Live {
    public static LiveService liveService;

    /**
     * 前台通知的配置, 默认可以不配置
     */
    public static ForegroundNotification notification;
    public static boolean isInitialized;
    public static LiveConfigBean config;

    public enum RunMode{ENERGY,ROGUE};


    public static RunMode runMode;

    /**
     * 在 {@link ActivityManager.RunningAppProcessInfo#processName } 内判断当前进程
     */
    public static boolean isMainProcess(Application application) {
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) application
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null || mActivityManager.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        }
        return processName.equals(application.getPackageName());
    }

    /**
     * 开启服务Job调度器
     */
    public static boolean isJobSchedulerEnable() {
        if (config != null && !config.forcedExit && isInTimeRange(config.jobScheduleStartTime, config.jobScheduleEndTime)) {
            Log.logDebug("Live", "isJobSchedulerEnable = true");
            return true;
        }
        Log.logDebug("Live", "isJobSchedulerEnable = false");
        return false;
    }
    /**
     * 维持前台模式
     */
    public static boolean isForegroundEnable() {
        if (config != null && !config.forcedExit && isInTimeRange(config.frontDeskStartTime, config.frontDeskEndTime)) {
            Log.logDebug("Live", "isForegroundEnable = true");
            return true;
        }
        Log.logDebug("Live", "isForegroundEnable = false");
        return false;
    }

    /**
     * 开启双进程守护机制
     */
    public static boolean isRemoteEnable() {
        if (config != null && !config.forcedExit && isInTimeRange(config.doubleProcessGuardStartTime, config.doubleProcessGuardEndTime)) {
            Log.logDebug("Live", "isRemoteEnable = true");
            return true;
        }
        Log.logDebug("Live", "isRemoteEnable = false");
        return false;
    }
    /**
     * 播放无声音乐
     */
    public static boolean isSilenceMusicEnable() {
        if (config != null && !config.forcedExit && isInTimeRange(config.silentMusicStartTime, config.silentMusicEndTime)) {
            Log.logDebug("Live", "isSilenceMusicEnable = true");
            return true;
        } else {
            Log.logDebug("Live", "isSilenceMusicEnable = false");
            return false;
        }
    }

    /**
     * Hours are whole local hours from 0 to 23, start inclusive and end exclusive, and a start
     * greater than the end wraps past midnight. For example, 22 to 6 gives true at 23 and at 5 but
     * false at 12, while 9 to 18 gives true at 9 and false at 18. Equal non-zero bounds always
     * give false.
     */
    public static boolean isInTimeRange(int startTime, int endTime) {
        if (startTime == 0 && endTime == 0) {
            //未配置时间段时不启用
            return false;
        }

        Time t = new Time();
        t.set(System.currentTimeMillis());
        int now = t.hour;
        Log.logDebug("Live", "startTime = " + startTime+", endTime = "+endTime + ", now = "+now);
        if (startTime > endTime) {
            if (now >= startTime || now < endTime) {
                return true;
            } else {
                return false;
            }
        } else {
            if (now >= startTime && now < endTime) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 结束app
     */
    public static void exitIfNeeded(Context context) {
        if (config != null && config.forcedExit) {
            Log.logDebug("Live", "exitIfNeed");

            // Clearing the config first means a repeat call does nothing, and every isXEnable
            // check returns false from now on.
            config = null;

            try {
                boolean shouldKillApp = false;
                // From Android O upward shouldKillApp stays false, so only the config is cleared
                // and no process is killed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    //老版本
                    shouldKillApp = ServiceUtils.isProcessRunning(context, context.getPackageName() + ":remote");
                }

                if (shouldKillApp) {
                    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
                    // Kills every other listed process first, then this one, because killing
                    // itself first would stop the loop.
                    for (ActivityManager.RunningAppProcessInfo allRunningProcess : list) {
                        if (allRunningProcess.pid != Process.myPid()) {
                            Process.killProcess(allRunningProcess.pid);
                        }
                    }
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }
            } catch (Throwable throwable) {
                Log.logDebug("Live", "killAppProcess exception : " + throwable);
            }
        }
    }
    /**
     * Passing null switches every feature off. With forcedExit set and the screen on, only the
     * config is stored, and exitIfNeeded has to be called later to act on it.
     */
    public static void updateConfig(LiveConfigBean liveConfig, Context context) {
        config = liveConfig;

        if (config != null && config.forcedExit) {
            try {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (!powerManager.isScreenOn()) {
                    //屏幕关闭时退出
                    exitIfNeeded(context);
                }
            } catch (Throwable ignored) {

            }
        }
    }
}
