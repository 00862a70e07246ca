/*
 * Edits an article's text and a draggable row of images, acting as the view half of a presenter
 * pair. User actions go to PublishArticlePresenter, which updates the screen through the View2
 * methods here: title, text, images, remaining count and next-button state. The presenter must
 * exist before initViews runs, and loadIntentData runs only after the views are bound. The next
 * step goes ahead only when the presenter's image count matches the images shown. A successful
 * publish returns the article id to the caller.
 */
package com.obrodor.dsx.modules.publish.article;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.modules.publish.article.widget.HorizontalDragImagesView;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.DialogUtils;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;
import com.obrodor.lib.util.ToastUtils;
import com.obrodor.lib.widget.edittext.CountMaxEditText;

import java.util.ArrayList;

public class PubArticleActivity extends BaseActivity implements PubArticleContract.View2,View.OnClickListener{
    private PublishArticlePresenter presenter;
    private HorizontalDragImagesView imagesView;
    private CountMaxEditText contentEdit;
    private TextView cancelView;
    private TextView nextView;
    private TextView centerView;
    private TextView bottomView;
    private TextView popupTitleView;
    private View popupView;
    private final String logTag = PubArticleActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_article);
        // The presenter is created first because initViews calls
        // presenter.setCurrentPos directly.
        presenter = new PublishArticlePresenter(this,this);
        initViews();
        // Runs after initViews so any View2 callbacks it triggers find bound views, which each
        // callback still null-checks.
        presenter.loadIntentData();
        // Gaining focus fires the listener set in initViews, which shows the remaining count. An
        // editor that already has focus skips this.
        if(!contentEdit.isFocused()){
            contentEdit.requestFocus();
        }
    }

    private void initViews(){
        bottomView = (TextView) findViewById(R.id.tv_bottom);
        imagesView  = (HorizontalDragImagesView) findViewById(R.id.hsv_images);
        imagesView.setOnAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes how many images are already in the row.
                presenter.openImagePicker(imagesView.getImagesCount());
            }
        });
        imagesView.setOnDelListener(new HorizontalDragImagesView.OnDelListener() {
            @Override
            public void onDelete(int position, String path) {
                // Removes the presenter's entry at that position and cancels any upload for the
                // deleted path.
                presenter.removeImageAt(position);
                presenter.cancelUpload(path);
            }
        });
        imagesView.setOnDragPosChangedListener(new HorizontalDragImagesView.OnDragPosChangedListener() {
            @Override
            public void onDragPosChanged(int fromPos, int toPos) {
                // Keeps the presenter's image order in step with the drag.
                presenter.moveImage(fromPos,toPos);
            }
        });
        centerView = (TextView) findViewById(R.id.tv_center);
        cancelView = (TextView) findViewById(R.id.tv_pre);
        cancelView.setText(R.string.cancel);
        cancelView.setOnClickListener(this);
        nextView =  (TextView) findViewById(R.id.tv_next);
        nextView.setText(R.string.next_step);
        nextView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        contentEdit = (CountMaxEditText) findViewById(R.id.et_article);
        // Seeds the presenter's counter with the editor's maximum length. This is the number
        // showRemainCount shows before any typing.
        presenter.setCurrentPos(contentEdit.getMaxLength());
        contentEdit.setOnCountMaxListener(new CountMaxEditText.CountMaxListener() {
            @Override
            public void onTextTruncated(String oversize) {
                ToastUtils.makeToast(R.string.pub_article_content_too_long);
            }

            @Override
            public void onCountChanged(String currentText, int currentStart, int endIndex) {
                // Forwards the current text and the changed range to the presenter on every count
                // change.
                presenter.setImageCounts(currentText,currentStart,endIndex);
            }
        });
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    showRemainCount(presenter.getCurrentPos());
                }
            }
        });
        // Inflated once with no parent and reused for every popup. showTitle keeps its title in
        // step with the action bar title.
        popupView = LayoutInflater.from(this).inflate(R.layout.layout_title_popup,null);
        popupTitleView  = (TextView) popupView.findViewById(R.id.tv_pop_title);
        centerView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also handed to the presenter.
        presenter.onActivityResult(requestCode,resultCode,data);
    }


    @Override
    public void showTitle(String title) {
        if(centerView != null){
            centerView.setText(title);
        }
        if(null != popupTitleView){
            popupTitleView.setText(title);
        }
    }

    @Override
    public void addImage(String imagePath, String pathSync) {
        if(null != imagesView){
            imagesView.addImage(imagePath, false,pathSync);
        }
    }

    @Override
    public void setNextEnabled(boolean enable) {
        if(null != nextView){
            nextView.setEnabled(enable);
        }
    }

    @Override
    public void showRemainCount(int position) {
        if(null != bottomView){
            bottomView.setText(getString(R.string.edit_text_remain_num,position));
        }
    }

    @Override
    public void openPublishTags(String answerId, String articleId, String userId, ArrayList<String> imglist, ArrayList<DsxTag> tags,int viewHeight) {
        AppNavigator.openPublishTags(this,answerId, articleId, userId, imglist, tags,viewHeight);
    }

    @Override
    public void openEditArticleTags(String answerId, String articleId, String userId, ArrayList<String> imglist, ArrayList<DsxTag> tags, String topic,int viewHeight) {
        AppNavigator.openEditArticleTags(this,answerId,articleId,userId, imglist, tags,topic,viewHeight);
    }

    @Override
    public void setContentText(String text) {
        if(null != contentEdit){
            contentEdit.setText(text);
        }
    }

    /**
     * Unlike the two-argument overload, this passes true and an empty sync path.
     */
    @Override
    public void addImage(String imagePath) {
        if(null != imagesView){
            imagesView.addImage(imagePath, true,"");
        }
    }

    @Override
    public int indexOfImage(String someParam) {
        // Stays -1 when the image row is not bound.
        int index = -1;
        if (null != imagesView) {
            index = imagesView.indexOfTag(someParam);
        }
        return index;
    }

    @Override
    public void onPublishSuccess(String articleId) {
        // Hands the new article id back to the starting screen under "article_id" with RESULT_OK.
        Intent data = new Intent();
        data.putExtra("article_id", articleId);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.tv_pre:
                handleBack();
                break;
            case R.id.tv_next:
                if(contentEdit != null && imagesView != null){
                    // Moves on only when the presenter's count equals the images shown. Otherwise
                    // a toast asks for the images to be uploaded.
                    if(presenter.isImageCountEquals(imagesView.getImagesCount())){
                        presenter.onKeywordChanged(contentEdit.getText().toString());
                    }else{
                        ToastUtils.makeToast(R.string.tip_upload_image);
                    }
                }
                break;
            case R.id.tv_center:
                showTitlePopup();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // System back takes the same path as the cancel button.
        handleBack();
    }

    private void handleBack(){
        if(null != contentEdit){
            // Finishes at once when hasContentChanged returns true. Otherwise it shows a confirm
            // dialog, and only the dialog's click listener finishes.
            if(presenter.hasContentChanged(contentEdit.getText().toString())){
                finish();
            }else{
                DialogUtils.showExitConfirmDialog(this,getString(R.string.pub_exit_tip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        }else{
            finish();
        }
    }

    private void showTitlePopup() {
        // The popup appears only when the title text is cut off.
        if (!AndroidUtils.isEllipsized(centerView)) {
            return;
        }
        // Posting defers the measuring until after layout, so getWidth returns real sizes.
        centerView.post(new Runnable() {
            @Override
            public void run() {
                int cancelWidth = cancelView.getWidth();
                int screenWidth = ScreenUtil.getScreenWidth(PubArticleActivity.this);
                int popupWidth = AndroidUtils.dpToPx(PubArticleActivity.this, 280.0F);
                // For example, a 1080 px screen and a 280 dp popup at density 3 (840 px) give
                // hideWidth 120. A 200 px cancel button then gives hide 80, so the popup drops 80
                // px left of the title's left edge. If the title starts right after the cancel
                // button, the popup's left edge lands at 120, which centers it.
                int hideWidth = (screenWidth - popupWidth) / 2;
                int hide = cancelWidth - hideWidth;
                // Width is 280 dp, and height -2 is the WRAP_CONTENT value.
                new com.example.zhouwei.library.CustomPopWindow.PopupWindowBuilder(PubArticleActivity.this)
                        .setView(popupView)
                        .setFocusable(true)
                        .size(AndroidUtils.dpToPx(PubArticleActivity.this, 280.0F), -2)
                        .setOutsideTouchable(true)
                        .create()
                        .showAsDropDown(centerView, -hide, 0);
            }
        });
    }

}
