/*
 * Immutable result of a course refresh; in JobsTest a failed refresh reports false, false, -1.
 */
package com.veltaren.android.event;

public class MyCoursesUpdatedEvent {

    public final boolean success;
    public final boolean performedPaginationPrefetch;
    public final int coursesTotal;

    public MyCoursesUpdatedEvent(boolean success, boolean performedPaginationPrefetch, int coursesTotal) {
        this.success = success;
        this.performedPaginationPrefetch = performedPaginationPrefetch;
        this.coursesTotal = coursesTotal;
    }
}
