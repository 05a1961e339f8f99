/*
 * Builds one Dagger object graph when the process starts and exposes inject, so activities,
 * fragments and jobs get their fields filled from it. The module provides the application itself,
 * one EventBus shared by all injection points, and one API client aimed at the endpoint string
 * resource. addToSharedPref writes to the same UserInfo preferences file that the rest of the code
 * reads.
 */
package com.veltaren.android;

import android.app.Application;

import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.job.GetFraudUserJob;
import com.veltaren.android.job.LectureMarkCompleteJob;
import com.veltaren.android.job.SendUpdateLoggedInUserJob;
import com.veltaren.android.job.UpdateMyCourses;
import com.veltaren.android.lecture.ArticleLectureFragment;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import de.greenrobot.event.EventBus;

import javax.inject.Singleton;

public class UdemyApplication extends Application {

    private ObjectGraph objectGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        objectGraph = ObjectGraph.create(new UdemyModule(this));
    }

    public void inject(Object target) {
        // objectGraph is only set in onCreate, so calling this earlier throws a
        // NullPointerException.
        objectGraph.inject(target);
    }

    public void addToSharedPref(String key, String value) {
        // commit writes synchronously, so a read right after the call sees the value.
        getSharedPreferences("UserInfo", MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Only the classes listed here can be passed to inject.
     */
    @Module(injects = {MainActivity.class, ArticleLectureFragment.class, UpdateMyCourses.class,
            SendUpdateLoggedInUserJob.class, GetFraudUserJob.class, LectureMarkCompleteJob.class})
    static class UdemyModule {

        private final UdemyApplication udemyApplication;

        UdemyModule(UdemyApplication udemyApplication) {
            this.udemyApplication = udemyApplication;
        }

        @Provides
        UdemyApplication provideUdemyApplication() {
            return udemyApplication;
        }

        @Provides
        @Singleton
        EventBus provideEventBus() {
            // Singleton scope makes every subscriber share this one bus, so events that jobs post
            // reach subscribers registered anywhere.
            return new EventBus();
        }

        @Provides
        @Singleton
        UdemyAPI.UdemyAPIClient provideUdemyAPIClient() {
            return UdemyAPI.createClient(udemyApplication.getString(R.string.api_endpoint));
        }
    }
}
