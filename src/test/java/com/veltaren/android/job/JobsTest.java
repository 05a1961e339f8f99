/*
 * Runs the background jobs against a local stub API server that signIn starts once per JVM. signIn
 * also stores a token and user id, as a signed-in launch finds them. Each test injects an
 * UpdateMyCourses job and subscribes to its events. Most tests stop the queue and call onRun
 * directly, so the outcome is synchronous, and update returns the event's fields as one string.
 * The cases cover the launch path, a user with no courses, offline-ready courses, auth versus
 * network failures, a blank email and a non-fraud user.
 */
package com.veltaren.android.job;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;

import com.veltaren.android.*;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.event.*;

import java.io.File;
import java.util.*;
import java.util.concurrent.Callable;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    public static final File LOG = new File("target/api-server.log");
    static final String KEY = "com.veltaren.android.sa.theCompleteGuideToIo.";
    /**
     * Shared by all tests and both test classes; null means the server has not started yet.
     */
    static Process server;

    final UdemyApplication app = (UdemyApplication) RuntimeEnvironment.getApplication();
    final UpdateMyCourses job = new UpdateMyCourses();
    /**
     * volatile because queued jobs post this event from worker threads while the test thread polls
     * it.
     */
    volatile MyCoursesUpdatedEvent updated;
    MyCoursesZeroStateEvent zeroState;
    SharedPreferences pref;

    public static SharedPreferences signIn() throws Exception {
        if (server == null) {
            // Output goes to LOG, which ArticleLectureFragmentTest also reads to check the
            // requests that arrived.
            server = new ProcessBuilder("python3", "stubs/api_server.py").redirectErrorStream(true)
                    .redirectOutput(LOG).start();
            // Kills the server when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Any output at all counts as the server being ready.
            await(() -> LOG.length() > 0);
        }
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        pref.edit().putString(KEY + "user.bearer_token", "ada-token").putLong(KEY + "user.id", 1).commit();
        return pref;
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times at 100 ms, about 10 seconds, then asserts once more so that a
        // timeout fails the test.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    public void onEvent(MyCoursesUpdatedEvent event) {
        updated = event;
    }

    public void onEvent(MyCoursesZeroStateEvent event) {
        zeroState = event;
    }

    @Before
    public void setUp() throws Exception {
        pref = signIn();
        // Set directly because no activity runs here to copy the token from preferences.
        UdemyAPIConstants.bearerToken = "ada-token";
        app.inject(job);
        // Registering this object routes the job's events to its onEvent methods.
        job.eventBus.register(this);
    }

    private String update(String token) throws Throwable {
        UdemyAPIConstants.bearerToken = token;
        // Stopping the queue's consumers keeps requeued jobs counted instead of run, while onRun
        // below executes on the test thread.
        job.jobExecuter.jobManager.stop();
        job.onRun();
        // Null means no update event was posted; for example success, prefetch and a total of 12
        // become "true true 12".
        return updated == null ? null
                : updated.success + " " + updated.performedPaginationPrefetch + " " + updated.coursesTotal;
    }

    @Test
    public void signedInStartRunsTheThreeJobs() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        // Waits until all three queued jobs have written their results.
        await(() -> updated != null && pref.contains(KEY + "can_buy_courses")
                && pref.contains(KEY + "user.logged_in_user_uservoice_sso"));
        assertEquals("ada@example.com", pref.getString(KEY + "user.logged_in_user_email", null));
        assertFalse(pref.getBoolean(KEY + "can_buy_courses", true));
        assertTrue(updated.success && updated.performedPaginationPrefetch && updated.coursesTotal == 12);
        // The total reports 12 while only 10 rows are stored.
        assertEquals(10, job.courseModel.getMyCourses().size());
    }

    @Test
    public void userWithNoCoursesGetsTheZeroState() throws Throwable {
        assertNull(update("bob-token"));
        assertNotNull(zeroState);
    }

    @Test
    public void offlineReadyCoursesAreStoredWithCurriculumUntilADetailsCallFails() throws Throwable {
        pref.edit().putStringSet(KEY + "offline_ready", new HashSet<>(Arrays.asList("101", "555"))).commit();
        assertEquals("true true 12", update("ada-token"));
        // 101 was saved with its curriculum and removed from the set, while 555 remains.
        assertEquals(Collections.singleton("555"), pref.getStringSet(KEY + "offline_ready", null));
        assertTrue(DatabaseUtils.stringForQuery(job.courseModel.getReadableDatabase(),
                "SELECT json FROM course_with_curriculum", null).contains("Io is small."));
        pref.edit().putStringSet(KEY + "offline_ready", new HashSet<>(Arrays.asList("199", "555"))).commit();
        assertEquals("true false 12", update("ada-token"));
        // After the second run the whole set is removed, not just the saved ids.
        assertFalse(pref.contains(KEY + "offline_ready"));
    }

    @Test
    public void notAuthorizedIsDroppedAndAnUnreachableServerRetriedOnce() throws Throwable {
        // An unknown token is rejected as not authorized, so no event is posted and nothing is
        // requeued.
        assertNull(update("no-such-token"));
        assertEquals(0, job.jobExecuter.jobManager.count());
        // Port 1 on localhost refuses connections, which gives a network error with no HTTP
        // response.
        job.udemyApi = UdemyAPI.createClient("http://localhost:1");
        assertEquals("false false -1", update("ada-token"));
        // The failed run leaves one job queued for retry.
        assertEquals(1, job.jobExecuter.jobManager.count());
        // This one is constructed as a retry; when it fails again no further job is added, so the
        // count stays at 1.
        UpdateMyCourses retry = new UpdateMyCourses(true);
        app.inject(retry);
        retry.udemyApi = job.udemyApi;
        retry.onRun();
        assertEquals(1, job.jobExecuter.jobManager.count());
    }

    @Test
    public void blankEmailKeepsTheStoredOne() throws Throwable {
        // Seeds a stored email for the user whose email comes back blank.
        app.addToSharedPref(KEY + "user.logged_in_user_email", "bob@old.example.com");
        UdemyAPIConstants.bearerToken = "bob-token";
        SendUpdateLoggedInUserJob sendJob = new SendUpdateLoggedInUserJob();
        app.inject(sendJob);
        sendJob.onRun();
        assertEquals("bob@old.example.com", pref.getString(KEY + "user.logged_in_user_email", null));
    }

    @Test
    public void userNotFlaggedAsFraudCanBuy() {
        GetFraudUserJob fraudJob = new GetFraudUserJob(2L);
        app.inject(fraudJob);
        fraudJob.onRun();
        // Defaults to false, so only a stored true passes.
        assertTrue(pref.getBoolean(KEY + "can_buy_courses", false));
    }
}
