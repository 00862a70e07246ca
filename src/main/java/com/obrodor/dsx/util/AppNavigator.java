/*
 * Builds explicit Intents for the app's screens, fills them with string-keyed extras that each
 * target screen reads back, and launches them. Every open method ends in one of two launchers:
 * startIntent, which can start from any Context, or startIntentForResult, which needs an Activity
 * and a fixed request code. Many screens have a plain method and a WithTrace or WithType variant;
 * the plain one delegates with trace 0 and no type. The rank methods build an H5 URL carrying the
 * login token and device details for DsxRankActivity. Two broadcast helpers send app-wide actions
 * through the application context, and the class keeps no state between calls.
 */
package com.obrodor.dsx.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.obrodor.dsx.api.ApiUrls;
import com.obrodor.dsx.beans.DsxCompanyDetailCard;
import com.obrodor.dsx.beans.DsxFunctionCard;
import com.obrodor.dsx.beans.DsxIndustryCard;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.DsxTopic;
import com.obrodor.dsx.beans.EditArticleBean;
import com.obrodor.dsx.beans.EditTopicBean;
import com.obrodor.dsx.beans.H5Rank;
import com.obrodor.dsx.home.HomeActivity;
import com.obrodor.dsx.modules.ai.AiActivity;
import com.obrodor.dsx.modules.article.DsxArticleDetailActivity;
import com.obrodor.dsx.modules.city.DsxCityChoseActivity;
import com.obrodor.dsx.modules.comment.DsxCommentListActivity;
import com.obrodor.dsx.modules.company.detail.DsxCompanyDetailActivity;
import com.obrodor.dsx.modules.company.list.DsxCompanyListActivity;
import com.obrodor.dsx.modules.conversation.ConversationActivity;
import com.obrodor.dsx.modules.fans.DsxOtherFollowFansListActivity;
import com.obrodor.dsx.modules.function.detail.DsxFunctionDetailActivity;
import com.obrodor.dsx.modules.function.list.DsxFunctionListActivtiy;
import com.obrodor.dsx.modules.industry.detail.DsxIndustryDetailActivity;
import com.obrodor.dsx.modules.industry.list.DsxIndustryListActivity;
import com.obrodor.dsx.modules.login.DsxNameAndAvatarActivity;
import com.obrodor.dsx.modules.login.LoginActivity;
import com.obrodor.dsx.modules.login.LoginAgreement;
import com.obrodor.dsx.modules.login.LoginBindPhone;
import com.obrodor.dsx.modules.message.DsxMessageActivity;
import com.obrodor.dsx.modules.message.DsxMessageLikeListActivity;
import com.obrodor.dsx.modules.message.DsxMessageNewFollowerListActivity;
import com.obrodor.dsx.modules.message.DsxMessageNewTagListActivity;
import com.obrodor.dsx.modules.message.DsxMessageNewTopicListActivity;
import com.obrodor.dsx.modules.mine.DsxEditUserInfoActivity;
import com.obrodor.dsx.modules.mine.DsxMineProfileActivity;
import com.obrodor.dsx.modules.mine.MineNewFeedActivity;
import com.obrodor.dsx.modules.mine.set.MineSetAbout;
import com.obrodor.dsx.modules.mine.set.MineSetBindAccount;
import com.obrodor.dsx.modules.mine.set.MineSetHome;
import com.obrodor.dsx.modules.mineFans.DsxMineFollowListActivity;
import com.obrodor.dsx.modules.news.DsxNewsListActivity;
import com.obrodor.dsx.modules.ocr.crop.DsxCropActivity;
import com.obrodor.dsx.modules.ocr.preview.DsxPreviewActivity;
import com.obrodor.dsx.modules.ocr.tip.DsxCropTipActivity;
import com.obrodor.dsx.modules.otherPerson.OtherPersonActivity;
import com.obrodor.dsx.modules.publish.article.PubArticleActivity;
import com.obrodor.dsx.modules.publish.article.PublishArticlePresenter;
import com.obrodor.dsx.modules.publish.tags.PubTagsActivity;
import com.obrodor.dsx.modules.publish.topic.PubTopicActivity;
import com.obrodor.dsx.modules.publish.topic.PubTopicPresenter;
import com.obrodor.dsx.modules.rank.DsxRankActivity;
import com.obrodor.dsx.modules.search.DsxSearchActivity;
import com.obrodor.dsx.modules.share.EntityDetailShareActivity;
import com.obrodor.dsx.modules.share.ShareActivity;
import com.obrodor.dsx.modules.tag.DsxEditUserTagActivity;
import com.obrodor.dsx.modules.tag.DsxTagListActivity;
import com.obrodor.dsx.modules.tagdetail.DsxTagTopicDetailActivity;
import com.obrodor.dsx.modules.topicDetail.DsxTopicDetailActivity;
import com.obrodor.dsx.modules.trial.DsxTrialActivity;
import com.obrodor.dsx.modules.trial.TrialEntranceActivity;
import com.obrodor.dsx.modules.web.DsxWebViewActivity;
import com.obrodor.dsx.update.UpdateDialogActivity;
import com.obrodor.dsx.util.share.ShareUtils;
import com.obrodor.dsx.widget.ImageViewer.DsxImageViewerActivity;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.model.TokenStore;
import com.obrodor.lib.util.DeviceId;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Stateless holder of static helpers. The extra keys written here must match the keys the target
 * activities read, so renaming a key means changing both sides.
 */
