package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for JPush's (cn.jpush.android.api) alias/tag result callback: code 0 is success.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
