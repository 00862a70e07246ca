/*
 * Declares the calls that PubTagsPresenter makes back into the tag screen; PubTagsActivity
 * implements them.
 */
package com.obrodor.dsx.modules.publish.tags;

import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.PubArticleData;
import com.obrodor.dsx.modules.publish.tags.widget.TagFlexboxEditView;

import java.util.ArrayList;

public class PubTagsContract {
    //view interface
    interface View2{
        void showMarkingTag(DsxTag tag);
        void deselectTag(DsxTag tag);
        void onPublished(PubArticleData articleData,String topic);
        void onArticleEdited(String articleId);
        /**
         * keyword is the search text. The presenter passes only non-empty result lists here and to
         * showAddTagWithAssociates.
         */
        void showAssociateTags(ArrayList<DsxTag> tags,String keyword);
        void showAddTag(String keyword);
        void showAddTagWithAssociates(ArrayList<DsxTag> tags,String keyword);
        void showSuggestions();
        void addEditTag(String tagName, TagFlexboxEditView.TagMode addSource );
        void selectTagByName(String tagName);
    }
}
