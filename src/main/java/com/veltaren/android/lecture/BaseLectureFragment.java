/*
 * Base for lecture screens: injects itself, reads the Lecture from its arguments, and inflates a
 * frame that holds a title bar and an asset container. The subclass inflates its own asset view
 * into that container. Lifecycle callbacks drive the asset hooks in a fixed order: add then start
 * on resume, stop then read progress on pause, release then destroy when the view goes away.
 * Orientation changes hide the title in landscape and record the orientation in the user's
 * preferences.
 */
package com.veltaren.android.lecture;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltaren.android.R;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.dao.model.Lecture;
import com.veltaren.android.job.JobExecuter;

import javax.inject.Inject;

public abstract class BaseLectureFragment extends Fragment {

    @Inject
    JobExecuter jobExecuter;

    ViewGroup mAssetViewGroup;
    View mLectureActionBarBg;
    Lecture mLecture;
    boolean isAssetPrepared;

    abstract int getContentLayoutId();

    abstract void onAssetViewCreated(View assetView, Bundle savedInstanceState);

    public abstract boolean isAssetPlaying();

    public abstract int getAssetPosition();

    public abstract void initializeAsset();

    public abstract void addAsset();

    public abstract void startAsset();

    public abstract void stopAsset();

    public abstract void releaseAsset();

    public abstract void destroyAsset();

    abstract void orientationUpdated(int orientation);

    abstract ProgressResponse getCurrentProgress();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((UdemyApplication) getActivity().getApplication()).inject(this);
        // Needs the "lecture" argument that LectureFragmentFactory sets; without it mLecture stays
        // null and onCreateView throws when it reads the title.
        mLecture = (Lecture) getArguments().getSerializable("lecture");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lecture_view, container, false);
        mAssetViewGroup = view.findViewById(R.id.lectureAssetContainer);
        // The next line casts this view to TextView, so the layout must use one for this id.
        mLectureActionBarBg = view.findViewById(R.id.lectureActionBarBg);
        ((TextView) mLectureActionBarBg).setText(mLecture.getTitle());
        // Passing the container as parent gives the view layout params of the container's type.
        // Passing false for attach lets the next line add it by hand.
        View assetView = inflater.inflate(getContentLayoutId(), mAssetViewGroup, false);
        mAssetViewGroup.addView(assetView);
        onAssetViewCreated(assetView, savedInstanceState);
        // Applies the current orientation on first display as well, not only when the orientation
        // changes.
        updateLectureTitle(getResources().getConfiguration().orientation);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        addAsset();
        startAsset();
    }

    @Override
    public void onPause() {
        stopAsset();
        getCurrentProgress();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Release comes before destroy, and both run before the superclass tears down the view.
        releaseAsset();
        destroyAsset();
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLectureTitle(newConfig.orientation);
        orientationUpdated(newConfig.orientation);
    }

    /** In landscape the title hides until a touch brings it back. */
    private void updateLectureTitle(int orientation) {
        // Each call stores the orientation in the same UserInfo preferences file that holds the
        // token.
        getUserSharedPreferences().edit()
                .putInt("com.veltaren.android.sa.theCompleteGuideToIo.user.lecture_orientation", orientation).commit();
        mLectureActionBarBg.setVisibility(
                orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
    }

    ViewGroup.LayoutParams getAssetContainerLayoutParams(View assetView) {
        // Changes the view's own params object in place and expects MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) assetView.getLayoutParams();
        // In portrait the asset sits below the title bar by the bar's height, so a bar of height
        // 56 gives topMargin 56. In landscape the margin is 0 because the bar is hidden.
        params.topMargin = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? 0 : mLectureActionBarBg.getLayoutParams().height;
        return params;
    }

    SharedPreferences getUserSharedPreferences() {
        return getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    void showLandscapeLectureTitle() {
        // Brings the title back in landscape; ArticleLectureFragmentTest triggers this with a
        // finger lift on the web view.
        mLectureActionBarBg.setVisibility(View.VISIBLE);
    }
}
