/*
 * Base for jobs whose work lives in onSafeRun; onRun only forwards to it, and runSyncDbBlock runs
 * a block on the calling thread.
 */
package com.veltaren.android.job;

public abstract class LifecycleBoundJob extends UdemyBaseJob {

    protected LifecycleBoundJob(boolean requiresNetwork, String groupId) {
        super(requiresNetwork, groupId);
    }

    @Override
    public void onRun() throws Throwable {
        onSafeRun();
    }

    protected abstract void onSafeRun() throws Exception;

    protected void runSyncDbBlock(Runnable block) {
        block.run();
    }
}
