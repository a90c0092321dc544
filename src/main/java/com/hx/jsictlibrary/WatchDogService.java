/*
 * Keeps ZendetroService running. On API 21 and above it registers a periodic JobSchedulerService
 * job. On older releases it passes ZendetroService and 120 to daemon.Daemon.run.
 */
package com.hx.jsictlibrary;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * 守护服务：由ZendetroService启动，定期执行JobSchedulerService的任务，推送服务不在运行时重新启动它
 */
public class WatchDogService extends Service {

    private static final int JOB_ID = 1001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= 21) {
            JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // 15 * 60 * 1000 ms is fifteen minutes, and setPersisted keeps the job across reboots.
            // Scheduling again with the same JOB_ID replaces the earlier job instead of adding
            // another.
            scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(this, JobSchedulerService.class))
                    .setPeriodic(15 * 60 * 1000).setPersisted(true).build());
        } else {
            daemon.Daemon.run(this, ZendetroService.class, 120);
        }
        // START_STICKY asks the system to recreate this service after killing it, then calls
        // onStartCommand with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Works only as a started service; binding is not supported.
        return null;
    }
}
