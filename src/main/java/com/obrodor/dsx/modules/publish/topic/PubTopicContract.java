/*
 * Declares the calls PubTopicPresenter makes on the topic screen: results, loading dialogs, button
 * state, remaining counts and filling in an edited topic.
 */
package com.obrodor.dsx.modules.publish.topic;

import com.obrodor.dsx.beans.EditTopicBean;
import com.obrodor.dsx.beans.PubTopicData;

public class PubTopicContract {

    interface PubTopicView {

        void onPublished(PubTopicData data);

        void showLoadingCancelable(boolean cancelable);

        void dismissDialogs();

        void returnTopicId(String id);

        void setNextEnabled(boolean enabled);

        void showRemainCount(int remainCount);

        void showEditTopic(EditTopicBean editTopicBean);

    }

}
