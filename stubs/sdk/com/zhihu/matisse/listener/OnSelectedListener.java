// Stand-in for the Matisse picker's selection callback (com.zhihu.matisse.listener
// .OnSelectedListener); Matisse is not served here.
package com.zhihu.matisse.listener;

import android.net.Uri;

import java.util.List;

public interface OnSelectedListener {
    void onSelected(List<Uri> uriList, List<String> pathList);
}
