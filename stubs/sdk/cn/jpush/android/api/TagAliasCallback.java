// Stand-in for JPush's TagAliasCallback: told how setting an alias and tags ended (0 = done).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
