/*
 * Asks the API whether one user id is flagged and stores the answer as the "can_buy_courses" flag
 * in the "UserInfo" preferences. A returned user with the same id sets the flag to false, and a
 * 404 response sets it to true. Any other outcome, such as another HTTP status, a network failure
 * or a user with a different id, leaves the stored flag unchanged.
 */
package com.veltaren.android.job;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.model.User;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import retrofit.RetrofitError;

public class GetFraudUserJob extends UdemyBaseJob {

    @Inject
    transient UdemyApplication udemyApplication;

    @Inject
    transient UdemyAPI.UdemyAPIClient udemyApi;

    @Inject
    transient EventBus eventBus;

    private Long userId;

    public GetFraudUserJob(Long id) {
        super(true);
        userId = id;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        SharedPreferences pref = udemyApplication.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        try {
            User fraudUser = udemyApi.checkFraudUser(userId);
            // The ids are compared with longValue() because == on two Long objects compares
            // references, and two equal ids such as 1000 can be different boxed objects.
            if (fraudUser != null && fraudUser.getId().longValue() == userId.longValue()) {
                pref.edit().putBoolean(
                        "com.veltaren.android.sa.theCompleteGuideToIo.can_buy_courses", false).commit();
            }
        } catch (Throwable t) {
            // Every throwable from the request is caught here, so a failed check never leaves
            // onRun. Only a RetrofitError that carries a response with status 404 changes the
            // flag.
            if (t instanceof RetrofitError) {
                RetrofitError error = (RetrofitError) t;
                if (error.getResponse() != null && error.getResponse().getStatus() == 404) {
                    pref.edit().putBoolean(
                            "com.veltaren.android.sa.theCompleteGuideToIo.can_buy_courses", true).commit();
                }
            }
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Asks for a rerun on every throwable except one that isNotAuth405Exception reports.
        return !isNotAuth405Exception(throwable);
    }

    @Override
    public Priority getPriority() {
        return Priority.USER_FACING;
    }
}
