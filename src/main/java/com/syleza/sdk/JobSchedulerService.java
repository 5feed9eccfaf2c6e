package com.syleza.sdk;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * The periodic push booster job: each run sends the pending batch to the server.
 */
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        QG.getInstance(getApplicationContext()).flush();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
