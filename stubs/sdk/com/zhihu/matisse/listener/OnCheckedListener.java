// Stand-in for the Matisse picker's "original image" switch callback (com.zhihu.matisse.listener
// .OnCheckedListener); Matisse is not served here.
package com.zhihu.matisse.listener;

public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
