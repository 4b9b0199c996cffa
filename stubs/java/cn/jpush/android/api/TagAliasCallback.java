package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the push service SDK's alias/tag result callback (cn.jpush.android.api), written
 * from its caller PushManager: code 0 means the alias was set, any other code is a failure.
 */
public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
