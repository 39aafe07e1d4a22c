/*
 * Holds one post as five strings (id, title, description, video URI, image URL) with an empty
 * constructor, a full constructor and a getter and setter for each field; Serializable lets Java
 * object serialization write instances whole.
 */
package com.sk.hindicooking.model;

import java.io.Serializable;

public class Post implements Serializable {

    /**
     * These fields have package access, so code in this package can bypass the accessors.
     */
    String postId;
    String posTitle;
    String postDescription;
    String videoUri;
    String postImgUrl;
    public Post() {}


    public Post(String postId, String posTitle, String postDescription, String videoUri, String postImgUrl) {
        this.postId = postId;
        this.posTitle = posTitle;
        this.postDescription = postDescription;
        this.videoUri = videoUri;
        this.postImgUrl = postImgUrl;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    /**
     * Bean-style tools take the property name posTitle from this getter and setter pair, so
     * renaming it changes that name.
     */
    public String getPosTitle() {
        return posTitle;
    }

    public void setPosTitle(String posTitle) {
        this.posTitle = posTitle;
    }

    public String getPostDescription() {
        return postDescription;
    }

    public void setPostDescription(String postDescription) {
        this.postDescription = postDescription;
    }

    public String getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public String getPostImgUrl() {
        return postImgUrl;
    }

    public void setPostImgUrl(String postImgUrl) {
        this.postImgUrl = postImgUrl;
    }
}
