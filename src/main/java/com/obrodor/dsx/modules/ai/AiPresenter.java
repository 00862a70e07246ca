/*
 * Drives the AI chat. It fetches messages from the server, sends user text, stores every message
 * in the Ai table and pages older history from a cursor. Two network tasks do the work: aiDataTask
 * fetches messages and sendTask sends text. Their results flow back through View2, usually by
 * taking the view's current list, changing it and handing the whole list back. The cursor comes
 * from the CursorLoader started by initLoader, and loadHistoryPage reads it synchronously. A
 * launch flag makes the presenter send a canned message once, after a server load ends.
 */
package com.obrodor.dsx.modules.ai;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.api.presenter.AiSendPresenter;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.AiDBBean;
import com.obrodor.dsx.beans.AiData;
import com.obrodor.dsx.beans.AiItem;
import com.obrodor.dsx.beans.AiItemContent;
import com.obrodor.dsx.database.DsxContract;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.lib.Logger;
import com.obrodor.lib.serializable.DatabaseParser;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class AiPresenter implements LoaderManager.LoaderCallbacks<Cursor> {

    private AiContract.View2 view;
    private BaseActivity activity;
    private Cursor cursor;
    /**
     * trialMode is read from the launch intent, and trialTriggered limits the canned trial send to
     * once per presenter.
     */
    private boolean loaded,trialMode,trialTriggered;
    private com.obrodor.dsx.api.presenter.AiPresenter aiDataTask;
    private AiSendPresenter sendTask;

    public AiPresenter(AiContract.View2 chatView, BaseActivity activity) {
        this.view = chatView;
        this.activity = activity;
        this.aiDataTask = new com.obrodor.dsx.api.presenter.AiPresenter(this.activity, new com.obrodor.dsx.api.presenter.AiPresenter.AiView() {
            @Override
            public void showLoading() {
                view.showLoadingCancelable(true);
                loaded = false;
            }

            @Override
            public void hideLoading() {
                view.dismissDialogs();
                loaded = true;
                sendTrialDelivery();
            }

            @Override
            public void onAiLoaded(AiData aiData) {
                // This one condition covers null data, a null list and an empty list.
                if(aiData == null || aiData.list == null || aiData.list.size() <= 0){
                    // nothing new from the server: fall back to the local history if the list is empty
                    ArrayList<AiItem> items = view.currentItems();
                    if(items == null || items.size() <= 0){
                        view.insertItems(loadHistoryPage(0));
                    }
                }else{
                    ArrayList<AiItem> items = aiData.list;
                    ArrayList<AiItem> target = view.currentItems();
                    for(AiItem i: items){
                        // Server items are stamped with the device's time on arrival, before they
                        // are stored.
                        i.created_time = System.currentTimeMillis();
                        target.add(i);
                    }
                    // Only the newly received items are saved, because target also contains
                    // entries that are already in the table.
                    saveToDb(items);
                    view.insertItems(target);
                }
                view.dismissDialogs();
                loaded = true;
                // Both hideLoading and onAiLoaded end here, and trialTriggered stops a second call
                // from sending again.
                sendTrialDelivery();
            }
        });

        sendTask = new AiSendPresenter(this.activity, new AiSendPresenter.AiSendView() {
            @Override
            public void showLoading() {
                // A placeholder item stays at the end of the list while the send is pending.
                addLoadingItem();
            }

            @Override
            public void hideLoading() {
                // Removes the placeholder and republishes the list without adding anything.
                view.showItems(removeLoadingItem(view.currentItems()));
            }

            @Override
            public void onAiItemsLoaded(ArrayList<AiItem> items) {
                ArrayList<AiItem> target = view.currentItems();
                if(items != null && items.size() > 0){
                    for(AiItem i: items){
                        i.created_time = System.currentTimeMillis();
                        target.add(i);
                    }
                    saveToDb(items);
                }
                // The placeholder is removed after the replies are appended, so the replies keep
                // their order.
                target = removeLoadingItem(target);
                view.showItems(target);
            }
        });

    }

    public void sendMessage(String text) {
        // Typing exactly the simulated-delivery string logs an event here, and handleInput logs a
        // second one for the same text.
        if(activity.getString(R.string.ai_simulated_delivery).equals(text)){
            AnalyticsManager.logEvent("2-6");
        }
        handleInput(text);
    }

    private void handleInput(String text) {
        // An empty string is ignored silently, while whitespace-only text such as "   " shows a
        // toast. Neither is stored.
        if(TextUtils.isEmpty(text)){
            return;
        }
        if(AndroidUtils.isBlank(text)){
            ToastUtils.makeToast(R.string.all_whitespace_tip);
            return;
        }
        if(activity.getString(R.string.ai_simulated_delivery).equals(text)){
            AnalyticsManager.logEvent(UserManager.getInstance().isLoggedIn() ? "3-1" : "5-1");
        }
        // The user's message is shown and saved before the request is made.
        addUserMessage(text);
        submitToAi(text);
    }

    public void refresh(){
        if(aiDataTask != null){
            aiDataTask.loadAi();
        }
    }

    private void submitToAi(String text) {
        if(sendTask != null){
            sendTask.sendAiMessage(text);
        }
    }

    private void appendItem(AiItem item) {
        // Going through currentItems means the view receives a new list containing the added item.
        ArrayList<AiItem> items = view.currentItems();
        items.add(item);
        view.showItems(items);
    }

    private void addUserMessage(String text) {
        AiItem item = new AiItem();
        item.type = "1";
        AiItemContent content = new AiItemContent();
        content.text = text;
        content.code = "0";
        item.content = content;
        item.created_time = System.currentTimeMillis();
        appendItem(item);
        saveItem(item);
    }

    private void addAiMessage(String text) {
        AiItem item = new AiItem();
        item.type = "0";
        AiItemContent content = new AiItemContent();
        content.text = text;
        content.code = "0";
        item.content = content;
        item.created_time = System.currentTimeMillis();
        appendItem(item);
        saveItem(item);
    }

    private void addCodedMessage(String text, String code) {
        AiItem item = new AiItem();
        item.type = "0";
        AiItemContent content = new AiItemContent();
        content.text = text;
        content.code = code;
        item.content = content;
        item.created_time = System.currentTimeMillis();
        appendItem(item);
        saveItem(item);
    }

    // placeholder item shown while a reply is pending; it is not stored
    private void addLoadingItem() {
        AiItem item = new AiItem();
        item.type = "999";
        appendItem(item);
    }

    private ArrayList<AiItem> removeLoadingItem(ArrayList<AiItem> items) {
        // Searching from the end and stopping at the first match removes only the newest
        // placeholder. The same list object is changed and returned.
        for (int i = items.size() - 1; i >= 0; i --) {
            AiItem item = items.get(i);
            if("999".equals(item.type)){
                items.remove(i);
                break;
            }
        }
        return items;
    }

    private void saveItem(AiItem item){
        if(item == null){
            return;
        }
        // Wraps the single item so it goes through the batch insert.
        ArrayList<AiItem> items = new ArrayList<>();
        items.add(item);
        saveToDb(items);
    }

    private void saveToDb(ArrayList<AiItem> items) {
        if(items != null && items.size() > 0){
            // Each item is wrapped in an AiDBBean and inserted. Nothing is deleted, so the history
            // only grows. Batch failures are printed and not reported to the view.
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            Logger.log("saveToDB");
            for (AiItem item : items) {
                AiDBBean db = new AiDBBean();
                db.ai = item;
                ContentValues values = DatabaseParser.save(db);
                operations.add(ContentProviderOperation
                        .newInsert(DsxContract.Ai.CONTENT_URI)
                        .withValues(values)
                        .build());
            }
            try {
                activity.getContentResolver().applyBatch("com.obrodor.dsx.provider", operations);
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void initLoader() {
        // 100886 is this loader's id in the activity's LoaderManager.
        activity.getSupportLoaderManager().initLoader(100886, null, this);
    }

    // reads up to 20 older items from the local history, skipping the ones already shown
    public ArrayList<AiItem> loadHistoryPage(int size) {
        ArrayList<AiItem> items = new ArrayList<>();
        // Until the loader delivers a cursor, the result is empty.
        if(cursor != null){
            Logger.log("mCursor count:" + cursor.getCount());
            ArrayList<AiDBBean> temp = new ArrayList<>();
            // Reading starts at row count − size − 1 and moves backward, treating the last row as
            // the newest. For example, with 50 rows and 10 items shown, rows 39 down to 20 are
            // read. When size is at least the row count, nothing is read.
            if (cursor.getCount() - size - 1 >= 0) {
                cursor.moveToPosition(cursor.getCount() - size - 1);
                while (!cursor.isBeforeFirst()) {
                    temp.add(DatabaseParser.read(cursor, AiDBBean.class));
                    cursor.moveToPrevious();
                    if (temp.size() >= 20) {
                        break;
                    }
                }
            }
            if(temp.size() > 0) {
                ArrayList<AiItem> target = view.currentItems();
                for (AiDBBean ai : temp) {
                    // temp runs from newest to oldest, and each entry is inserted at index 0. So
                    // the result runs from oldest to newest, with rows 20 to 39 followed by the
                    // current items.
                    target.add(0, ai.ai);
                }
                items.addAll(target);
            }
        }
        return items;
    }

    public void displayItems(ArrayList<AiItem> items) {
        // A null or empty page is skipped, so the adapter keeps what it shows.
        if(items != null && items.size() > 0 ){
            view.appendItems(items);
        }
    }

    public void onPublishSuccess() {
        addAiMessage(activity.getString(R.string.ai_pub_suc_tip));
    }

    public void onTrialResult(Intent intent) {
        try {
            // The "result" extra is URL-decoded as UTF-8 and added as a message with code "7".
            String result = URLDecoder.decode(intent.getStringExtra("result"),"UTF-8");
            Logger.log("getNewExtras result:" + result);
            addCodedMessage(result,"7");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void handleLaunchIntent() {
        if(activity.getIntent() != null){
            Intent intent = activity.getIntent();
            // trialMode is set only here, so a later intent cannot change it.
            trialMode = intent.getBooleanExtra("ai_trial",false);
            String linkCode = activity.getIntent().getStringExtra("code");
            if(!TextUtils.isEmpty(linkCode)){
                // Codes "5" and "6" each add a preset message carrying the same code. Any other
                // code is ignored.
                switch (linkCode){
                    case "5":
                        addCodedMessage(activity.getString(R.string.ai_fill_in_cv_text), "5");
                        break;
                    case "6":
                        addCodedMessage(activity.getString(R.string.ai_calculate_text), "6");
                        break;
                }
            }
        }
    }

    private void sendTrialDelivery() {
        if(trialMode && !trialTriggered){
            handleInput(activity.getString(R.string.ai_simulated_delivery));
            AnalyticsManager.logEvent("2-9");
            trialTriggered = true;
        }
    }

    public void onNewIntent() {
        if(activity.getIntent() != null){
            String linkCode = activity.getIntent().getStringExtra("code");
            // Only null is checked here, but an empty string matches no case, so it is ignored as
            // well.
            if(linkCode != null){
                switch (linkCode){
                    case "5":
                        addCodedMessage(activity.getString(R.string.ai_fill_in_cv_text), "5");
                        break;
                    case "6":
                        addCodedMessage(activity.getString(R.string.ai_calculate_text), "6");
                        break;
                }
            }
        }
    }

    public void onButtonClick(String netType, Bundle args) {
        // Types "4" to "6" open trial screens, "7" needs a non-empty delivery_id in args, and "8"
        // sends the canned text through the same path as typed input. Other values do nothing.
        switch (netType) {
            case "4":
                AppNavigator.openTrialFirstStep(activity);
                break;
            case "5":
                AppNavigator.openTrialSecondStep(activity);
                break;
            case "6":
                AppNavigator.openTrialThirdStep(activity);
                break;
            case "7":
                if(args != null){
                    String deliveryId = args.getString("delivery_id");
                    if (!TextUtils.isEmpty(deliveryId)) {
                        AppNavigator.openTrialDelivery(activity, deliveryId);
                    }
                }
                break;
            case "8":
                handleInput(activity.getString(R.string.ai_simulated_delivery));
                AnalyticsManager.logEvent("2-10");
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The query covers the whole table in the provider's default order, which loadHistoryPage
        // relies on when it treats the last row as the newest.
        return new CursorLoader(activity, DsxContract.Ai.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor is kept for later paging by loadHistoryPage rather than read here.
        cursor = data;
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
