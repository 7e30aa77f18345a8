package com.taltabex.common;

// Touch boost for low-latency audio: while started, a background thread wakes every PERIOD_MS
// and keeps a core busy for BURST_MS, as a touch would, so the CPU governor does not drop the
// clock between audio buffers.
public class FakeTouch {
    static final long PERIOD_MS = 50;
    static final long BURST_MS = 1;
    private Thread thread = null;
    private volatile boolean running = false;

    public synchronized void Start() {
        if (running)
            return;
        running = true;
        thread = new Thread(new Runnable() {
            public void run() {
                while (running) {
                    long end = System.nanoTime() + BURST_MS * 1000000;
                    while (running && System.nanoTime() < end) { }
                    try {
                        Thread.sleep(PERIOD_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "FakeTouch");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void Stop() {
        running = false;
        if (thread != null)
            thread.interrupt();
        thread = null;
    }

}
