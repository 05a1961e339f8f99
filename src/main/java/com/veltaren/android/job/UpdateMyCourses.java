/*
 * Refreshes the user's course list from the API and stores it through CourseModel. An empty local
 * list gets a first page of 10, and otherwise the full list is fetched. Afterwards, course ids
 * saved under the "offline_ready" preference that are still in the list have their full details
 * fetched and stored with their curriculum, and those ids are pruned from the preference. The job
 * then posts a zero-state event or an updated event. On failure, the default instance queues a
 * network-requiring copy at SYNC priority and posts a failure event.
 */
package com.veltaren.android.job;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.dao.model.MyCoursesRequest;
import com.veltaren.android.event.MyCoursesUpdatedEvent;
import com.veltaren.android.event.MyCoursesZeroStateEvent;
import com.veltaren.android.helper.L;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class UpdateMyCourses extends LifecycleBoundJob {

    /**
     * Fixed at construction: SYNC for the network-requiring copy, USER_FACING for the default
     * instance.
     */
    private final Priority priority;
    @Inject
    transient EventBus eventBus;

    @Inject
    transient UdemyAPI.UdemyAPIClient udemyApi;

    @Inject
    transient CourseModel courseModel;

    @Inject
    transient JobExecuter jobExecuter;

    @Inject
    UdemyApplication udemyApplication;

    /**
     * The public constructor builds the variant that does not require network, which is the only
     * one that queues a network copy when it fails.
     */
    public UpdateMyCourses() {
        this(false);
    }

    protected UpdateMyCourses(boolean requiresNetwork) {
        super(requiresNetwork, "c");
        this.priority = requiresNetwork ? Priority.SYNC : Priority.USER_FACING;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onSafeRun() throws Exception {
        // These are declared before the try so the failure event in the catch can report them.
        // coursesTotal stays -1 when the request throws before a total is known.
        boolean performedPaginationPrefetch = false;
        int coursesTotal = -1;
        try {
            long start = System.nanoTime();
            List<Course> courses;
            // With nothing stored, only 10 courses are requested and the total comes from
            // pagination. For example, a total of 37 stores 10 courses, sets
            // performedPaginationPrefetch, and reports 37.
            if (courseModel.getMyCourses().size() == 0) {
                MyCoursesRequest request = udemyApi.prefetchMyCourses(10);
                courses = request.getCourses();
                coursesTotal = request.getPagination().getTotal();
                performedPaginationPrefetch = coursesTotal > 10;
            } else {
                MyCoursesRequest request = udemyApi.getMyCourses();
                courses = request.getCourses();
                coursesTotal = courses.size();
            }
            // This check runs after the request has already been made. A blank token returns
            // before anything is stored or any event is posted.
            if (StringUtils.isBlank(UdemyAPIConstants.bearerToken)){
                // no bearer token, so just do nothing.
                return;
            }

            // An empty reply skips setMyCourses, so previously stored courses are not replaced.
            if (courses.size() == 0) {
                eventBus.post(new MyCoursesZeroStateEvent());
            } else {
                final long apiFinish = System.nanoTime();
                // The nanosecond difference is divided by 1,000,000 to get milliseconds; for
                // example, 25,000,000 ns is logged as 25.0000 ms.
                L.d("PERF api call took %.4f ms", (apiFinish - start) / 1000000.0);
                runSyncDbBlock(new Runnable() {
                    @Override
                    public void run() {
                        courseModel.setMyCourses(courses);
                    }
                });
                L.d("PERF writing to disk took %.4f ms", (System.nanoTime() - apiFinish) / 1000000.0);

                final SharedPreferences preferences =
                        udemyApplication.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                // persist full details of courses that are marked as offline ready
                try {
                    if (preferences.contains("com.veltaren.android.sa.theCompleteGuideToIo.offline_ready")) {

                        // put all of the remaining courses in hash set
                        Set<String> myCoursesIds = new HashSet<String>();
                        for (Course course : courses) {
                            myCoursesIds.add(course.getId().toString());
                        }

                        // get all of the course ids that have offline content
                        Set<String> offlineReadyIds = new HashSet<String>(preferences.getStringSet(
                                "com.veltaren.android.sa.theCompleteGuideToIo.offline_ready", null));

                        if (offlineReadyIds != null && offlineReadyIds.size() > 0) {

                            final List<Course> offlineReadyCourses = new ArrayList<Course>();
                            // iterate over all of the offline ready course ids
                            for (Iterator<String> i = offlineReadyIds.iterator(); i.hasNext(); ) {
                                String id = i.next();
                                // if we still have this course then get the full object and persist
                                if (myCoursesIds.contains(id)) {
                                    // Details are fetched one by one on this thread. If any fetch
                                    // throws, nothing from this block is stored, because the
                                    // database write only happens after the loop, and the catch
                                    // below drops the whole preference. For example, offline ids
                                    // {5, 7, 9} against courses {5, 9, 12} fetch and store 5 and 9
                                    // and leave {7} saved.
                                    Course courseDetails = udemyApi.getCourseDetails(Long.valueOf(id));
                                    offlineReadyCourses.add(courseDetails);
                                    //remove it so we can update the offlineReadyIds prefs later.
                                    i.remove();
                                }
                            }

                            if (offlineReadyCourses.size() > 0) {
                                // write it to persistence db
                                runSyncDbBlock(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (Course course : offlineReadyCourses) {
                                            courseModel.setCourseWithCurriculum(course);
                                        }
                                    }
                                });
                            }

                            // saves only the remaining courses
                            if (offlineReadyIds.size() > 0) {
                                preferences.edit().putStringSet(
                                        "com.veltaren.android.sa.theCompleteGuideToIo.offline_ready", offlineReadyIds)
                                        .commit();
                            } else {
                                preferences.edit().remove("com.veltaren.android.sa.theCompleteGuideToIo.offline_ready")
                                        .commit();
                            }

                        } else {
                            // we are done, remove this
                            preferences.edit().remove("com.veltaren.android.sa.theCompleteGuideToIo.offline_ready")
                                    .commit();
                        }
                    }
                } catch (Throwable t) {
                    // A failure in the offline block does not fail the job. The course list is
                    // already stored, and the success event below is still posted.
                    L.e(t);
                    // drop the offline ready ids
                    preferences.edit().remove("com.veltaren.android.sa.theCompleteGuideToIo.offline_ready").commit();
                }


                // Reports success together with whether a partial first page was fetched and the
                // total course count.
                eventBus.post(new MyCoursesUpdatedEvent(true, performedPaginationPrefetch, coursesTotal));
            }
        } catch (Throwable t) {
            L.e(t);
            // On a not-auth 405 nothing is retried and no event is posted; otherwise a
            // network-requiring copy is queued, unless this is that copy, and a failure event carries
            // whatever prefetch flag and total were known, -1 if the request never returned.
            if (!isNotAuth405Exception(t)) {
                if (!requiresNetwork()) {
                    jobExecuter.addJob(new UpdateMyCourses(true));
                }
                eventBus.post(new MyCoursesUpdatedEvent(false, performedPaginationPrefetch, coursesTotal));
            }
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // onSafeRun catches its own throwables, so this only applies to ones raised outside it. It
        // asks for a rerun unless isNotAuth405Exception reports the throwable.
        return !isNotAuth405Exception(throwable);
    }

}
