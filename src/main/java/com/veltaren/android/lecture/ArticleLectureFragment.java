/*
 * Shows an article lecture as HTML in a WebView. The static block registers the class with
 * LectureFragmentFactory under "Article" when the class is loaded. onAssetViewCreated calls
 * initializeAsset to set up the WebView, addAsset loads the body once, and destroyAsset detaches
 * and destroys the view. Articles have no playback, so the start and stop hooks do nothing and the
 * position is always 0. Asking for progress marks the lecture complete.
 */
package com.veltaren.android.lecture;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.veltaren.android.R;
import com.veltaren.android.helper.L;
import com.veltaren.android.job.LectureMarkCompleteJob;
import com.veltaren.android.util.GenericWebViewClient;

import org.apache.commons.lang3.StringUtils;

/**
 * A Fragment which holds a WebView for an article.
 */
public class ArticleLectureFragment extends BaseLectureFragment {
    static {
        // Registration happens only once this class is loaded, so the factory cannot map "Article"
        // to this fragment before then.
        LectureFragmentFactory.registerAssetView("Article", ArticleLectureFragment.class);
    }

    WebView webView;

    @Override
    int getContentLayoutId() {
        return R.layout.asset_article_view;
    }

    @Override
    void onAssetViewCreated(View assetView, Bundle savedInstanceState) {
        initializeAsset();
    }

    @Override
    public boolean isAssetPlaying() {
        return true;
    }

    @Override
    public int getAssetPosition() {
        // there is no asset position for articles
        return 0;
    }

    @Override
    public void initializeAsset() {
        webView = mAssetViewGroup.findViewById(R.id.assetArticleWebView);
        // use a GenericWebViewClient
        webView.setWebViewClient(new GenericWebViewClient());

        webView.setLayoutParams(getAssetContainerLayoutParams(webView));

        // enable loading local file paths
        webView.getSettings().setAllowFileAccess(true);

        //set the listener so that the action-bar can show and hide as necessary
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger lift, if the saved orientation (portrait by default) is landscape and
                // the action bar background is hidden, the lecture title is shown. Returning false
                // lets the WebView still handle scrolling and link taps.
                if (event.getAction() == MotionEvent.ACTION_UP && getUserSharedPreferences()
                                .getInt("com.veltaren.android.sa.theCompleteGuideToIo.user.lecture_orientation",
                                        Configuration.ORIENTATION_PORTRAIT)
                        == Configuration.ORIENTATION_LANDSCAPE
                        && mLectureActionBarBg.getVisibility() == View.GONE) {
                    showLandscapeLectureTitle();
                }
                return false;
            }
        });
    }

    @Override
    public void addAsset() {
        // When the lecture or WebView is missing, this returns without setting isAssetPrepared, so
        // a later call can try again. Once prepared, further calls do not reload the page.
        if (mLecture == null || webView == null
                || isAssetPrepared) {
            return;
        }

        try {
            String bodyHtml = mLecture.getAsset().getArticleBodyHTML();
            if (StringUtils.isBlank(bodyHtml)) {
                bodyHtml = getString(R.string.no_content_for_article);
            }
            // The body is loaded with a null base URL, and a style prefix caps image width at 90%.
            // A blank body is replaced by the no-content string resource.
            webView.loadDataWithBaseURL(null,
                                        "<style>img { max-width:90%; }</style>" + bodyHtml,
                                        "text/html", "utf-8", null);
        } catch (Throwable ex) {
            L.e(ex);
        }
        // The flag is set even when loading threw, so a failing article is not retried on the next
        // call.
        isAssetPrepared = true;
    }

    @Override
    public void startAsset() {
        // there is no concept of starting an article
    }

    @Override
    public void stopAsset() {
        // there is no concept of stopping an article
    }

    @Override
    public void releaseAsset() {

    }

    @Override
    public void destroyAsset() {
        // The WebView is removed from its parent and its client is cleared before destroy(), which
        // should only be called on a view that is no longer attached.
        mAssetViewGroup.removeView(webView);
        webView.setWebViewClient(null);
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    void orientationUpdated(int orientation) {
        // update the layout parameters for the new orientation
        webView.setLayoutParams(getAssetContainerLayoutParams(webView));
    }

    @Override
    ProgressResponse getCurrentProgress() {
        // Every call queues a LectureMarkCompleteJob for the current lecture and returns the fixed
        // response (false, 1, 1), whatever the reading position.
        jobExecuter.addJob(new LectureMarkCompleteJob(mLecture, true));
        return new ProgressResponse(false, 1, 1);
    }

}
