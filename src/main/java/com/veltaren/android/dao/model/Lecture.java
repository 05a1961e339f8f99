/*
 * Gson model of a lecture, Serializable so it can travel in an Intent extra and in fragment
 * arguments. Its asset type selects the fragment, and for articles the asset carries the HTML
 * body.
 */
package com.veltaren.android.dao.model;

import java.io.Serializable;

public class Lecture implements Serializable {

    private Long id;
    private String title;
    private Asset asset;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Asset getAsset() {
        return asset;
    }

    /**
     * This must also be Serializable because serializing a Lecture serializes its asset too.
     */
    public static class Asset implements Serializable {

        private String assetType;
        private String articleBodyHTML;

        public String getAssetType() {
            return assetType;
        }

        public String getArticleBodyHTML() {
            return articleBodyHTML;
        }
    }
}
