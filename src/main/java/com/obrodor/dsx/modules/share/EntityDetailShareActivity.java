/*
 * Shows a prepared image file from the image_path extra and shares that file to one of four
 * platforms. onCreate decodes the file into the preview and labels the four platform rows. It
 * wires those rows and the cancel button to one click listener, and builds a ShareBean that holds
 * only the tag id and type from the intent. A click calls shareTo, which passes the image path to
 * the matching ShareUtils method. It then reports the share through ShareRequest with a numeric
 * platform code.
 */
package com.obrodor.dsx.modules.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.api.presenter.ShareRequest;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.ShareBean;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.util.share.ShareUtils;

public class EntityDetailShareActivity extends BaseActivity {

    private ImageView previewImage;
    private LinearLayout wxLayout;
    private LinearLayout wxCircleLayout;
    private LinearLayout qqLayout;
    private LinearLayout qqZoneLayout;
    /**
     * Path of the image to preview and share. It is read once in onCreate and passed unchanged to
     * every ShareUtils call.
     */
    private String imagePath;
    /**
     * Built from intent extras before any click can happen, so shareTo always has a bean to send.
     */
    private ShareBean shareBean;

    private ShareRequest shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_entity_share);
        // The path comes from the intent. If the extra is absent it is null, and decodeFile below
        // returns null.
        imagePath = this.getIntent().getStringExtra("image_path");
        shareBean = buildShareBean();

        previewImage = (ImageView) findViewById(R.id.image_preview);

        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
        // setImageBitmap(null) then leaves the preview empty.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        previewImage.setImageBitmap(bitmap);


        wxLayout = (LinearLayout) findViewById(R.id.ll_wx);
        wxCircleLayout = (LinearLayout) findViewById(R.id.ll_wx_circle);
        qqLayout = (LinearLayout) findViewById(R.id.ll_qq);
        qqZoneLayout = (LinearLayout) findViewById(R.id.ll_qq_zone);
        setupShareItem(R.drawable.ic_share_weixin, R.string.weixin, wxLayout);
        setupShareItem(R.drawable.ic_share_weixin_circle, R.string.weixin_circle, wxCircleLayout);
        setupShareItem(R.drawable.ic_share_qq, R.string.qq, qqLayout);
        setupShareItem(R.drawable.ic_share_qq_zone, R.string.qq_zone, qqZoneLayout);
        // clickListener is a field initializer, so it already exists here even though it is
        // declared further down.
        wxCircleLayout.setOnClickListener(clickListener);
        wxLayout.setOnClickListener(clickListener);
        qqLayout.setOnClickListener(clickListener);
        qqZoneLayout.setOnClickListener(clickListener);
        findViewById(R.id.tv_share_cancel).setOnClickListener(clickListener);


        // The callback methods do nothing, so ShareRequest's loading and success notifications
        // cause no UI change in this screen.
        shareHelper = new ShareRequest(this, new ShareRequest.ShareCallback() {
            @Override
            public void showLoading() {

            }

            @Override
            public void onShareSuccess() {

            }

            @Override
            public void hideLoading() {

            }
        });
    }

    /**
     * Only the tag's type and id are filled in from the extras. tag_type must be a decimal integer
     * string when present, otherwise Integer.valueOf throws NumberFormatException. When it is
     * absent, type keeps its default.
     */
    private ShareBean buildShareBean() {
        ShareBean shareBean = new ShareBean();
        shareBean.tag = new DsxTag();
        String tagType = this.getIntent().getStringExtra("tag_type");
        if (tagType != null) {
            shareBean.tag.type = Integer.valueOf(tagType);
        }
        shareBean.tag.tag_id = this.getIntent().getStringExtra("tag_id");
        return shareBean;
    }

    @Override
    protected void applyStatusBarStyle() {
        super.applyStatusBarStyle();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Fills one platform row: icon into iv_item_pic, label into tv_item_name.
     */
    private void setupShareItem(int iconRes, int nameRes, LinearLayout layout) {
        ImageView iconIv = layout.findViewById(R.id.iv_item_pic);
        TextView nameTv = layout.findViewById(R.id.tv_item_name);
        iconIv.setImageResource(iconRes);
        nameTv.setText(nameRes);
    }


    /**
     * Clicks are routed by view id through ThrottledClickListener's doClick. Cancel closes the
     * activity without sharing.
     */
    private View.OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        protected void doClick(View v) {
            switch (v.getId()) {
                case R.id.ll_qq:
                    shareTo(ShareUtils.SharePlatform.QQ);
                    break;

                case R.id.ll_qq_zone:
                    shareTo(ShareUtils.SharePlatform.Q_ZONE);
                    break;

                case R.id.ll_wx:
                    shareTo(ShareUtils.SharePlatform.WX);
                    break;

                case R.id.ll_wx_circle:
                    shareTo(ShareUtils.SharePlatform.WX_CIRCLE);
                    break;

                case R.id.tv_share_cancel:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Maps the platform to a code ("1" WX, "2" WX_CIRCLE, "3" QQ, "4" Q_ZONE) and shares the image
     * file. The report through shareHelper is then sent with content type TAGS. Any other platform
     * sends no image and reports with an empty code.
     */
    public void shareTo (ShareUtils.SharePlatform platform) {
        String sharePlatform = "";
        switch (platform) {
            case WX:
                sharePlatform = "1";
                ShareUtils.shareImageToWechat(imagePath);
                break;
            case WX_CIRCLE:
                sharePlatform = "2";
                ShareUtils.shareImageToWechatMoments(imagePath);
                break;

            case QQ:
                sharePlatform = "3";
                ShareUtils.shareImageToQQ(imagePath);
                break;
            case Q_ZONE:
                sharePlatform = "4";
                ShareUtils.shareImageToQZone(imagePath);
                break;
            default:
                break;
        }
        // shareHelper is assigned at the end of onCreate, so a click can only reach this after it
        // exists.
        if (shareHelper != null) {
                shareHelper.share(ShareUtils.ShareContentType.TAGS,sharePlatform,shareBean);
        }
    }

}
