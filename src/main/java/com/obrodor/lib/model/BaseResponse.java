package com.obrodor.lib.model;

import java.io.Serializable;

/**
 * The common part of every server reply {code, message, data}: code 0 means success, 4000/4001
 * mean the user is not logged in; message is the text to show for a failure.
 */
public class BaseResponse implements Serializable {

    public int code;

    public String message;
}
