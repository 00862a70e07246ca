// Stand-in for the Jiguang share SDK's sign-in result (cn.jiguang.share.android.model
// .BaseResponseInfo), which is not served here. It carries what the platform handed back, here the
// WeChat authorisation code.
package cn.jiguang.share.android.model;

public class BaseResponseInfo {

    private final String originData;

    public BaseResponseInfo(String originData) {
        this.originData = originData;
    }

    @Override
    public String toString() {
        return originData;
    }
}
