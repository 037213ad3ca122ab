/*
 * Custom permission name strings, each prefixed with the application id, grouped in the nested
 * Permission class.
 */
package com.lansatro.hezuba;

public final class PermissionNames {

  public static final class Permission {
    public static final String INCOMING_CALL = "com.lansatro.hezuba.permission.INCOMING_CALL";
    public static final String JPUSH_MESSAGE = "com.lansatro.hezuba.permission.JPUSH_MESSAGE";
    public static final String RECEIVE_MSG = "com.lansatro.hezuba.permission.RECEIVE_MSG";

  }
}
