package com.hx.jsictlibrary;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

@TargetApi(21)
public class JobSchedulerService extends JobService {

    /**We need to implement two methods from JobService. onStartJob() is called by the OS when a new job has been passed to it.
     It's called on the main thread of JobSchedulerService's application, so jobs have to be managed off of the main thread.
     This returns a boolean
     which indicates whether your service is still operating on the incoming work or not.*/
    @Override
    public boolean onStartJob(final JobParameters params) {
        if(!BootReceiver.isServiceRunning(getApplicationContext(),"com.hx.jsictlibrary.ZendetroService")){
            ZendetroService.init(getApplicationContext());
        }else {
            Log.d("BootReceiver", "ZendetroService is running");
        }
        jobFinished(params,false);
        return false;
    }


    /**
     * Called when a job that is running fails to meet a constraint
     * requested. */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
