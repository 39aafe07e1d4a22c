package com.sk.hindicooking.model;

import java.io.Serializable;

/**
 * One recipe category, stored at posts/Home/<catId>. Serializable so it can travel in Intent and
 * Bundle extras; the database reads and writes it by its property names.
 */
public class Category implements Serializable {

    String catId;
    String catTitle;
    String catImgUrl;

    /**
     * The database needs a public no-argument constructor to build a Category when reading it
     * with getValue(Category.class).
     */
    public Category() {}

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCatTitle() {
        return catTitle;
    }

    public void setCatTitle(String catTitle) {
        this.catTitle = catTitle;
    }

    public String getCatImgUrl() {
        return catImgUrl;
    }

    public void setCatImgUrl(String catImgUrl) {
        this.catImgUrl = catImgUrl;
    }
}
