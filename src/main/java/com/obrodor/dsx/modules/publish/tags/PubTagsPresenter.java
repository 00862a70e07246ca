/*
 * Holds the tag-selection state for the tag screen and drives three requests: loading or searching
 * tags, saving a custom tag, and submitting the article. Tags come from three sources: markingTags
 * from the intent, suggestedTags from the unfiltered list, and preTags from picked search results
 * and saved custom tags. addTag uses the mode to choose the source list and copies the DsxTag with
 * the matching name into selectedTags. The view reports each removal by position, and publish
 * sends selectedTags along with the article data from the intent. Call loadIntentData before
 * loadTags.
 */
package com.obrodor.dsx.modules.publish.tags;

import android.os.Bundle;

import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.api.presenter.PubArticleRequest;
import com.obrodor.dsx.api.presenter.SaveCustomTagRequest;
import com.obrodor.dsx.api.presenter.TagsListRequest;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.PubArticleData;
import com.obrodor.dsx.modules.publish.article.PublishArticlePresenter;
import com.obrodor.dsx.modules.publish.tags.widget.TagFlexboxEditView;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;

import java.util.ArrayList;

public class PubTagsPresenter {

    private PubTagsContract.View2 view;
    private BaseActivity activity;
    private PubArticleRequest publisher;
    private TagsListRequest tagRequester;
    private SaveCustomTagRequest tagEditRequester;

    private String topic;
    /**
     * Read from the "trace" extra, with 0 as the default. The analytics event after a publish is
     * logged only when this is 1.
     */
    private int trace;

    /**
     * Decides what happens after a successful submit: EDIT returns an id, PUB opens the article,
     * and any other value does nothing.
     */
    private PublishArticlePresenter.ArticleActionType actionType;//页面来源：写文章或编辑
    private String topicId;
    /**
     * Holds an empty string unless actionType is EDIT.
     */
    private String articleId;
    private String articleContent;
    private ArrayList<DsxTag> markingTags;//来源：Intent 传入
    private ArrayList<DsxTag> suggestedTags;//来源：标签列表
    private ArrayList<DsxTag> preTags;//来源：输入
    /**
     * Created lazily in addTag, so it stays null until the first add.
     */
    private ArrayList<DsxTag> selectedTags;//上述三类标签添加进来
    private ArrayList<String> imageUrls;

    public PubTagsPresenter(PubTagsContract.View2 tagsView, BaseActivity activity) {
        this.view = tagsView;
        this.activity = activity;

        tagRequester = new TagsListRequest(this.activity, new TagsListRequest.TagsListCallback() {
            @Override
            public void onTagsLoaded(ArrayList<DsxTag> tags, String key) {
                // An empty key means the unfiltered list requested by loadTags. Any other key
                // means search results for that key.
                if (AndroidUtils.isEmptyOrNull(key)) {//标签列表
                    if (tags != null && tags.size() > 0) {
                        for (DsxTag t : tags) {
                            // Every tag goes into the grid, and any tag whose name matches a
                            // marking tag is highlighted.
                            view.deselectTag(t);
                            if (markingTags != null && markingTags.size() > 0) {
                                for (DsxTag preT : markingTags) {
                                    if (preT.tag_name.equals(t.tag_name)) {
                                        view.selectTagByName(t.tag_name);
                                    }
                                }
                            }
                        }
                        // Stored only when the list is non-empty. A null or empty response leaves
                        // the previous suggestedTags in place.
                        suggestedTags = tags;
                    }
                } else {//关联词列表
                    if (tags != null && tags.size() > 0) {
                        boolean isHasInput = false;
                        for (DsxTag t : tags) {
                            // Checks for an exact match. For key "cat", results "cat" and "catnip"
                            // show only the results. Results with just "catnip" also show an add
                            // row for "cat". No results show only the add row.
                            if (t.tag_name.equals(key)) {
                                isHasInput = true;
                                break;
                            }
                        }
                        if (isHasInput) {
                            view.showAssociateTags(tags, key);
                        } else {
                            view.showAddTagWithAssociates(tags, key);
                        }
                    } else {
                        view.showAddTag(key);
                    }
                }
            }

            @Override
            public void showLoading() {

            }

            @Override
            public void hideLoading() {

            }
        });

        publisher = new PubArticleRequest(this.activity, new PubArticleRequest.PubArticleCallback() {
            @Override
            public void onArticleLoaded(PubArticleData articleData) {
                if (actionType == PublishArticlePresenter.ArticleActionType.EDIT) {
                    view.onArticleEdited(articleData.article_id);
                } else if (actionType == PublishArticlePresenter.ArticleActionType.PUB) {
                    view.onPublished(articleData,topic);
                    // Logs event "6-1" with topic_id only when trace is 1.
                    if (trace == 1) {
                        Bundle eventBundle = new Bundle();
                        eventBundle.putString("topic_id", topicId);
                        AnalyticsManager.logEvent("6-1", eventBundle);
                    }
                }
            }

            @Override
            public void showLoading() {

            }

            @Override
            public void hideLoading() {

            }
        });

        tagEditRequester = new SaveCustomTagRequest(this.activity, new SaveCustomTagRequest.SaveCustomTagCallback() {
            @Override
            public void onCustomTagSaved(DsxTag customTag) {
                if(customTag != null){
                    // The tag goes into preTags first. When the resulting EDIT add reaches addTag,
                    // addEditedTag can then find it by name.
                    addPreTag(customTag);
                    view.addEditTag(customTag.tag_name,TagFlexboxEditView.TagMode.EDIT);
                }
            }

            @Override
            public void showLoading() {

            }

            @Override
            public void hideLoading() {

            }
        });
    }

