package com.obrodor.dsx.beans;

/**
 * An uploaded image's url and its position among the article's images.
 */
public class ImageUrlBean {
    public int index;
    public String url;
}
