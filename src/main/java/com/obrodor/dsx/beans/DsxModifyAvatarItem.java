package com.obrodor.dsx.beans;

/**
 * Holds a single String named content.
 */
public class DsxModifyAvatarItem {

    public String content;
}
