/*
 * Drives the conversation screen. It reads the partner uuid and the title from the launching
 * intent, loads messages through the API presenter and sends new ones through
 * StartConversationRequest. Both API objects are built in the constructor with anonymous
 * callbacks: loaded data goes to handleResponse, and confirmed sends go to appendLocalMessage and
 * then updateLetterId. No message list is kept here. Every change fetches a copy from the view
 * with getItems, edits it and hands it back, so the view's adapter is the only store.
 * initFromIntent must run before any load or send, since each of them passes the uuid it sets.
 */
package com.obrodor.dsx.modules.conversation;

import android.content.Intent;
import android.text.TextUtils;

import com.obrodor.dsx.R;
import com.obrodor.dsx.api.presenter.StartConversationRequest;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.ConversationData;
import com.obrodor.dsx.beans.ConversationItem;
import com.obrodor.dsx.beans.UserInfo;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.lib.util.AndroidUtils;

import java.util.ArrayList;

public class ConversationPresenter {
    private static final long POLL_INTERVAL_MS = 1 * 60 * 1000;

    private ConversationContract.ConversationView view;//聊天页面
    private BaseActivity activity;
    private com.obrodor.dsx.api.presenter.ConversationPresenter conversationApi;
    private StartConversationRequest messageSender;//发起对话请求
    private String uuid;//对话对方或者hr 的uuid
    private String userName;//对话title--人名或者公司名

    public ConversationPresenter(ConversationContract.ConversationView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
        conversationApi = new com.obrodor.dsx.api.presenter.ConversationPresenter(this.activity, new com.obrodor.dsx.api.presenter.ConversationPresenter.ConversationView() {
            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public void onConversationLoaded(ConversationData data, com.obrodor.dsx.api.presenter.ConversationPresenter.LoadType type) {
                handleResponse(data, type);
            }

            @Override
            public void onConversationStateChanged(com.obrodor.dsx.api.presenter.ConversationPresenter.LoadType type) {
                //1.仅刷新加载消息状态
                if (type == com.obrodor.dsx.api.presenter.ConversationPresenter.LoadType.HISTORY) {
                    // Only a history load ends the pull-to-refresh indicator here.
                    ConversationPresenter.this.view.finishRefresh();
                }
            }
        });
        messageSender = new StartConversationRequest(this.activity, new StartConversationRequest.StartConversationCallback() {
            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public void onConversationStarted(String letterId, int type, String message) {
                //1.创建本地消息数据-并更新列表
                int position = appendLocalMessage(message);
                //2.更新发送成功请求信息
                updateLetterId(position, letterId);
            }

            @Override
            public void onConversationError(String message) {
                // On failure, the callback's message string is written into the input box.
                ConversationPresenter.this.view.setInputText2(message);
            }
        });
    }


    public void initFromIntent() {
        if (activity.getIntent() != null) {
            uuid = activity.getIntent().getStringExtra("uuid");
            userName = activity.getIntent().getStringExtra("user_name");
            // The title is set only when the user_name extra is non-empty; otherwise the title
            // view keeps whatever the layout gives it.
            if (!TextUtils.isEmpty(userName)) {
                view.setTitle(userName);
            }
        }
    }

    //1.发送消息
    public void sendMessage(String content) {
        // Empty input is dropped silently. Text that AndroidUtils.isBlank flags shows a toast
        // instead of being sent.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (AndroidUtils.isBlank(content)) {
            view.showToast(R.string.all_whitespace_tip);
            return;
        }
        // A plain text send passes -1 as the batch id.
        sendLetter(content, -1);
    }

    //2.开始或者重新请求对话
    public void loadInitial() {
        if (conversationApi != null) {
            conversationApi.loadInitialConversation(uuid);
        }
    }

    //3.下拉刷新历史数据
    public void loadHistory() {
        ArrayList<ConversationItem> items = view.getItems();
        // Older history is paged from the letter id of the first item shown. With an empty list
        // there is no anchor, so the refresh is simply ended.
        if (conversationApi != null && items.size() > 0) {
            conversationApi.loadHistory(uuid, items.get(0).letter_id);
        } else {
            view.finishRefresh();
        }
    }

    //4.轮询获取最新对话信息
    private void pollNewMessages() {
        ArrayList<ConversationItem> items = view.getItems();
        if (conversationApi != null) {
            // New messages are requested after the last item's letter id; with no items an empty
            // string is passed instead.
            String lastLetterId = items.size() > 0 ? items.get(items.size() - 1).letter_id : "";
            conversationApi.pollConversation(uuid, lastLetterId);
        }
    }

    //5.接收新消息通知，并更新数据
    public void onNewConversation(Intent intent) {
        String pollUUID = intent.getStringExtra("uuid");
        if (!TextUtils.isEmpty(pollUUID)) {
            // Notices for other conversations are ignored; only a matching uuid starts a poll.
            if (pollUUID.equals(uuid)) {
                pollNewMessages();
            }
        }
    }

    //6.发送信息==网络请求
    private void sendLetter(String content, int batch_id) {
        if (messageSender != null) {
            messageSender.startConversation(uuid, content, batch_id);
        }
    }

    //7.创建本地消息数据-并更新列表
    private int appendLocalMessage(String content) {
        //1.创建本地消息数据
        ConversationItem item = new ConversationItem();
        // "right" marks the current user's own messages, which the adapter draws with the
        // right-side layouts. The time is stored as epoch milliseconds in a string because the
        // adapter parses it with Long.valueOf.
        item.position = "right";
        item.content = content;
        item.time = String.valueOf(System.currentTimeMillis());
        UserInfo info = UserManager.getInstance().getUserInfo();
        item.uuid = info.uuid;
        item.name = info.name;
        item.avatar = info.avatar;

        //2.更新列表
        return addItem(item);
    }

    //8.追加消息并更新列表
    private int addItem(ConversationItem item) {
        ArrayList<ConversationItem> items = view.getItems();
        items.add(item);
        // Index of the new item in the list about to be handed to the view; for example, with 5
        // items after the add it is 4. updateLetterId later uses it.
        int position = items.size() - 1;//当前消息项对应的索引
        view.setItems(items);//设置每一项的数据集合
        return position;
    }

    //9.更新发送消息请求参数
    private void updateLetterId(int position, String letterId) {
        ArrayList<ConversationItem> items = view.getItems();
        // An out-of-range position skips the write, but the list is still pushed back to the view.
        if (position < items.size() && position >= 0) {
            ConversationItem item = items.get(position);
            if (item != null) {
                item.letter_id = letterId;
            }
        }
        view.prependItems(items);
    }

    //10.处理信息列表的拉去动作
    private void handleResponse(ConversationData data, com.obrodor.dsx.api.presenter.ConversationPresenter.LoadType type) {
        ArrayList<ConversationItem> items = new ArrayList<>();
        switch (type) {
            case INITIAL:
                // The first page replaces the list outright, and the adapter empties data.list
                // after copying it.
                view.showInitialItems(data.list);
                break;
            case HISTORY:
                //1.更新消息列表数据
                items.addAll(data.list);
                items.addAll(view.getItems());
                view.prependItems(items);
                //2.停止刷新
                view.finishRefresh();
                break;
            case POLLING:
                // Polled messages go after the existing ones, and setItems then scrolls to the
                // newest.
                items = view.getItems();
                items.addAll(data.list);
                view.setItems(items);
                break;
            default:
                break;
        }
    }
}
