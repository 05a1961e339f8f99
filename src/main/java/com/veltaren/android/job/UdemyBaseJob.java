/*
 * Base job that carries a Priority mapped to the queue's integer priority, with constructors for
 * the network flag and an optional group id.
 */
package com.veltaren.android.job;

import com.path.android.jobqueue.BaseJob;

import retrofit.RetrofitError;

public abstract class UdemyBaseJob extends BaseJob {

    public enum Priority {
        USER_FACING(10), SYNC(1);

        final int value;

        Priority(int value) {
            this.value = value;
        }
    }

    protected UdemyBaseJob(boolean requiresNetwork) {
        super(requiresNetwork);
    }

    protected UdemyBaseJob(boolean requiresNetwork, String groupId) {
        super(requiresNetwork, groupId);
    }

    public abstract Priority getPriority();

    protected boolean isNotAuth405Exception(Throwable throwable) {
        // True only for a RetrofitError carrying an HTTP response with status 405. A network
        // failure has no response, so it yields false and callers retry it.
        return throwable instanceof RetrofitError && ((RetrofitError) throwable).getResponse() != null
                && ((RetrofitError) throwable).getResponse().getStatus() == 405;
    }
}
