/*
 * On launch this screen injects its dependencies and copies the stored bearer token into the
 * static slot that the API client reads. Only when a token exists does it queue three background
 * jobs: a course refresh, a logged-in user update and a fraud check for the stored user id. If the
 * launching intent carries a serialized Lecture, the factory picks the fragment for that lecture,
 * and the fragment fills the whole content view.
 */
package com.veltaren.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.model.Lecture;
import com.veltaren.android.job.GetFraudUserJob;
import com.veltaren.android.job.JobExecuter;
import com.veltaren.android.job.SendUpdateLoggedInUserJob;
import com.veltaren.android.job.UpdateMyCourses;
import com.veltaren.android.lecture.LectureFragmentFactory;

import javax.inject.Inject;

public class MainActivity extends Activity {

    @Inject
    JobExecuter jobExecuter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((UdemyApplication) getApplication()).inject(this);
        SharedPreferences pref = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // This must run before the jobs are queued so that their requests carry the token. A
        // missing key leaves the token null and skips the jobs.
        UdemyAPIConstants.bearerToken = pref.getString(
                "com.veltaren.android.sa.theCompleteGuideToIo.user.bearer_token", null);
        if (UdemyAPIConstants.bearerToken != null) {
            jobExecuter.addJob(new UpdateMyCourses());
            jobExecuter.addJob(new SendUpdateLoggedInUserJob());
            // The user id falls back to 0 when none is stored.
            jobExecuter.addJob(new GetFraudUserJob(
                    pref.getLong("com.veltaren.android.sa.theCompleteGuideToIo.user.id", 0)));
        }
        Lecture lecture = (Lecture) getIntent().getSerializableExtra("lecture");
        // Without a lecture extra, no fragment is added.
        if (lecture != null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, LectureFragmentFactory.newLectureFragment(this, lecture)).commit();
        }
    }
}
