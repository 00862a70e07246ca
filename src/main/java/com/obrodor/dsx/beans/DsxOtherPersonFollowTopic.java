package com.obrodor.dsx.beans;

/**
 * 他关注的话题
 */
public class DsxOtherPersonFollowTopic {
}
