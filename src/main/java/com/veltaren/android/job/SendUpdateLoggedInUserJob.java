/*
 * Requests the logged-in user and then the UserVoice SSO string, one after the other. If getMe
 * throws, the SSO request never runs and the throwable leaves onRun. Each stored value is written
 * only when it is non-blank, so an empty reply keeps whatever was stored before.
 */
package com.veltaren.android.job;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.model.User;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

/** Fetches the logged in user's email address and UserVoice SSO hash and stores them */
public class SendUpdateLoggedInUserJob extends UdemyBaseJob {

    @Inject
    transient UdemyAPI.UdemyAPIClient apiClient;

    @Inject
    transient UdemyApplication udemyApplication;

    public SendUpdateLoggedInUserJob() {
        super(false);
    }

    @Override
    public Priority getPriority() {
        return Priority.USER_FACING;
    }

    @Override
    public void onAdded() {
        // do nothing
    }

    @Override
    public void onRun() throws Throwable {


        /* try to get email */
        User loggedInUser = apiClient.getMe();
        // isNotBlank treats null, empty and whitespace-only text as missing, so none of these
        // overwrites a stored address.
        if (StringUtils.isNotBlank(loggedInUser.getEmail())) {
            udemyApplication.addToSharedPref("com.veltaren.android.sa.theCompleteGuideToIo.user.logged_in_user_email",
                    loggedInUser.getEmail());
        }

        /* try to get uservoice sso hash */
        String loggedInUserSSO = apiClient.postUserVoiceSSO();
        if (StringUtils.isNotBlank(loggedInUserSSO)) {
            udemyApplication.addToSharedPref(
                    "com.veltaren.android.sa.theCompleteGuideToIo.user.logged_in_user_uservoice_sso", loggedInUserSSO);
        }
    }

    @Override
    protected void onCancel() {
        // do nothing
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Unlike the other jobs here, every throwable asks for a rerun, including authorization
        // failures.
        return true;
    }
}
