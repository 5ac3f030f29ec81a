/*
 * Fields only: member id, version string and device id, set directly by callers.
 */
package com.izuiyou.auth.api.entity;

/**
 * What a third-party sign-in reports to the server about the app and the member.
 */
public class AuthParameter {
    public long mid;
    public String version;
    public String did;
}
