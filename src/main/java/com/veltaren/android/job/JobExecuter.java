/*
 * Owns the single job queue and wires its injector to the application graph, so each job's @Inject
 * fields are filled before the job runs. addJob turns a job's Priority into the queue's integer
 * priority.
 */
package com.veltaren.android.job;

import com.path.android.jobqueue.BaseJob;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.di.DependencyInjector;
import com.veltaren.android.UdemyApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class JobExecuter {

    final JobManager jobManager;

    @Inject
    public JobExecuter(final UdemyApplication udemyApplication) {
        jobManager = new JobManager(udemyApplication, new Configuration.Builder(udemyApplication)
                .injector(new DependencyInjector() {
                    @Override
                    public void inject(BaseJob job) {
                        udemyApplication.inject(job);
                    }
                }).build());
    }

    public void addJob(UdemyBaseJob job) {
        // A higher value runs first, so USER_FACING (10) jobs are taken before SYNC (1) jobs.
        jobManager.addJob(job.getPriority().value, job);
    }
}
