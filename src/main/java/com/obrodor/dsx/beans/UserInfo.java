package com.obrodor.dsx.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's profile (User/getUserInfo); the logged-in user's copy is kept in the prefs.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String uuid;
    public String name;
    public String avatar;
    public int has_mobile;// >0 已绑定手机
    public ArrayList<DsxTag> tags;
    public int follow_status;
    public int article_praised_total; // 文章被赞总数
}
