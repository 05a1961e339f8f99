/*
 * Launches MainActivity with a lecture extra and checks the article fragment it shows. The checks
 * cover the HTML loaded into the web view, the view's place under the title, the blank-article
 * message, the landscape title, and that pausing sends a completion to the stub server.
 */
package com.veltaren.android.lecture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.*;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltaren.android.*;
import com.veltaren.android.dao.model.Lecture;
import com.veltaren.android.job.JobsTest;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ArticleLectureFragmentTest {

    ActivityController<MainActivity> controller;
    ArticleLectureFragment fragment;

    private String show(String body) {
        // Gson's lenient parsing accepts the unquoted keys and single quotes. The body is spliced
        // in raw, so it must not contain a single quote.
        Lecture lecture = new Gson().fromJson("{id: 1001, title: 'Why Io', asset: {assetType: 'Article', "
                + "articleBodyHTML: '" + body + "'}}", Lecture.class);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lecture", lecture)).setup();
        fragment = (ArticleLectureFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
        // Robolectric's shadow records the last data passed to loadDataWithBaseURL.
        return shadowOf(fragment.webView).getLastLoadDataWithBaseURL().data;
    }

    private int topMargin() {
        return ((ViewGroup.MarginLayoutParams) fragment.webView.getLayoutParams()).topMargin;
    }

    @Test
    public void launcherShowsTheArticleUnderItsTitle() {
        // The fragment prepends an image-width style to the body.
        assertEquals("<style>img { max-width:90%; }</style><p>Io is small.</p>", show("<p>Io is small.</p>"));
        assertSame(fragment.mAssetViewGroup, fragment.webView.getParent());
        assertEquals("Why Io", ((TextView) fragment.mLectureActionBarBg).getText().toString());
    }

    @Test
    public void blankArticleSaysItHasNoContent() {
        // A body of only whitespace is treated as blank.
        assertTrue(show(" ").endsWith(fragment.getString(R.string.no_content_for_article)));
    }

    @Test
    public void landscapeHidesTheTitleUntilAFingerLifts() {
        show("<p>Io is small.</p>");
        assertTrue(topMargin() > 0);
        // Switches the resources to landscape before the configuration change is delivered.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, fragment.mLectureActionBarBg.getVisibility());
        assertEquals(0, topMargin());
        fragment.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, fragment.mLectureActionBarBg.getVisibility());
    }

    @Test
    public void leavingTheArticleMarksItComplete() throws Exception {
        // Starts the stub server and stores credentials so the completion request is sent
        // authorized.
        JobsTest.signIn();
        show("<p>Io is small.</p>");
        controller.pause();
        // The stub logs each completion it receives; polling waits for the queued job to run.
        JobsTest.await(() -> Files.readAllLines(JobsTest.LOG.toPath()).contains("user 1 lecture 1001 completed true"));
    }
}
