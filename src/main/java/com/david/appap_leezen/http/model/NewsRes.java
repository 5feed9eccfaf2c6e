/*
 * Gson model of a news response. news is a list of NewsCategory, each holding a category name and
 * an info list of News items with id, subject, body, image URL and start date.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsRes {

    @SerializedName("news")
    private List<NewsCategory> news;

    public List<NewsCategory> getNews() {
        return news;
    }

    public static class NewsCategory {
        @SerializedName("category_name")
        private String categoryName;

        @SerializedName("info")
        private List<News> info;
    }

    /**
     * News is a sibling nested class rather than one inside NewsCategory, and Gson fills the info
     * list with it by its declared type.
     */
    public static class News {
        @SerializedName("id")
        private String id;

        @SerializedName("subject")
        private String subject;

        @SerializedName("body")
        private String body;

        @SerializedName("image_url")
        private String imageUrl;

        @SerializedName("start_date")
        private String startDate;
    }
}
