/*
 * Two public string fields, the open id and the access token, with no logic.
 */
package com.izuiyou.auth.api.entity;

/**
 * A WeChat sign-in's token.
 */
public class WXToken {
    public String openid;
    public String access_token;
}
