/*
 * Keeps a running task count; both methods lock and change the count of the tracker the service
 * returns, which need not be this instance.
 */
package com.hx.jsictlibrary;

import android.util.Log;

public class TaskTracker {

    private static final String LOGTAG = "TaskTracker";
    public int count;
    final ZendetroService zendetroService;

    public TaskTracker(ZendetroService zendetroService) {
        this.zendetroService= zendetroService;
        this.count = 0;
    }

    public void increase() {
        synchronized (zendetroService.getTaskTracker()) {
        	zendetroService.getTaskTracker().count++;
            Log.d(LOGTAG, "Incremented task count to " + count);
        }
    }

    /**
     * There is no lower bound, so count goes negative if decreases outnumber increases; the log
     * shows this instance's count.
     */
    public  void decrease() {
        synchronized (zendetroService.getTaskTracker()) {
        	zendetroService.getTaskTracker().count--;
            Log.d(LOGTAG, "Decremented task count to " + count);
        }
    }

}
