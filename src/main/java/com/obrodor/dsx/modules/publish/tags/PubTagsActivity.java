/*
 * Screen where the user picks the tags for an article and then submits it. It connects two tag
 * widgets, a search-result list and an "add custom tag" row to a PubTagsPresenter, and it updates
 * those widgets whenever the presenter calls back through View2. User taps and edits go to the
 * presenter, which keeps the list of selected tags. onCreate builds the views before the presenter
 * reads the intent, because loadIntentData calls straight back into showMarkingTag. After a
 * successful submit the screen either opens the new article or returns the edited article's id to
 * its caller.
 */
package com.obrodor.dsx.modules.publish.tags;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.PubArticleData;
import com.obrodor.dsx.modules.publish.article.PubArticleActivity;
import com.obrodor.dsx.modules.publish.tags.widget.TagAssociateAdapter;
import com.obrodor.dsx.modules.publish.tags.widget.TagFlexboxEditView;
import com.obrodor.dsx.modules.publish.tags.widget.TagFlexboxSelectView;
import com.obrodor.dsx.util.ActivityStack;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.util.ThrottledItemClickListener;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;

import java.util.ArrayList;

public class PubTagsActivity extends BaseActivity implements PubTagsContract.View2 {

    private PubTagsPresenter presenter;
    private TextView preText;
    private TextView nextText;
    private RelativeLayout backLayout;
    /**
     * Shows the tags picked so far and has the text input. The presenter removes tags by position,
     * so the order of tags here must match the order of the presenter's selectedTags.
     */
    private TagFlexboxEditView editView;
    /**
     * Grid of suggested tags from the unfiltered tag list. A highlighted entry is one that is also
     * in editView.
     */
    private TagFlexboxSelectView selectView;
    private ListView associateList;
    /**
     * Row that offers to save the current search text as a new custom tag.
     */
    private RelativeLayout addTagLayout;
    private TextView addTagNameText;
    private TagAssociateAdapter associateAdapter;
    /**
     * Throttled handler shared by the back button, the submit button, the add row and the tag box.
     */
    private View.OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        protected void doClick(View view) {
            switch (view.getId()) {
                case R.id.rl_back:// 返回
                    finish();
                    break;
                case R.id.tv_next:// 确定编辑
                    presenter.publish();
                    break;
                case R.id.rl_add_tag:// 添加自定义标签
                    // The row's text is the search keyword set by showAddTag or
                    // showAddTagWithAssociates. When the save succeeds, the presenter calls
                    // addEditTag.
                    presenter.queryMarkingTag(addTagNameText.getText().toString());
                    break;
                case R.id.fbl_edit:
                    // Tapping the tag box focuses its input and opens the keyboard. The input may
                    // be absent, so it is checked for null first.
                    if (editView.getEditText() != null) {
                        editView.getEditText().requestFocus();
                        AndroidUtils.showKeyboard(editView.getEditText());
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_tags);
        presenter = new PubTagsPresenter(this, this);
        initViews();
        // The intent is read first so that markingTags is already set when the tag-list callback
        // compares suggestions against it.
        presenter.loadIntentData();
        presenter.loadTags();
    }

    private void initViews() {
        preText = findViewById(R.id.tv_pre);
        preText.setVisibility(View.GONE);

        backLayout = findViewById(R.id.rl_back);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(clickListener);

        nextText = findViewById(R.id.tv_next);
        nextText.setEnabled(true);
        nextText.setText(R.string.commit);
        nextText.setOnClickListener(clickListener);

        editView = findViewById(R.id.fbl_edit);
        editView.setOnTextChildChangedListener(new TagFlexboxEditView.OnTagChangedListener() {
            @Override
            public void onTagDeleted(int index, String tagName, TagFlexboxEditView.TagMode addSource) {
                Logger.log("tags on click Remove suc index:[" + index + "]tagName:[" + tagName + "]addSource:" + addSource);
                // Only tags added in a mode other than EDIT are un-highlighted in the suggestion
                // grid when they are deleted.
                if(addSource != TagFlexboxEditView.TagMode.EDIT){
                    selectView.setSelectedByTagName(tagName,false);
                }
                // The index is the tag's position in editView. The presenter uses it to remove the
                // entry at the same position in selectedTags.
                presenter.removeTag(index, tagName);
            }

            @Override
            public void onTagRemoved(int index, String tagName) {
                presenter.removeTag(index, tagName);
            }

            @Override
            public void onTagMatchRemoved(int index, String tagName) {
                presenter.removeTag(index, tagName);
            }

            @Override
            public void onTagAdded(String tagName, TagFlexboxEditView.TagMode addSource) {
                Logger.log("tags onAdd suc:[" + addSource + "]tagName:" + tagName);
                // Only SELECT and SEARCH adds are highlighted here. MARKING tags are highlighted
                // by the presenter through selectTagByName once the suggestion list arrives.
                if (addSource == TagFlexboxEditView.TagMode.SELECT || addSource == TagFlexboxEditView.TagMode.SEARCH) {
                    selectView.setSelectedByTagName(tagName, true);
                }
                // The presenter looks up the name in the source list that matches addSource and
                // copies that DsxTag into selectedTags.
                presenter.addTag(tagName,addSource);
            }
        });
        editView.setOnEditListener(new TagFlexboxEditView.OnEditListener() {
            @Override
            public void onEditSubmitted(String name) {
                // An empty submission returns the screen to the suggestion grid. Any other text
                // starts a tag search.
                presenter.searchTag(name);
            }
        });
        editView.setOnClickListener(clickListener);
        selectView = findViewById(R.id.fbl_select);
        selectView.setOnTextChildSelectedListener(new TagFlexboxSelectView.OnTagSelectedListener() {
            @Override
            public void onTagSelected(boolean isSelected, int index, String object) {
                // isSelected is the state before the tap. Tapping a highlighted tag takes it out
                // of editView and clears the highlight. Tapping an unhighlighted tag adds it to
                // editView in SELECT mode, and onTagAdded then highlights it.
                if (isSelected) {
                    editView.removeTag(object);
                    selectView.setSelectedByTagName(object, false);
                } else {
                    editView.addTag(object, TagFlexboxEditView.TagMode.SELECT);
                }
            }
        });
        addTagLayout = findViewById(R.id.rl_add_tag);
        addTagNameText = findViewById(R.id.tv_add_tag_name);
        addTagLayout.setOnClickListener(clickListener);

        associateList = findViewById(R.id.lv_associate);
        associateList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false hides the keyboard without consuming the touch, so the list
                // still scrolls and item clicks still fire.
                AndroidUtils.hideKeyboard(view);
                return false;
            }
        });
        associateAdapter = new TagAssociateAdapter(this);
        associateList.setAdapter(associateAdapter);
        associateList.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The presenter stores the tapped result in preTags and then calls addEditTag with
                // SEARCH mode.
                presenter.selectAssociateTag((DsxTag)associateAdapter.getItem(position));
            }
        });
    }

    @Override
    public void showMarkingTag(DsxTag tag) {
        if (editView != null) {
            // Marking tags from the intent go into editView in MARKING mode.
            editView.addTag(tag.tag_name, TagFlexboxEditView.TagMode.MARKING);
        }
    }

    @Override
    public void deselectTag(DsxTag tag) {
        if (selectView != null) {
            // The presenter calls this for every tag of the unfiltered list, which places the tag
            // in the suggestion grid as an unselected entry.
            selectView.addTag(tag.tag_name);
        }
    }

    @Override
    public void onPublished(PubArticleData articleData, String topic) {
        // If articleData is null the screen stays open. Otherwise it opens the article, closes
        // every PubArticleActivity still on the stack, and then closes itself.
        if (articleData != null) {
            AppNavigator.openArticleDetail(this, articleData.article_id, topic);
            ActivityStack.getInstance().finishActivitiesOf(PubArticleActivity.class);
            finish();
        }
    }

    @Override
    public void onArticleEdited(String articleId) {
        Intent data = new Intent();
        // The edited article's id goes back to the caller under "article_id" with RESULT_OK.
        data.putExtra("article_id", articleId);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void showAssociateTags(ArrayList<DsxTag> tags, String key) {
        selectView.setVisibility(View.GONE);
        addTagLayout.setVisibility(View.GONE);
        associateList.setVisibility(View.VISIBLE);

        associateAdapter.setKeyword(key);
        associateAdapter.setItems(tags);
    }

    @Override
    public void showAddTag(String tagName) {
        // Used when the search found nothing. Only the add row, holding the keyword, stays
        // visible.
        selectView.setVisibility(View.GONE);
        associateAdapter.clear();
        associateList.setVisibility(View.GONE);
        addTagLayout.setVisibility(View.VISIBLE);
        addTagNameText.setText(tagName);
    }

    @Override
    public void showAddTagWithAssociates(ArrayList<DsxTag> tags, String keyword) {
        // Used when there are results but none matches the keyword exactly. Both the add row and
        // the result list are shown.
        selectView.setVisibility(View.GONE);
        addTagLayout.setVisibility(View.VISIBLE);
        addTagNameText.setText(keyword);
        associateList.setVisibility(View.VISIBLE);

        associateAdapter.setKeyword(keyword);
        associateAdapter.setItems(tags);
    }

    @Override
    public void showSuggestions() {
        // Returns to the suggestion grid and empties the result list.
        associateAdapter.clear();
        associateList.setVisibility(View.GONE);
        addTagLayout.setVisibility(View.GONE);
        selectView.setVisibility(View.VISIBLE);
    }

    @Override
    public void addEditTag(String tagName, TagFlexboxEditView.TagMode addSource) {
        // After a search pick or a saved custom tag, the grid comes back, the tag is added, and
        // the typed text is cleared.
        showSuggestions();
        editView.addTag(tagName,addSource);
        editView.clearInput();
    }

    @Override
    public void selectTagByName(String tagName) {
        if (selectView != null) {
            selectView.setSelectedByTagName(tagName, true);
        }
    }

}
