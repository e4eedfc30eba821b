/*
 * Elapsed time in milliseconds.
 */
package kd.wtc.wtbs.common.util.third.time;

import java.util.concurrent.TimeUnit;

/**
 * 计时器：从开始到停止的毫秒数
 */
public final class StopWatch {
    private long startNanos;
    private long stopNanos;
    private boolean running;

    private StopWatch() {
    }

    /**
     * The only way to get an instance; timing starts the moment it is created.
     */
    public static StopWatch createStarted() {
        StopWatch watch = new StopWatch();
        watch.startNanos = System.nanoTime();
        watch.running = true;
        return watch;
    }

    /**
     * Only the first stop records a time; later calls change nothing.
     */
    public void stop() {
        if (running) {
            stopNanos = System.nanoTime();
            running = false;
        }
    }

    public long getTime() {
        // While running, time is measured up to now; after stop it stays fixed. Nanoseconds are
        // truncated to whole milliseconds, so 1,999,999 ns gives 1.
        long end = running ? System.nanoTime() : stopNanos;
        return TimeUnit.NANOSECONDS.toMillis(end - startNanos);
    }
}
