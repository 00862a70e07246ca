/*
 * Serializable holder for an article opened for editing: its ids, topic name, text content, images
 * and tags.
 */
package com.obrodor.dsx.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An article handed to the editor.
 */
public class EditArticleBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String article_id;
    public String topic_id;
    public String topic_name;
    public String content;
    public ArrayList<String> images;
    public ArrayList<DsxTag> tags;
}
