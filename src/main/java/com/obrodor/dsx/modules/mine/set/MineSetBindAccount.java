/*
 * Shows which phone number and WeChat identity the signed-in account is bound to. initViews binds
 * the views and builds the bind-account request with bindCallback as its success listener. It then
 * opens a loading dialog and queues the request. On success, showBindInfo closes the dialog and
 * fills the views from the returned data. The third-party block is hidden only when both the
 * WeChat avatar and the WeChat name are empty.
 */
package com.obrodor.dsx.modules.mine.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.LoginBean;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.lib.model.JsonRequest;

/**
 * 绑定账号界面
 */
public class MineSetBindAccount extends BaseActivity {

    private ImageView wechatAvatarImage;
    private TextView phoneText;
    private TextView wechatNameText;

    private LinearLayout thirdInfoLayout;
    private LinearLayout bindViewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_set_bind_account);
        initViews();
    }

    private void initViews() {
        phoneText = (TextView) findViewById(R.id.tv_bind_phone);
        thirdInfoLayout = (LinearLayout) findViewById(R.id.ll_third_info);
        bindViewLayout = (LinearLayout) findViewById(R.id.ll_bind_view);
        wechatNameText = (TextView) findViewById(R.id.tv_wechat_name);
        wechatAvatarImage = (ImageView) findViewById(R.id.img_wechat_avatar);

        // Failures go to DefaultErrorListener; successes go to bindCallback, declared below.
        JsonRequest<LoginBean> request = DsxApi.bindAccount(bindCallback, new DefaultErrorListener(MineSetBindAccount.this));
        // The dialog is shown before the request is queued, so it is already open when a response
        // can arrive.
        showLoading2();
        addRequest(request);
    }

    /**
     * Field initializers run at construction, before onCreate, so this is already set when
     * initViews passes it to the request.
     */
    private BaseResponseListener<LoginBean> bindCallback = new BaseResponseListener<LoginBean>(this) {
        @Override
        public void onSuccess(LoginBean response) {
            showBindInfo(response);
        }

        public void showBindInfo(LoginBean loginBean) {
            // Closes the loading dialog opened in initViews.
            dismissDialogs();
            phoneText.setText(loginBean.data.phone);

            // Both values must be empty to hide the block; if either the avatar or the name is
            // present, the block is shown.
            if (TextUtils.isEmpty(loginBean.data.wechat_avatar) && TextUtils.isEmpty(loginBean.data.wechat_name)) {
                thirdInfoLayout.setVisibility(View.GONE);
                // Without the WeChat block, the bind area's background is set to the color_write
                // resource.
                bindViewLayout.setBackgroundColor(getResources().getColor(R.color.color_write));
            } else {
                thirdInfoLayout.setVisibility(View.VISIBLE);
                wechatNameText.setText(loginBean.data.wechat_name);
                // The default avatar icon is passed as the placeholder for the remote avatar load.
                ImageLoader.loadImageWithPlaceholder(loginBean.data.wechat_avatar, R.mipmap.default_avatar_icon, wechatAvatarImage);
            }
        }
    };
}
