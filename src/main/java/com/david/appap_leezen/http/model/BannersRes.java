/*
 * Gson model of a banner list response: the banners array becomes a list of Banner, and each
 * Banner exposes only its image_url value.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannersRes {

    @SerializedName("banners")
    private List<Banner> banners;

    /**
     * Null when the response has no banners key, because Gson leaves an absent field unset.
     */
    public List<Banner> getBanners() {
        return banners;
    }

    public static class Banner {
        @SerializedName("id")
        private String id;

        @SerializedName("image_url")
        private String imageUrl;

        @SerializedName("redirect_url")
        private String redirectUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
