/*
 * Keeps the article editor's cached image URLs in step with the image strip on screen, then passes
 * topic, keyword, URLs and tags on to the view's tag step. Intent extras choose between editing a
 * passed article and starting a new one. In edit mode the article's images are cached at once.
 * Picked local images are shown, uploaded under a random tag, and their returned URL is slotted by
 * the view position of that tag. Removes and moves rewrite the cached indexes so URL order follows
 * the strip, and each cache change re-runs updatePublishState.
 */
package com.obrodor.dsx.modules.publish.article;

import android.app.Activity;
import android.content.Intent;

import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.EditArticleBean;
import com.obrodor.dsx.beans.ImageUrlBean;
import com.obrodor.dsx.api.presenter.TagsPresenter;
import com.obrodor.dsx.api.presenter.UploadImageRequest;
import com.obrodor.dsx.util.picker.PhotoPicker;
import com.obrodor.dsx.util.picker.PickerConfig;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class PublishArticlePresenter {


    /**
     * Read from the intent; only EDIT reuses a passed article, anything else, including a missing
     * extra, takes the new-article path.
     */
    public enum ArticleActionType {
        PUB,//通用
        EDIT//可编辑
    }

    private final String logTag = PublishArticlePresenter.class.getSimpleName();

    private BaseActivity activity;
    private PubArticleContract.View2 publishView;//当前view

    private EditArticleBean editBean;//当前编辑内容，采用引用复用已有数据，不单独新增内存空间
    private EditArticleBean articleDraft;//当前编辑内容，表示最新的数据状态，新缓存的 内容+图片串

    private String topicId;//当前圈子id
    private String topicName;//当前主题名称


    private ArticleActionType actionType;//编辑动作
    /**
     * Intent extra "trace", 0 when absent; forwarded unchanged to both tag steps.
     */
    private int traceId;

    /**
     * Each bean's index is its intended strip position; reindexImages rewrites them to list order
     * after removals and moves.
     */
    private ArrayList<ImageUrlBean> imageUrlBeans = new ArrayList<>();//所有图片在服务器上的url路径包含索引index信息
    private TagsPresenter tagSelector;//标签查找动态处理器
    private UploadImageRequest uploader;//图片上传处理器

    /**
     * Set by setCurrentPos and setImageCounts; getCurrentPos clamps a negative value to 0.
     */
    private int currentPos = 0;
    /**
     * Taken from setImageCounts; while above 0 the next step stays enabled even if no URL is
     * cached yet.
     */
    private int pendingCount = 0;

    /**
     * Last value from onKeywordChanged; both submit methods read this field, so it is stored
     * before they run.
     */
    private String keyword;

    public PublishArticlePresenter(PubArticleContract.View2 view, BaseActivity activity) {
        publishView = view;
        this.activity = activity;
        // A non-empty keyword in the new-article flow goes through here: onTagsLoaded closes the
        // dialog and opens the publish tag step with the loaded tags.
        tagSelector = new TagsPresenter(this.activity, new TagsPresenter.TagsView() {
            @Override
            public void onTagsLoaded(ArrayList<DsxTag> tags) {
                publishView.dismissDialogs();
                submitNew(tags);
            }

            @Override
            public void showLoading() {
                publishView.showLoadingCancelable(true);
            }

            @Override
            public void hideLoading() {
                publishView.dismissDialogs();
            }
        });

        // Only the upload result matters here; requestTag is passed on so addUploadedUrl can find
        // the image's slot in the strip.
        uploader = new UploadImageRequest(this.activity, new UploadImageRequest.UploadImageCallback() {
            @Override
            public void showLoading() {

            }

            @Override
            public void hideLoading() {

            }

            @Override
            public void onImageUploaded(List<String> urls, String requestTag) {
                addUploadedUrl(urls, requestTag);
            }
        });
    }


    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public int getCurrentPos() {
        // A negative position reads as 0, e.g. -1 gives 0.
        return currentPos > 0 ? currentPos : 0;
    }

    /**
     * 载入传递过来intent参数
     */
    public void loadIntentData() {
        // Starts from an empty draft, so for a new article hasContentChanged compares against
        // empty content and an empty image list.
        resetDraft();
        if (activity.getIntent() != null) {
            actionType = (ArticleActionType) activity.getIntent().getSerializableExtra("dsx_go_article_action_type");
            if (actionType == ArticleActionType.EDIT) {
                editBean = (EditArticleBean) activity.getIntent().getSerializableExtra("dsx_edit_article_bean");
                if (editBean != null) {//可编辑状态，整个后续复用此篇文章信息
                    // The draft aliases editBean, so the change check compares against the article
                    // as it was passed in.
                    articleDraft = editBean;//存在同步数据
                    topicId = editBean.topic_id;
                    topicName = editBean.topic_name;
                    publishView.setContentText(editBean.content);
                    // Each URL is cached with its intent order as index and shown through the
                    // one-argument addImage, with no upload.
                    if (editBean.images != null && editBean.images.size() > 0) {//初始时候，索引为position位置
                        for (String url : editBean.images) {
                            addImageUrl(url);
                            publishView.addImage(url);
                        }
                    }
                }
            } else {
                topicId = activity.getIntent().getExtras().getString("topic_id");
                topicName = activity.getIntent().getStringExtra("topic");
            }
            publishView.showTitle(topicName);
            traceId = activity.getIntent().getIntExtra("trace", 0);
            Logger.verbose("mTrace:" + traceId);
        }
    }

    public void openImagePicker(int remainCount) {
        // At most 9 minus remainCount images can be picked, e.g. remainCount 3 allows 6.
        PhotoPicker.launchPicker(activity, new PickerConfig(PickerConfig.MediaType.IMAGE,
                true, true, 9 - remainCount));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result also ends the 30104 branch, so onPublishSuccess is not called.
        if (resultCode != Activity.RESULT_OK) {//用户取消选择
            Logger.warn(logTag, "onActivityResult error resultCode:" + resultCode);
            return;
        }
        // Each picked path gets its own random tag, is shown in the strip at once and uploaded
        // under that tag; its URL is cached only when the upload callback arrives.
        if (requestCode == 30101) {//照片
            List<String> pathList = Matisse.obtainPathResult(data);
            if (pathList != null) {
                Logger.verbose(logTag, "pathList=" + pathList.toString());
                for (String path : pathList) {
                    String requestTag = UUID.randomUUID().toString();
                    publishView.addImage(path, requestTag);
                    uploadImage(path, requestTag);
                }
            }
        } else if (requestCode == 30104) {
            // A null intent gives an empty article id.
            String articleId = data != null ? data.getStringExtra("article_id") : "";
            publishView.onPublishSuccess(articleId);
        }
    }

    /**
     * 删除已经缓存的url
     * @param viewImageCurrentIndex
     */
    public void removeImageAt(int viewImageCurrentIndex) {
        // Removes by list position, so the caller's view index has to match the cache order;
        // out-of-range indexes are ignored.
        if (imageUrlBeans != null && imageUrlBeans.size() > viewImageCurrentIndex && viewImageCurrentIndex >= 0) {
            Logger.verbose("removeUrlsByIndex viewIndex:" + viewImageCurrentIndex);
            Logger.verbose("removeUrlsByIndex imageUrlBeanList index:" + imageUrlBeans.get(viewImageCurrentIndex).index);
            imageUrlBeans.remove(viewImageCurrentIndex);
            reindexImages();//需要重新索引列表
            updatePublishState();
        }
    }

    /**
     * 顺序变化后，调整列表中图片索引顺序
     *
     * @param from 当前位置
     * @param to   前往位置
     */
    public void moveImage(int from, int to) {
        // Remove then insert at to, the same order the strip uses on drop: from 0 to 2 on [A,B,C]
        // gives [B,C,A]. Both bounds are checked against the size before removal, so to may be the
        // last position.
        if (imageUrlBeans != null && from >= 0 && to >= 0 && imageUrlBeans.size() > from && imageUrlBeans.size() > to) {
            ImageUrlBean temp = imageUrlBeans.get(from);
            imageUrlBeans.remove(from);
            imageUrlBeans.add(to, temp);
            reindexImages();//需要重新索引列表
        }
    }

    /**
     * Cancels the upload still in flight under this request tag ("" for images already on the
     * server, which have none).
     */
    public void cancelUpload(String requestTag) {
        activity.cancelRequests(requestTag);
    }

    public void setImageCounts(String tag, int remainCount, int currentCount) {
        pendingCount = remainCount;
        currentPos = currentCount;
        publishView.showRemainCount(currentPos);
        updatePublishState();
    }

    /**
     * Compares counts only, not which images are cached.
     */
    public boolean isImageCountEquals(int currentCount) {
        return imageUrlBeans.size() == currentCount;
    }

    public void onKeywordChanged(String keyword) {//关键字验证
        this.keyword = keyword;
        // Edit mode skips tag lookup and reuses the article's own tags; new articles load tags for
        // a non-empty keyword and otherwise go on with none.
        if (actionType == ArticleActionType.EDIT) {
            submitEdit(editBean != null ? editBean.tags : null);
        } else {
            if (!AndroidUtils.isEmptyOrNull(keyword)) {
                if (tagSelector != null) {
                    tagSelector.loadTags(keyword);
                }
            } else {
                submitNew((ArrayList<DsxTag>) null);
            }
        }
    }

    public boolean hasContentChanged(String content) {//文章内容与图片均未发生变化时返回true
        // True when both the text and the URL list equal the draft; ArrayList.equals is
        // order-sensitive, so reordering images counts as a change.
        return articleDraft.content.equals(content) && articleDraft.images.equals(collectImageUrls());
    }

    /**
     * Non-null content and images so hasContentChanged can compare them.
     */
    private void resetDraft() {
        articleDraft = new EditArticleBean();
        articleDraft.content = "";
        articleDraft.images = new ArrayList<>();
    }

    private void submitEdit(ArrayList<DsxTag> tags) {
        // Without editBean the article id is passed as an empty string.
        publishView.openEditArticleTags(topicId, topicName, keyword, collectImageUrls(), tags,
                editBean != null ? editBean.article_id : "", traceId);
    }

    private void submitNew(ArrayList<DsxTag> tags) {
        publishView.openPublishTags(topicId, topicName, keyword, collectImageUrls(), tags, traceId);
    }

    private ArrayList<String> collectImageUrls() {
        // New list in cache order, empty rather than null when nothing is cached.
        ArrayList<String> urls = new ArrayList<>();
        if (imageUrlBeans != null && imageUrlBeans.size() > 0) {
            for (ImageUrlBean bean : imageUrlBeans) {
                urls.add(bean.url);
            }
        }
        return urls;
    }

    /**
     * 将一个图片地址添加到缓存列表，并刷新view
     *
     * @param url
     */
    private void addUploadedUrl(List<String> url, String requestTag) {
        if (url != null && url.size() > 0) {
            // The bean index is the slot's current view position for this tag; when the tag is not
            // found, the end of the list is used instead.
            int indexOfView = publishView.indexOfImage(requestTag);//查找返回最新的view位置索引
            Logger.verbose("addUrls index of view:" + indexOfView);
            if (indexOfView == -1) {
                indexOfView = imageUrlBeans.size();//默认
                Logger.logWarning("request add urls index -1 wrong state");

            }
            // Only the first returned URL is used for the image.
            String finalUrl = url.get(0);
            ImageUrlBean bean = new ImageUrlBean();
            bean.url = finalUrl;
            bean.index = indexOfView;
            imageUrlBeans.add(bean);//添加到最后
            // Sorting puts late uploads in strip order: if the slot at view position 1 finishes
            // before the one at 0, beans 1 then 0 are added and the sort yields 0, 1. The sort is
            // stable, so equal indexes keep insertion order.
            Collections.sort(imageUrlBeans, new Comparator() {//索引顺序排序
                public int compare(Object o1, Object o2) {
                    ImageUrlBean p1 = (ImageUrlBean) o1;
                    ImageUrlBean p2 = (ImageUrlBean) o2;
                    return p1.index - p2.index;
                }
            });
            updatePublishState();//刷新界面相关状态
        }
    }

    private void addImageUrl(String url) {
        ImageUrlBean bean = new ImageUrlBean();
        bean.url = url;
        // Index is the size before adding, so successive calls give 0, 1, 2 in call order.
        bean.index = imageUrlBeans.size();
        imageUrlBeans.add(bean);
        updatePublishState();//刷新界面相关状态
    }

    private void reindexImages() {//由于删除或者移动后，需要重新索引
        // Restores indexes 0..n-1 in list order so later sorted inserts compare against current
        // positions.
        for (int i = 0; i < imageUrlBeans.size(); i++) {
            imageUrlBeans.get(i).index = i;
        }
    }

    private void uploadImage(String path, String tag) {
        File file = new File(path);
        byte[] fileByte = AndroidUtils.readFileBytes(path);
        // When the file is missing, the read returns null, or it gives no bytes, no upload starts,
        // so no URL is cached for that tag.
        if (file.exists() && uploader != null && fileByte != null && fileByte.length > 0) {
            uploader.uploadImage(file, fileByte, tag);
        }
    }

    private void updatePublishState() {
        // E.g. pendingCount 0 with two URLs cached enables next; pendingCount 0 with none disables
        // it.
        if (pendingCount > 0 || (imageUrlBeans != null && imageUrlBeans.size() > 0)) {
            publishView.setNextEnabled(true);
        } else {//所有请求都处理完成，但是本地缓存无任何的url
            publishView.setNextEnabled(false);
        }
    }


}
