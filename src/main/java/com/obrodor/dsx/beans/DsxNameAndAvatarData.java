/*
 * Display name and avatar strings returned together as one response payload.
 */
package com.obrodor.dsx.beans;

public class DsxNameAndAvatarData {
    public String name;
    public String avatar;
}
