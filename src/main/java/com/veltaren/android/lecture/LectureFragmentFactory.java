/*
 * Maps asset type names to fragment classes and builds the fragment for a lecture, passing the
 * lecture as its "lecture" argument. Fragment classes register themselves from their static
 * initializers. The static block here forces ArticleLectureFragment to load, so its entry exists
 * before the first lookup.
 */
package com.veltaren.android.lecture;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.veltaren.android.dao.model.Lecture;

import java.util.HashMap;
import java.util.Map;

public class LectureFragmentFactory {

    private static final Map<String, Class<? extends BaseLectureFragment>> ASSET_VIEWS = new HashMap<>();

    static {
        try {
            // loading a fragment class runs its static registration
            Class.forName(ArticleLectureFragment.class.getName());
        } catch (ClassNotFoundException e) {
            // A missing fragment class makes this factory fail to initialize.
            throw new IllegalStateException(e);
        }
    }

    public static void registerAssetView(String assetType, Class<? extends BaseLectureFragment> fragmentClass) {
        ASSET_VIEWS.put(assetType, fragmentClass);
    }

    public static BaseLectureFragment newLectureFragment(Context context, Lecture lecture) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("lecture", lecture);
        // An unregistered asset type gets null from the map, so getName throws a
        // NullPointerException.
        return (BaseLectureFragment) Fragment.instantiate(context,
                ASSET_VIEWS.get(lecture.getAsset().getAssetType()).getName(), arguments);
    }
}
