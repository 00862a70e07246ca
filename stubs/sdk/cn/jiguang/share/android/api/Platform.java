// Stand-in for the Jiguang share SDK's platform type (cn.jiguang.share.android.api.Platform),
// which is not served here: a named share/sign-in target, handed to the listeners.
package cn.jiguang.share.android.api;

public abstract class Platform {

    public abstract String getName();

    @Override
    public String toString() {
        return getName();
    }
}
