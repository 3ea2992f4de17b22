package com.peldadex.wali.gamecenter.report.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks one after another on a daemon thread per name, created with the given priority the
 * first time the name is used.
 */
public class AutoThreadFactory {
    private static final Map<String, ExecutorService> sExecutors = new HashMap<>();

    /**
     * Tasks of one name run in submit order, one at a time. The priority applies only when the
     * name's thread is first made; later values are ignored.
     */
    public static synchronized void AppendTask(final String name, Runnable task, final int priority) {
        ExecutorService executor = sExecutors.get(name);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, name);
                    // Daemon, so a queued task does not keep the process alive.
                    thread.setDaemon(true);
                    thread.setPriority(priority);
                    return thread;
                }
            });
            sExecutors.put(name, executor);
        }
        executor.execute(task);
    }
}
