package com.obrodor.dsx.beans;

/**
 * The data of a login, verify-code or binding reply.
 */
public class LoginData {
    public String token;
    public String uuid;
    public String avatar;
    public String name;
    public int has_mobile;// 1 已绑定手机
    public int is_binding;// 1 手机号已绑定其他账号
    public String phone;
    public String url;// 图片验证码地址
    public String wechat_avatar;
    public String wechat_name;
}
