/*
 * Declares View2, the calls AiPresenter makes on its screen: dialog control, reading the current
 * items and three ways of replacing the displayed list.
 */
package com.obrodor.dsx.modules.ai;

import com.obrodor.dsx.beans.AiItem;

import java.util.ArrayList;

public class AiContract {

    interface View2{
        void showLoadingCancelable(boolean closeable);

        void dismissDialogs();

        ArrayList<AiItem> currentItems();

        void showItems(ArrayList<AiItem> items);

        void appendItems(ArrayList<AiItem> items);

        void insertItems(ArrayList<AiItem> items);
    }

}
