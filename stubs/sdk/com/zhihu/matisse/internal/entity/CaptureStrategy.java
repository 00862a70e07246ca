// Stand-in for the Matisse picker's camera settings (com.zhihu.matisse.internal.entity
// .CaptureStrategy); Matisse is not served here. Where a photo taken instead of picked is saved:
// the shared Pictures folder (public) or the app's own, in the given sub-folder, shared through
// the FileProvider of the given authority.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
