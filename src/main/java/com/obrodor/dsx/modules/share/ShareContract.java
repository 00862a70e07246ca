/*
 * Declares the callbacks a share screen implements: SharePresenter calls the set and show methods
 * to fill the card for one content kind, and calls captureShareCard when sharing is finished.
 */
package com.obrodor.dsx.modules.share;

import com.obrodor.dsx.beans.ShareBean;

public class ShareContract {

    /**
     * Implemented by the share screen. captureShareCard is also what
     * SharePresenter.finishShare calls.
     */
    interface ShareView {

        void setShareUrl(String shareUrl);

        void showTopicShare(final ShareBean shareBean);

        void showTagShare(final ShareBean shareBean);

        void showTopicWithArticles(final ShareBean shareBean);

        void showArticleShare(final ShareBean shareBean);

        void showPersonShare(final ShareBean bean);

        void setBottomIcon(int resID);

        void captureShareCard();

    }

}
