package com.obrodor.dsx.beans;

import java.io.Serializable;

/**
 * A topic handed to the editor.
 */
public class EditTopicBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String topic_id;
    public String title;
    public String content;
}
