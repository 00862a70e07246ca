/*
 * Turns a Bundle carrying an "open_type" string into navigation. The string is parsed to an int; a
 * few values are handled in code, and the rest are looked up in a static table of Activity
 * classes. The chosen class is started through AppNavigator with the whole Bundle passed on as
 * extras, so each target screen reads its own keys from it. Values with no handling and no table
 * entry do nothing.
 */
package com.obrodor.dsx.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.UserInfo;
import com.obrodor.dsx.modules.ai.AiActivity;
import com.obrodor.dsx.modules.article.DsxArticleDetailActivity;
import com.obrodor.dsx.modules.comment.DsxCommentListActivity;
import com.obrodor.dsx.modules.company.detail.DsxCompanyDetailActivity;
import com.obrodor.dsx.modules.function.detail.DsxFunctionDetailActivity;
import com.obrodor.dsx.modules.industry.detail.DsxIndustryDetailActivity;
import com.obrodor.dsx.modules.login.LoginActivity;
import com.obrodor.dsx.modules.message.DsxMessageActivity;
import com.obrodor.dsx.modules.mine.DsxMineProfileActivity;
import com.obrodor.dsx.modules.otherPerson.OtherPersonActivity;
import com.obrodor.dsx.modules.tagdetail.DsxTagTopicDetailActivity;
import com.obrodor.dsx.modules.topicDetail.DsxTopicDetailActivity;
import com.obrodor.dsx.modules.trial.TrialEntranceActivity;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.picker.PhotoPicker;
import com.obrodor.dsx.util.picker.PickerConfig;

public class ActivityRouter {

    // open_type value -> target screen
    public static final SparseArray<Class> activityByOpenType = new SparseArray<>();

    static {
        // Filled once in the static initializer. Both 8 and 10 open DsxMessageActivity, and 7 and
        // 11 are absent because routeByOpenType handles them before any lookup.
        activityByOpenType.put(2, DsxTagTopicDetailActivity.class);
        activityByOpenType.put(5, DsxArticleDetailActivity.class);
        activityByOpenType.put(6, DsxTopicDetailActivity.class);
        activityByOpenType.put(3, AiActivity.class);
        activityByOpenType.put(8, DsxMessageActivity.class);
        activityByOpenType.put(9, DsxCommentListActivity.class);
        activityByOpenType.put(10, DsxMessageActivity.class);
        activityByOpenType.put(12, LoginActivity.class);
        activityByOpenType.put(13, TrialEntranceActivity.class);
        activityByOpenType.put(14, DsxCompanyDetailActivity.class);
        activityByOpenType.put(15, DsxIndustryDetailActivity.class);
        activityByOpenType.put(16, DsxFunctionDetailActivity.class);
    }

    public static void routeByOpenType(Context context, Bundle bundle) {
        String openType = bundle.getString("open_type");
        Class clazz = null;
        // open_type must be present and a decimal integer; a missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException before anything opens.
        switch (Integer.parseInt(openType)) {
            case 7:
                // a user's profile: own profile or another person's
                String uuid = bundle.getString("uuid");
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                // The own-profile screen is chosen only when a stored user has a non-empty uuid
                // equal to the Bundle's "uuid"; no session or a missing uuid falls to
                // OtherPersonActivity.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.uuid) && userInfo.uuid.equals(uuid)) {
                    clazz = DsxMineProfileActivity.class;
                } else {
                    clazz = OtherPersonActivity.class;
                }
                break;
            // The image picker is launched directly and clazz stays null, so no Activity is
            // started; context must be a BaseActivity or the cast throws ClassCastException.
            case 11:
                // pick an image instead of opening a screen
                PhotoPicker.launchPicker((BaseActivity) context, new PickerConfig(PickerConfig.MediaType.IMAGE,
                        true, true, 3, 4));
                break;
            default:
                // Unmapped values get null from the SparseArray, which the check below turns into
                // a no-op.
                clazz = activityByOpenType.get(Integer.parseInt(openType));
        }
        if (clazz == null) {
            return;
        }
        Intent intent = new Intent(context, clazz);
        intent.putExtras(bundle);
        AppNavigator.startIntent(context, intent);
    }
}
