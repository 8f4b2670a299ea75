/*
 * Holds one news item. The id and like_cnt are set only by the constructor, while title, thumbnail
 * and description can be replaced through setters. The id is an int and like_cnt a String.
 */
package com.raldetor.jsv.ModelClass;

/**
 * One news item.
 */
public class NewsModel {

    private int id;
    private String newsTitle, newsThumb, newsDesc, like_cnt;

    /**
     * Argument order: id, title, thumbnail, description, like count.
     */
    public NewsModel(int id, String newsTitle, String newsThumb, String newsDesc, String like_cnt) {
        this.id = id;
        this.newsTitle = newsTitle;
        this.newsThumb = newsThumb;
        this.newsDesc = newsDesc;
        this.like_cnt = like_cnt;
    }

    public int getId() {
        return id;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getNewsThumb() {
        return newsThumb;
    }

    public void setNewsThumb(String newsThumb) {
        this.newsThumb = newsThumb;
    }

    public String getNewsDesc() {
        return newsDesc;
    }

    public void setNewsDesc(String newsDesc) {
        this.newsDesc = newsDesc;
    }
}
