/*
 * Hands Runnables to the ZendetroService's executor, and returns null without submitting when the
 * executor is absent, terminated or shut down, or when the task is null.
 */
package com.hx.jsictlibrary;

import java.util.concurrent.Future;

public class TaskSubmitter {

    final ZendetroService zendetroService;

    public TaskSubmitter(final ZendetroService zendetroService) {
        this.zendetroService = zendetroService;
    }

    /**
     * Callers must null-check the returned Future.
     */
    public Future submit(final Runnable task) {
        Future result = null;
        if (zendetroService.getExecutorService() != null
                && !zendetroService.getExecutorService().isTerminated()
                && !zendetroService.getExecutorService().isShutdown()
                && task != null) {
            result = zendetroService.getExecutorService().submit(task);
        }
        return result;
    }

}
