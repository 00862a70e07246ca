package com.obrodor.dsx.modules.publish.article;

import com.obrodor.dsx.beans.DsxTag;

import java.util.ArrayList;

/**
 * Holds only the view interface for the article editor and keeps no state.
 */
public class PubArticleContract {
    /**
     * Calls the presenter makes on the article editor. PubArticleActivity implements it, and its
     * versions do nothing while their views are unset.
     */
    interface View2 {

        /**
         * 设置Actionbar 标题
         * @param title
         * */
        void showTitle(String title);

        /**
         * 添加一张图片
         * @param imagePath
         * */

        void addImage(String imagePath, String pathSync);

        /**
         * 下一步按钮是否可用
         * @param enable
         * */
        void setNextEnabled(boolean enable);

        /**
         * 设置可编辑长度
         * @param length
         * */
        void showRemainCount(int length);

        void dismissDialogs();




        /**
         * 发表完成 ，去打标签
         *
         *
         * @param articleId
         * @param imageList
         * @param resultTags
         */
        void openPublishTags(String answerId,String articleId,String userId,ArrayList<String> imageList,ArrayList<DsxTag> resultTags,int viewHeight);

        /**
         * 编辑文章后去打标签
         */
        void openEditArticleTags(String answerId,String articleId,String userId,ArrayList<String> imglist,ArrayList<DsxTag> tags,String topic,int viewHeight);
        /**
         * 设置正文内容
         * @param currentText
         */
        void setContentText(String currentText);

        /**
         * 添加一张图片
         * @param imagePath
         */
        void addImage(String imagePath);

        /**
         * 获取position
         * @param someParam
         * @return
         */
        int indexOfImage(String someParam);

        /**
         * 发表成功
         * @param articleId
         */
        void onPublishSuccess(String articleId);

        void showLoadingCancelable(boolean cancelable);


    }
}
