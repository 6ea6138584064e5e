package com.syronix.android.faceswap.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared worker threads of the video compose. The pool grows on demand: a compose holds one
 * thread for decoding and one for the encode loop for its whole run, while the frame tasks need
 * further threads, so a small fixed pool would deadlock.
 */
public class TaskExecutor {
    public static TaskExecutor instance;
    public final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
