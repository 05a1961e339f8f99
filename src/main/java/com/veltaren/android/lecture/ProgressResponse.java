/*
 * Immutable progress snapshot: whether the asset is in progress, plus current out of total.
 */
package com.veltaren.android.lecture;

public class ProgressResponse {

    final boolean inProgress;
    final int current;
    final int total;

    public ProgressResponse(boolean inProgress, int current, int total) {
        this.inProgress = inProgress;
        this.current = current;
        this.total = total;
    }
}
