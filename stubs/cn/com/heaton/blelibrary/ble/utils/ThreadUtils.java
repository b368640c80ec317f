/*
 * Stand-in for the BLE library's utils.ThreadUtils (not served by any registry): runs work off
 * the caller's thread on a shared pool.
 */
package cn.com.heaton.blelibrary.ble.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ThreadUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private ThreadUtils() {
    }

    public static Future<?> submit(Runnable task) {
        return POOL.submit(task);
    }

    public static void asyn(Runnable task) {
        POOL.execute(task);
    }
}