public class AppNavigator {

    /**
     * Common launcher for every screen opened without expecting a result, so the non-Activity
     * check below is applied in one place.
     */
    public static void startIntent(Context ctx, Intent i) {
        // Android refuses to start an activity from a Service or application Context unless
        // FLAG_ACTIVITY_NEW_TASK is set. An Activity context can join its own task, so the flag is
        // added only for other contexts.
        if (!(ctx instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(i);
    }

    /**
     * The result comes back to ctx's onActivityResult with the same requestCode. Callers compare
     * against the literal codes used below (30102 to 30107) or, for city choice, the code they
     * passed in.
     */
    public static void startIntentForResult(Activity ctx, Intent i, int requestCode) {
        ctx.startActivityForResult(i, requestCode);
    }

    /**
     * Uses the application context so the broadcast can be sent after the calling screen has
     * finished. Receivers must register for this exact action string.
     */
    public static void broadcastPublishSuccess() {
        Intent i = new Intent("com.obrodor.dsx.PUBLIC_SUCCESS");
        Context ctx = AppContext.getContext();
        ctx.sendBroadcast(i);
    }

    /**
     * Receivers get the deleted id from the topic_id extra.
     */
    public static void broadcastDeleteTopic(String topicId) {
        Intent i = new Intent("com.obrodor.dsx.DELETE_TOPIC");
        // With a null id the extra is left out, so a receiver reading topic_id gets null and
        // cannot tell which topic went.
        if(topicId!=null){
            i.putExtra("topic_id", topicId);
        }
        Context ctx = AppContext.getContext();
        ctx.sendBroadcast(i);
    }

    /**
     * Brings HomeActivity forward and can pass extras plus a data URI and MIME type, such as a
     * link that opened the app.
     */
    public static void openHome(Context ctx, Bundle bundle, Uri uri, String type) {
        Intent i = new Intent(ctx, HomeActivity.class);
        // CLEAR_TOP together with SINGLE_TOP finishes every activity above an existing
        // HomeActivity and hands it this intent through onNewIntent instead of creating a second
        // copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A null bundle adds no extras.
        if (bundle != null) {
            i.putExtras(bundle);
        }

        // setDataAndType sets both fields together, because calling setData alone would clear the
        // type and setType alone would clear the data. Null arguments clear both.
        i.setDataAndType(uri, type);
        startIntent(ctx, i);
    }


    public static void openLoginAgreement(Context ctx) {
        Intent i = new Intent(ctx, LoginAgreement.class);
        startIntent(ctx, i);
    }

    public static void openLogin(Context ctx) {
        Intent i = new Intent(ctx, LoginActivity.class);
        startIntent(ctx, i);
    }

    /**
     * Same screen as openLogin with a trace extra, so the login screen can tell which entry point
     * opened it.
     */
    public static void openLoginWithTrace(Context ctx, int trace) {
        Intent i = new Intent(ctx, LoginActivity.class);
        i.putExtra("trace", trace);
        startIntent(ctx, i);
    }

    /**
     * The fans and follow lists share one activity. follow_open_type 1 picks the follow list and 0
     * picks the fans list, as in openMineFansList.
     */
    public static void openMineFollowList(Context ctx) {
        Intent i = new Intent(ctx, DsxMineFollowListActivity.class);
        i.putExtra("follow_open_type", 1);

        startIntent(ctx, i);
    }

    public static void openMineFansList(Context ctx) {
        Intent i = new Intent(ctx, DsxMineFollowListActivity.class);
        i.putExtra("follow_open_type", 0);
        startIntent(ctx, i);
    }

    /**
     * Carries the WeChat uuid from the login step so the phone number can be bound to that
     * account, along with the caller's trace.
     */
    public static void openBindPhone(Context ctx, String wechatUuid, int trace) {
        Intent i = new Intent(ctx, LoginBindPhone.class);
        i.putExtra("wechat_uuid", wechatUuid);
        i.putExtra("trace", trace);
        startIntent(ctx, i);
    }

    /**
     * Same 0 and 1 convention as the user's own lists, plus the uuid of the user whose lists are
     * shown.
     */
    public static void openOtherFansList(Context ctx, String uuid) {
        Intent i = new Intent(ctx, DsxOtherFollowFansListActivity.class);
        i.putExtra("uuid", uuid);
        i.putExtra("follow_open_type", 0);
        startIntent(ctx, i);
    }

    public static void openOtherFollowList(Context ctx, String uuid) {
        Intent i = new Intent(ctx, DsxOtherFollowFansListActivity.class);
        i.putExtra("uuid", uuid);
        i.putExtra("follow_open_type", 1);
        startIntent(ctx, i);
    }

    /**
     * The uuid is passed unchecked. A null uuid still starts the screen with a null extra.
     */
    public static void openOtherPerson(Context ctx, String uuid) {
        Intent i = new Intent(ctx, OtherPersonActivity.class);
        i.putExtra("uuid", uuid);
        startIntent(ctx, i);
    }

    public static void openMineSetHome(Context ctx) {
        Intent i = new Intent(ctx, MineSetHome.class);
        startIntent(ctx, i);
    }


    /**
     * tag must be non-null, because its fields are read directly and a null tag throws
     * NullPointerException before any screen opens.
     */
    public static void openTagTopicDetail(Context ctx, DsxTag tag) {
        Intent i = new Intent(ctx, DsxTagTopicDetailActivity.class);
        i.putExtra("tag_id", tag.tag_id);
        i.putExtra("tag_name", tag.tag_name);
        // type is stored as a String, so for example a numeric 3 arrives as "3". The target must
        // read it with getStringExtra.
        i.putExtra("type", String.valueOf(tag.type));
        startIntent(ctx, i);
    }

    /**
     * Shortcut with trace 0 and no topic type, so topic_type is left out of the intent.
     */
    public static void openArticleDetail(Context ctx, String articleId, String topic) {
        openArticleDetailWithType(ctx, articleId, topic, 0, null);
    }

    /**
     * Shared builder behind every article-detail entry point. article_id and trace are always
     * written, and the other two extras only when present.
     */
    public static void openArticleDetailWithType(Context ctx, String articleId, String topic, int trace, String topicType) {
        Intent i = new Intent(ctx, DsxArticleDetailActivity.class);
        i.putExtra("article_id", articleId);
        i.putExtra("trace", trace);
        // Only null is filtered here, so an empty topic string is still sent. topicType below also
        // drops the empty string.
        if (topic != null) {
            i.putExtra("dsx_article_topic", topic);
        }
        if (!TextUtils.isEmpty(topicType)) {
            i.putExtra("topic_type", topicType);
        }
        startIntent(ctx, i);
    }


    public static void openArticleDetailById(Context ctx, String articleId) {
        openArticleDetail(ctx, articleId, null);
    }

    /**
     * Opens the full-screen viewer on the given URL list, starting at the selected index.
     */
    public static void openImageViewer(Context ctx, ArrayList<String> selectImages, Integer selectedPosition) {
        Intent i = new Intent(ctx, DsxImageViewerActivity.class);
        i.putExtra("dsx_article_image_urls", selectImages);
        // Java picks the Serializable overload for an Integer argument, so a null position is
        // stored as null instead of being unboxed and throwing.
        i.putExtra("dsx_article_image_selected", selectedPosition);
        startIntent(ctx, i);
    }

    /**
     * Copies the topic's text, author and time into extras along with its id. It sends no trace,
     * and topic must be non-null.
     */
    public static void openTopicDetail(Context ctx, DsxTopic topic) {
        Intent i = new Intent(ctx, DsxTopicDetailActivity.class);
        i.putExtra("topic_id", topic.topic_id);
        i.putExtra("topic", topic.topic);
        i.putExtra("content", topic.content);
        i.putExtra("dsx_topic_writer_name", topic.name);
        i.putExtra("dsx_topic_writer_avatar", topic.avatar);
        i.putExtra("dsx_topic_time", topic.release_time);
        startIntent(ctx, i);
    }

    /**
     * Opens by id alone with trace 0. The detail screen gets none of the text fields that
     * openTopicDetail copies.
     */
    public static void openTopicDetailById(Context ctx, String topicId) {
        openTopicDetailWithTrace(ctx, topicId, 0);
    }

    public static void openTopicDetailWithTrace(Context ctx, String topicId, int trace) {
        Intent i = new Intent(ctx, DsxTopicDetailActivity.class);
        i.putExtra("topic_id", topicId);
        i.putExtra("trace", trace);
        startIntent(ctx, i);
    }

    /**
     * Like openTopicDetailWithTrace, with topic_type added only when non-empty.
     */
    public static void openTopicDetailWithType(Context ctx, String topicId, int trace, String topicType) {
        Intent i = new Intent(ctx, DsxTopicDetailActivity.class);
        i.putExtra("topic_id", topicId);
        i.putExtra("trace", trace);
        if (!TextUtils.isEmpty(topicType)) {
            i.putExtra("topic_type", topicType);
        }
        startIntent(ctx, i);
    }

    /**
     * Delegates with trace 0. notifyId and sourceClass may be null.
     */
    public static void openCommentList(Context ctx, String articleId, String notifyId, Class sourceClass) {
        openCommentListWithTrace(ctx, articleId, notifyId, sourceClass, 0);
    }

    public static void openCommentListWithTrace(Context ctx, String articleId, String notifyId, Class sourceClass, int trace) {
        Intent i = new Intent(ctx, DsxCommentListActivity.class);
        i.putExtra("article_id", articleId);
        // notice_id is written only for a non-null id, so a list opened outside a notification
        // carries no notice id.
        if (notifyId != null) {
            i.putExtra("notice_id", notifyId);
        }
        if (sourceClass != null) {
            // A Class object is Serializable, so the source screen's class travels as a
            // Serializable extra and is left out when null.
            i.putExtra("source_class", sourceClass);
        }
        i.putExtra("trace", trace);
        startIntent(ctx, i);
    }



    /*******************************************login**************************************************/

    public static void openNameAndAvatar(Context ctx) {
        // Opens the profile name and avatar screen with no extras. Use the WithTrace variant when
        // the screen needs to know its entry point.
        Intent i = new Intent(ctx, DsxNameAndAvatarActivity.class);
        startIntent(ctx, i);
    }

    public static void openNameAndAvatarWithTrace(Context ctx, int trace) {
        Intent i = new Intent(ctx, DsxNameAndAvatarActivity.class);
        i.putExtra("trace", trace);
        startIntent(ctx, i);
    }
    /*******************************************login***************************************************/


    /**
     * 跳转到标签列表
     *
     * @param ctx
     */
    public static void openTagList(Context ctx) {
        startIntent(ctx, new Intent(ctx, DsxTagListActivity.class));
    }

    /**
     * 打开EditUserInfo页面
     *
     * @param ctx
     */
    public static void openEditUserInfo(Context ctx) {
        startIntent(ctx, new Intent(ctx, DsxEditUserInfoActivity.class));
    }

    /**
     * 打开用户标签编辑页
     *
     * @param ctx
     */
    public static void openEditUserTags(Context ctx) {
        startIntent(ctx, new Intent(ctx, DsxEditUserTagActivity.class));
    }

    /*******************************************发表贴********************************************/


    public static void openPublishTopic(Context ctx) {
        // Opens the topic editor in publish mode with no bean. The enum constant travels as a
        // Serializable extra.
        Intent i = new Intent(ctx, PubTopicActivity.class);
        i.putExtra("dsx_go_topic_action_type", PubTopicPresenter.PubTopicAction.PUB);
        startIntent(ctx, i);
    }


    /**
     * Edit mode needs an AppCompatActivity because it waits for a result. The bean carries the
     * existing topic into the editor.
     */
    public static void openEditTopic(AppCompatActivity ctx, EditTopicBean bean) {
        Intent i = new Intent(ctx, PubTopicActivity.class);
        i.putExtra("dsx_edit_topic_bean", bean);
        i.putExtra("dsx_go_topic_action_type", PubTopicPresenter.PubTopicAction.EDIT);
        // The caller's onActivityResult must check for 30103 to see the edited topic.
        startIntentForResult(ctx, i, 30103);
    }


    /*******************************************发表贴********************************************/


    /**
     * 发表文章
     *
     * @param ctx
     * @param topicId
     * @param topicContent
     */
    public static void openPublishArticle(Context ctx, String topicId, String topicContent) {
        // Delegates with trace 0.
        openPublishArticleWithTrace(ctx, topicId, topicContent, 0);
    }

    /**
     * 发表文章
     *
     * @param ctx
     * @param topicId
     * @param topicContent
     */
    public static void openPublishArticleWithTrace(Context ctx, String topicId, String topicContent, int trace) {
        // Publishing starts without a result request, unlike editing, so the caller is not told
        // when the article is posted.
        Intent i = new Intent(ctx, PubArticleActivity.class);
        i.putExtra("topic_id", topicId);
        i.putExtra("topic", topicContent);
        i.putExtra("dsx_go_article_action_type", PublishArticlePresenter.ArticleActionType.PUB);
        i.putExtra("trace", trace);
        startIntent(ctx, i);
    }

    /**
     * 编辑文章
     *
     * @param ctx
     * @param bean
     */
    public static void openEditArticle(AppCompatActivity ctx, EditArticleBean bean) {

        // Delegates with trace 0. The edit result arrives under request code 30102.
        openEditArticleWithTrace(ctx, bean, 0);
    }

    /**
     * 编辑文章
     *
     * @param ctx
     * @param bean
     */
    public static void openEditArticleWithTrace(AppCompatActivity ctx, EditArticleBean bean, int trace) {
        Intent i = new Intent(ctx, PubArticleActivity.class);
        i.putExtra("dsx_edit_article_bean", bean);
        i.putExtra("dsx_go_article_action_type", PublishArticlePresenter.ArticleActionType.EDIT);
        i.putExtra("trace", trace);
        startIntentForResult(ctx, i, 30102);
    }

    /**
     * 打开发表标签
     *
     * @param ctx
     * @param topicId
     * @param topicContent
     * @param pubArticleResult
     * @param markingTags
     * @param trace
     */
    public static void openPublishTags(Context ctx, String topicId, String topicContent, String pubArticleResult, ArrayList<String> selectImages, ArrayList<DsxTag> markingTags, int trace) {
        // Passes the article draft, its image URLs and the chosen tags to the tag step in publish
        // mode. It is started without a result request.
        Intent i = new Intent(ctx, PubTagsActivity.class);
        i.putExtra("topic_id", topicId);
        i.putExtra("topic", topicContent);
        i.putExtra("dsx_article_content", pubArticleResult);
        i.putExtra("dsx_article_image_urls", selectImages);
        i.putExtra("dsx_article_marking_tags", markingTags);
        i.putExtra("dsx_go_article_action_type", PublishArticlePresenter.ArticleActionType.PUB);
        i.putExtra("trace", trace);
        startIntent(ctx, i);
    }

    /**
     * Edit counterpart of openPublishTags. It adds article_id so the existing article is updated,
     * and it waits for a result.
     */
    public static void openEditArticleTags(AppCompatActivity ctx, String topicId, String topicContent, String pubArticleResult, ArrayList<String> selectImages, ArrayList<DsxTag> markingTags, String articleId, int trace) {
        Intent i = new Intent(ctx, PubTagsActivity.class);
        i.putExtra("topic_id", topicId);
        i.putExtra("topic", topicContent);
        i.putExtra("dsx_article_content", pubArticleResult);
        i.putExtra("dsx_article_image_urls", selectImages);
        i.putExtra("dsx_article_marking_tags", markingTags);
        i.putExtra("dsx_go_article_action_type", PublishArticlePresenter.ArticleActionType.EDIT);
        i.putExtra("article_id", articleId);
        i.putExtra("trace", trace);
        // The caller's onActivityResult must handle 30104.
        startIntentForResult(ctx, i, 30104);

    }

    /**
     * shareContent and the ShareContentType enum both travel as Serializable extras, so the
     * content must be serializable.
     */
    public static void openShare(Context ctx, Serializable shareContent, ShareUtils.ShareContentType type) {
        Intent i = new Intent(ctx, ShareActivity.class);
        i.putExtra("dsx_share_content", shareContent);
        i.putExtra("dsx_share_type", type);
        startIntent(ctx, i);
    }

    /**
     * Same as openShare with the uuid extra added.
     */
    public static void openShareWithUuid(Context ctx, Serializable shareContent, ShareUtils.ShareContentType type, String uuid) {
        Intent i = new Intent(ctx, ShareActivity.class);
        i.putExtra("dsx_share_content", shareContent);
        i.putExtra("dsx_share_type", type);
        i.putExtra("uuid", uuid);
        startIntent(ctx, i);
    }

    public static void openMineSetAbout(Context ctx) {
        Intent i = new Intent(ctx, MineSetAbout.class);
        startIntent(ctx, i);
    }

    public static void openMineBindAccount(Context ctx) {
        Intent i = new Intent(ctx, MineSetBindAccount.class);
        startIntent(ctx, i);
    }

    /**
     * 打开消息
     *
     * @param ctx
     */
    public static void openMessage(Context ctx) {
        Intent i = new Intent(ctx, DsxMessageActivity.class);
        startIntent(ctx, i);
    }

    /**
     * 点赞列表
     *
     * @param ctx
     */
    public static void openMessageLikeList(Context ctx, String topicId, String articleId, String notify) {
        // Opens the like list for a topic or article, tied to a notification id.
        Intent i = new Intent(ctx, DsxMessageLikeListActivity.class);
        // The topic id goes under the key topic, not topic_id, so the like-list screen must read
        // it from topic.
        i.putExtra("topic", topicId);
        i.putExtra("article_id", articleId);
        i.putExtra("notice_id", notify);
        startIntent(ctx, i);
    }

    /**
     * 打开Ai
     */
    public static void openAi(Context ctx) {
        Intent i = new Intent(ctx, AiActivity.class);
        startIntent(ctx, i);
    }

    /**
     * 浮层
     *
     * @param ctx
     */
    public static void openUpdateDialog(Context ctx) {
        Intent i = new Intent(ctx, UpdateDialogActivity.class);
        startIntent(ctx, i);
    }

    public static void openMineProfile(Context ctx) {
        Intent i = new Intent(ctx, DsxMineProfileActivity.class);
        startIntent(ctx, i);
    }

    public static void openMineNewFeed(Context ctx) {
        Intent i = new Intent(ctx, MineNewFeedActivity.class);
        startIntent(ctx, i);
    }

    /**
     * 打开新标签列表
     *
     * @param ctx
     * @param notifyId
     */
    public static void openMessageNewTagList(Context ctx, String notifyId, String tagName) {
        // Opens the list of new tags for a notification, with an optional tag name.
        Intent i = new Intent(ctx, DsxMessageNewTagListActivity.class);
        i.putExtra("notice_id", notifyId);
        // Empty or null names are left out, so the target sees no tag_name extra at all.
        if (!TextUtils.isEmpty(tagName)) {
            i.putExtra("tag_name", tagName);
        }
        startIntent(ctx, i);
    }

    /**
     * 新关注着列表
     *
     * @param ctx
     * @param notifyId
     */
    public static void openMessageNewFollowerList(Context ctx, String notifyId) {
        Intent i = new Intent(ctx, DsxMessageNewFollowerListActivity.class);
        i.putExtra("notice_id", notifyId);
        startIntent(ctx, i);
    }

    /**
     * 新贴列表
     *
     * @param ctx
     * @param notifyId
     */
    public static void openMessageNewTopicList(Context ctx, String notifyId, String topic) {
        Intent i = new Intent(ctx, DsxMessageNewTopicListActivity.class);
        i.putExtra("notice_id", notifyId);
        i.putExtra("topic", topic);
        startIntent(ctx, i);
    }

    /**
     * 打开会话，对话列表
     *
     * @param ctx
     * @param companyId
     */
    public static void openConversation(Context ctx, String companyId, String companyName) {
        // The company id is sent under uuid and its name under user_name, the same keys a person
        // chat would use.
        Intent i = new Intent(ctx, ConversationActivity.class);
        i.putExtra("uuid", companyId);
        i.putExtra("user_name", companyName);
        startIntent(ctx, i);
    }

    /**
     * 打开Ai试用
     */
    public static void openAiTrial(Context ctx) {
        // Same AiActivity as openAi. The only difference is ai_trial set to true, which openAi
        // leaves out.
        Intent i = new Intent(ctx, AiActivity.class);
        i.putExtra("ai_trial", true);
        startIntent(ctx, i);
    }

    /**
     * The crop screen gets the image paths and the page code from, and must be started from an
     * Activity because it returns a result under 30105.
     */
    public static void openCropActivity(Activity ctx, ArrayList<String> imagePaths, int from) {

        // A null or empty list returns without starting anything, so no result with code 30105
        // will come back to the caller.
        if (imagePaths == null || imagePaths.size() == 0) {
            return;
        }
        Intent i = new Intent(ctx, DsxCropActivity.class);
        i.putExtra("crop_path_list", imagePaths);
        i.putExtra("crop_page", from);
        startIntentForResult(ctx, i, 30105);
    }

    /**
     * Like openCropActivity: an empty list starts nothing, otherwise the result arrives under
     * 30106.
     */
    public static void openPreview(Activity ctx, ArrayList<String> imagePaths) {

        if (imagePaths == null || imagePaths.size() == 0) {
            return;
        }

        Intent i = new Intent(ctx, DsxPreviewActivity.class);
        i.putExtra("crop_path_list", imagePaths);
        startIntentForResult(ctx, i, 30106);
    }

    /**
     * Same empty-list rule as above, with the result returned under 30107.
     */
    public static void openCropTip(Activity ctx, ArrayList<String> imagePaths) {

        if (imagePaths == null || imagePaths.size() == 0) {
            return;
        }

        Intent i = new Intent(ctx, DsxCropTipActivity.class);
        i.putExtra("crop_path_list", imagePaths);
        startIntentForResult(ctx, i, 30107);
    }

    /**
     * Forwards an incoming URI and MIME type to the trial screen instead of a trial_action value.
     */
    public static void openTrialWithData(Context ctx, Uri uri, String type) {
        Intent i = new Intent(ctx, DsxTrialActivity.class);
        i.setDataAndType(uri, type);
        startIntent(ctx, i);
    }

    /**
     * 打开试用页面
     *
     * @param ctx
     */
    public static void openTrial(Context ctx, int action) {
        // Shared by the step helpers, which pass actions 1, 2 and 3. openTrialDelivery uses 4 with
        // a delivery id.
        Intent i = new Intent(ctx, DsxTrialActivity.class);
        i.putExtra("trial_action", action);
        startIntent(ctx, i);
    }

    public static void openTrialFirstStep(Context ctx) {
        openTrial(ctx, 1);
    }

    public static void openTrialSecondStep(Context ctx) {
        openTrial(ctx, 2);
    }

    public static void openTrialThirdStep(Context ctx) {
        openTrial(ctx, 3);
    }

    /**
     * Uses trial_action 4 and also sends delivery_id, so the trial screen can show that delivery.
     */
    public static void openTrialDelivery(Context ctx, String deliveryId) {
        Intent i = new Intent(ctx, DsxTrialActivity.class);
        i.putExtra("trial_action", 4);
        i.putExtra("delivery_id", deliveryId);
        startIntent(ctx, i);
    }

    /**
     * 打开H5 webview
     *
     * @param ctx
     * @param url
     */
    public static void openWebView(Context ctx, String url) {
        Intent i = new Intent(ctx, DsxWebViewActivity.class);
        i.putExtra("url", url);
        startIntent(ctx, i);
    }

    /**
     * 打开搜索
     *
     * @param ctx
     */
    public static void openSearch(Context ctx) {
        Intent i = new Intent(ctx, DsxSearchActivity.class);
        startIntent(ctx, i);
    }

    /**
     * 打开公司详情页
     *
     * @param ctx
     * @param cardId
     * @param tagId
     */
    public static void openCompanyDetail(Context ctx, String cardId, String tagId) {
        // The card id goes under tag_id and the second argument under tag_type. Those keys, not
        // the parameter names, are what the company screen reads.
        Intent i = new Intent(ctx, DsxCompanyDetailActivity.class);
        i.putExtra("tag_id", cardId);
        i.putExtra("tag_type", tagId);
        startIntent(ctx, i);
    }

    /**
     * 打开公司列表
     *
     * @param ctx
     */
    public static void openCompanyList(Context ctx) {
        Intent i = new Intent(ctx, DsxCompanyListActivity.class);
        startIntent(ctx, i);
    }

    /**
     * 打开公司列表按行业
     *
     * @param ctx
     * @param tagId
     */
    public static void openCompanyListByIndustry(Context ctx, String tagId) {
        // Same list screen as openCompanyList with an industry_id extra to filter by. The plain
        // list sends no extra.
        Intent i = new Intent(ctx, DsxCompanyListActivity.class);
        i.putExtra("industry_id", tagId);
        startIntent(ctx, i);
    }

    /**
     * 打开行业详情
     *
     * @param ctx
     * @param tagId
     * @param tagType
     */
    public static void openIndustryDetail(Context ctx, String tagId, String tagType) {
        // Uses the same tag_id and tag_type keys as the company and function detail screens.
        Intent i = new Intent(ctx, DsxIndustryDetailActivity.class);
        i.putExtra("tag_id", tagId);
        i.putExtra("tag_type", tagType);
        startIntent(ctx, i);
    }

    /**
     * 打开职能详情
     *
     * @param ctx
     * @param tagId
     * @param functionId
     */
    public static void openFunctionDetail(Context ctx, String tagId, String functionId) {
        // functionId is stored under tag_type.
        Intent i = new Intent(ctx, DsxFunctionDetailActivity.class);
        i.putExtra("tag_id", tagId);
        i.putExtra("tag_type", functionId);
        startIntent(ctx, i);
    }

    /**
     * 打开列表页面流
     *
     * @param ctx
     * @param rankId
     * @param cardtype:0-公司，1-行业，2-职位
     */
    public static void openRank(Context ctx, String rankId, String cardtype) {
        // Opens the rank page without rank data, so no rank parameter is added to the URL.
        openRankDetail(ctx, rankId, cardtype, null);
    }

    /**
     * 打开列表页面流
     *
     * @param ctx
     * @param rankId
     * @param cardtype:0-公司，1-行业，2-职位
     */
    public static void openRankDetail(Context ctx, String rankId, String cardtype, H5Rank h5Rank) {
        Intent i = new Intent(ctx, DsxRankActivity.class);
        // The device string combines the device model and DeviceId with a semicolon before
        // encoding.
        String model = Build.MODEL;
        String deviceId = DeviceId.getDeviceId();
        // The one-argument URLEncoder.encode uses the platform default charset. The semicolon
        // becomes %3B, so the value stays one query parameter.
        String device = URLEncoder.encode(model + ";" + deviceId);
        String url;

        String prefix = "";

        // The card type picks the H5 page path: 0 is company, 1 is industry and 2 is position.
        if ("0".equals(cardtype)) {
            prefix = "/companyDetails";
        } else if ("2".equals(cardtype)) {
            prefix = "/positionDetails";
        } else if ("1".equals(cardtype)) {
            prefix = "/industryDetails";
        } else {
            prefix = "/companyDetails";
        }

        // With cardtype "2" the result reads h5Url +
        // "/positionDetails?rankId=R&token=T&from=app&platform=android&device=D&cardType=2". Only
        // device and rank are encoded here; rankId and the token go in as they are.
        url = ApiUrls.h5Url + prefix + "?rankId=" + rankId + "&token=" +
                TokenStore.getToken() + "&from=app&platform=android&device=" + device + "&cardType=" + cardtype;

        // The rank object is sent as encoded JSON, so its braces, quotes and ampersands cannot
        // split the query string.
        if (h5Rank != null) {
            url += "&rank=" + URLEncoder.encode(h5Rank.toJson().toString());
        }

        i.putExtra("url", url);
        startIntent(ctx, i);
    }

    /**
     * card.rank must be non-null. The card type is fixed to "0" to match the company page.
     */
    public static void openCompanyRank(Context ctx, DsxCompanyDetailCard card) {
        H5Rank h5Rank = H5Rank.fromCompany(card);
        openRankDetail(ctx, card.rank.rank_id, "0", h5Rank);
    }

    public static void openIndustryRank(Context ctx, DsxIndustryCard card) {
        H5Rank h5Rank = H5Rank.fromIndustry(card);
        openRankDetail(ctx, card.rank.rank_id, "1", h5Rank);
    }

    public static void openFunctionRank(Context ctx, DsxFunctionCard card) {
        H5Rank h5Rank = H5Rank.fromFunction(card);
        openRankDetail(ctx, card.rank.rank_id, "2", h5Rank);
    }

    public static void openNewsList(Context ctx, String tagId) {
        Intent i = new Intent(ctx, DsxNewsListActivity.class);
        i.putExtra("tag_id", tagId);
        startIntent(ctx, i);
    }

    /**
     * 打开排行页
     *
     * @param ctx
     */
    public static void openRankIndex(Context ctx) {
        // Opens the rank index page with the same token and device parameters as openRankDetail,
        // but no rankId, cardType or rank.
        Intent i = new Intent(ctx, DsxRankActivity.class);
        String model = Build.MODEL;
        String deviceId = DeviceId.getDeviceId();
        String device = URLEncoder.encode(model + ";" + deviceId);
        // With an empty token value the URL ends in token=&from=app..., and the page receives no
        // token.
        String url = ApiUrls.h5Url + "/index?token=" + TokenStore.getToken() + "&from=app&platform=android&device=" + device;
        i.putExtra("url", url);
        startIntent(ctx, i);
    }

    public static void openTrialEntrance(Context ctx) {
        Intent i = new Intent(ctx, TrialEntranceActivity.class);
        startIntent(ctx, i);
    }

    /**
     * The caller picks the request code and gets the chosen city back in its onActivityResult
     * under that code.
     */
    public static void openCityChoice(Activity ctx, String cityId, int requestCode) {
        Intent i = new Intent(ctx, DsxCityChoseActivity.class);
        // city_id is sent only when non-empty, so the chooser opens with no city preselected
        // otherwise.
        if (!TextUtils.isEmpty(cityId)) i.putExtra("city_id", cityId);
        startIntentForResult(ctx, i, requestCode);
    }

    public static void openFunctionList(Context ctx) {
        Intent i = new Intent(ctx, DsxFunctionListActivtiy.class);
        startIntent(ctx, i);
    }

    public static void openIndustryList(Context ctx) {
        Intent i = new Intent(ctx, DsxIndustryListActivity.class);
        startIntent(ctx, i);
    }

    /**
     * Like the detail screens, the rank id goes under tag_id and the card type under tag_type,
     * together with the path of the image to share.
     */
    public static void openEntityDetailShare(Context ctx, String imagePath, String rankId, String cardType) {
        Intent i = new Intent(ctx, EntityDetailShareActivity.class);
        i.putExtra("image_path", imagePath);
        i.putExtra("tag_id", rankId);
        i.putExtra("tag_type", cardType);
        startIntent(ctx, i);
    }
}