    //获取传递的参数
    public void loadIntentData() {
        if (activity.getIntent() != null) {
            topicId = activity.getIntent().getStringExtra("topic_id");
            topic = activity.getIntent().getStringExtra("topic");
            articleContent = activity.getIntent().getStringExtra("dsx_article_content");
            // These are unchecked casts. An extra that is absent leaves the field null.
            imageUrls = (ArrayList<String>) activity.getIntent().getSerializableExtra("dsx_article_image_urls");
            markingTags = (ArrayList<DsxTag>) activity.getIntent().getSerializableExtra("dsx_article_marking_tags");
            actionType = (PublishArticlePresenter.ArticleActionType) activity.getIntent().getSerializableExtra("dsx_go_article_action_type");
            articleId = actionType == PublishArticlePresenter.ArticleActionType.EDIT ? activity.getIntent().getStringExtra("article_id") : "";
            if (markingTags != null && markingTags.size() > 0) {
                for (DsxTag t : markingTags) {
                    // Each marking tag is sent to the edit widget in MARKING mode.
                    view.showMarkingTag(t);
                }
            }
            trace = activity.getIntent().getIntExtra("trace", 0);
        }
    }

    public void loadTags(){
        if (tagRequester != null) {
            // An empty key asks for the unfiltered suggestion list.
            tagRequester.loadTagsList("");
        }
    }

    public void publish(){
        if (publisher != null) {
            // For new articles articleId is an empty string.
            publisher.publishArticle(topicId, articleContent, imageUrls, selectedTags,articleId);
        }
    }

    public void addTag(String tag, TagFlexboxEditView.TagMode addSource) {
        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }
        // Switching on addSource throws NullPointerException if it is null. EDIT and SEARCH both
        // look in preTags.
        switch (addSource) {
            case SELECT:
                addSelectedTag(tag);
                break;
            case MARKING:
                addMarkingTag(tag);
                break;
            case EDIT:
            case SEARCH:
                addEditedTag(tag);
                break;
        }
    }

    public void removeTag(int index, String tagName){
        if (selectedTags != null) {
            // An index outside selectedTags is ignored.
            if (selectedTags.size() > index && index >= 0) {
                selectedTags.remove(index);
            }
        }
        Logger.log("tags on after removeTags:" + selectedTags.toString());
    }

    public void searchTag(String key){
        // Empty or null input returns to the grid without sending a request.
        if (AndroidUtils.isEmptyOrNull(key)) {
            view.showSuggestions();
        } else {
            if (tagRequester != null) {
                tagRequester.loadTagsList(key);
            }
        }
    }

    public void selectAssociateTag(DsxTag tag){
        // The tag is stored first so that the SEARCH add can find it in preTags.
        addPreTag(tag);
        view.addEditTag(tag.tag_name,TagFlexboxEditView.TagMode.SEARCH);
    }

    public void queryMarkingTag(String tagName){
        if(tagEditRequester != null){
            // tagName is the text of the add row. On success, onCustomTagSaved adds the tag to the
            // screen.
            tagEditRequester.saveCustomTag(tagName);
        }
    }

    /**
     * 从标记标签中添加至已选标签
     */
    private void addMarkingTag(String tagName) {
        addTagToList(tagName, markingTags);
    }

    /**
     * 从推荐标签中添加至已选标签
     */
    private void addSelectedTag(String tagName) {
        addTagToList(tagName, suggestedTags);
    }

    /**
     * 从输入标签中添加至已选标签
     */
    private void addEditedTag(String tagName) {
        addTagToList(tagName, preTags);
    }

    private void addTagToList(String tagName, ArrayList<DsxTag> tags) {
        // An empty name is ignored. Only the first entry with a matching name is copied. A name
        // missing from the list, or a null or empty list, adds nothing. Adding the same name twice
        // adds it twice.
        if (AndroidUtils.isEmptyOrNull(tagName)) return;
        if (tags != null && tags.size() > 0) {
            for (DsxTag t : tags) {
                if (tagName.equals(t.tag_name)) {
                    selectedTags.add(t);
                    Logger.log("addTags finish");
                    break;
                }
            }
        }
    }

    // 包含自定义标签
    private void addPreTag(DsxTag tag) {
        if (preTags == null) {
            preTags = new ArrayList<>();
        }
        if (tag != null && tag.tag_name != null) {
            // Entries are deduplicated by name: the first DsxTag stored under a name is kept, and
            // later ones are dropped. A null tag or a tag with a null name is logged and skipped.
            for (DsxTag preTag : preTags) {
                if (preTag.tag_name.equals(tag.tag_name)) {
                    Logger.log("addToPreTags preTags contains:" + tag.tag_name);
                    return;
                }
            }
            preTags.add(tag);
            Logger.log("addToPreTags finish");
        } else {
            Logger.log("addToPreTags tag null");
        }
    }
}
