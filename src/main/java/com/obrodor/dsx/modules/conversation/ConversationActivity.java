/*
 * Runs a one-to-one conversation screen. It binds the title, the message list and the input box,
 * and hands all data work to ConversationPresenter, which calls back through the view contract
 * this activity implements. User actions come in from the edit view (send, input change), from the
 * pull-to-refresh list (older history) and from a broadcast receiver (new-message notice), and
 * each is passed on to the presenter. The presenter reads the list through getItems, which returns
 * a copy, edits that copy and pushes it back through setItems, prependItems or showInitialItems.
 * All three replace the adapter's contents and differ only in how they scroll afterwards. Keyboard
 * show and hide events adjust stacking and scrolling.
 */
package com.obrodor.dsx.modules.conversation;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.ConversationItem;
import com.obrodor.dsx.modules.conversation.widget.ConversationAdapter;
import com.obrodor.dsx.modules.conversation.widget.ConversationEditView;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.widget.smartrecycler.SmartRefreshRecyclerView;
import com.obrodor.lib.BaseBroadCastReceiver;
import com.obrodor.lib.util.ToastUtils;

import java.util.ArrayList;

public class ConversationActivity extends BaseActivity implements ConversationContract.ConversationView,
        ConversationEditView.ConversationEditListener, SmartRefreshRecyclerView.OnRefreshListener {
    private TextView titleView;
    private ConversationAdapter adapter;
    private ConversationEditView editView;
    private SmartRefreshRecyclerView recyclerView;
    private ConversationPresenter presenter;//表现层

    //1.点击类
    private ThrottledClickListener backClickListener = new ThrottledClickListener() {
        @Override
        protected void doClick(View v) {
            if (v.getId() == R.id.rl_conversation_top_back) {
                finish();
            }
        }
    };

    //2.接收新消息通知--开始轮询数据
    private BaseBroadCastReceiver newConversationReceiver = new BaseBroadCastReceiver() {
        @Override
        protected void onReceiveAction(Context context, String action, Intent intent) {
            // The action is checked again even though the filter registers only this one. The
            // presenter then uses the uuid extra to decide whether the notice is for this
            // conversation.
            if ("com.obrodor.dsx.NEW_CONVERSATION".equals(action)) {
                presenter.onNewConversation(intent);
            }
        }
    };

    private void registerNewConversationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obrodor.dsx.NEW_CONVERSATION");
        // Registered in onCreate and removed in onDestroy, so notices keep arriving for the whole
        // life of the activity, including while it is paused.
        registerReceiver(newConversationReceiver, filter);
    }

    private void unregisterNewConversationReceiver() {
        unregisterReceiver(newConversationReceiver);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        //屏幕键盘监听
        addKeyboardListener();
        // The presenter must exist before bindViews, because the listeners set there call methods
        // that use it.
        presenter = new ConversationPresenter(this, this);
        bindViews();
        // initFromIntent runs after bindViews so that setTitle finds titleView; earlier, its null
        // check would silently drop the title. loadInitial comes next because it needs the uuid
        // read from the intent.
        presenter.initFromIntent();
        presenter.loadInitial();
        registerNewConversationReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the single registration in onCreate, so the receiver is always registered by
        // the time it is removed here.
        unregisterNewConversationReceiver();
        super.onDestroy();
    }

    @Override
    protected void applyStatusBarStyle() {
        super.applyStatusBarStyle();
        //依据安卓版本信息，设置状态栏样式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().setStatusBarColor(0xFFBBBBBB);
        }
    }

    private void bindViews() {
        findViewById(R.id.rl_conversation_top_back).setOnClickListener(backClickListener);
        //标题栏--名字
        titleView = (TextView) findViewById(R.id.tv_top_conversation_name);
        //编辑发送
        editView = (ConversationEditView) findViewById(R.id.et_conversation);
        editView.setOnConversationEditViewActionListener(this);
        //聊天内容展示
        recyclerView = (SmartRefreshRecyclerView) findViewById(R.id.smart_refresh_recycler_view_conversation);
        //聊天内容适配器实例化
        adapter = new ConversationAdapter();
        recyclerView.setRecyclerViewAdapter(adapter);
        recyclerView.setOnSmartRefreshRecyclerViewListener(this);
    }

    private void scrollToLatest() {
        if (recyclerView != null && adapter != null) {
            // Requests a smooth scroll to the last adapter position. The null checks cover calls
            // that arrive before bindViews has run.
            recyclerView.scrollToPositionSmooth(adapter.getItemCount() - 1);
        }
    }

    private void scrollToLatestSmooth() {
        if (recyclerView != null && adapter != null) {
            // Same target as scrollToLatest, but it jumps there with scrollToPosition instead of
            // animating.
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    //3.打开(隐藏)键盘
    @Override
    protected void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);
        //1.编辑界面高亮处理--界面刷新
        editView.onShowKeyboard();
        //2.列表滑动到最后一项
        scrollToLatest();
    }

    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();
        //1.编辑界面高亮处理--界面刷新
        editView.onHideKeyboard();
        //2.取消从底部堆叠
        recyclerView.setStackFromEnd(false);
        //3.聊天内容滑动到最后一项
        scrollToLatestSmooth();
    }

    @Override
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void showToast(int string) {
        ToastUtils.makeToast(string);
    }


    @Override
    public ArrayList<ConversationItem> getItems() {
        // Returns a fresh copy, so callers can add to or reorder it without touching the adapter
        // until they pass it back through one of the set methods.
        ArrayList<ConversationItem> items = new ArrayList<>();
        if (adapter != null) {
            items.addAll(adapter.getItems());
        }
        return items;
    }

    @Override
    public void setItems(ArrayList<ConversationItem> items) {
        if (adapter != null) {
            // The adapter empties the list it is given after copying it, so callers must not read
            // items afterwards.
            adapter.setItems(items);
        }
        scrollToLatest();
    }

    @Override
    public void prependItems(ArrayList<ConversationItem> items) {
        if (adapter != null) {
            // Replaces the whole adapter list like setItems but does not scroll, so the user's
            // place is kept when older history is put in front or a letter id is written into an
            // item.
            adapter.setItems(items);
        }
    }

    @Override
    public void showInitialItems(ArrayList<ConversationItem> items) {
        if (adapter != null) {
            adapter.setItems(items);
        }
        // Used for the first load, where the list jumps straight to the newest item instead of
        // animating.
        scrollToLatestSmooth();
    }

    @Override
    public void finishRefresh() {
        if (recyclerView != null) {
            recyclerView.finishRefreshing();
        }
    }

    @Override
    public void setInputText2(String text) {
        if (editView != null) {
            editView.setInputText(text);
        }
    }

    //4.下拉刷新
    @Override
    public void onRefresh() {
        // Pull-to-refresh asks for older messages. When there is nothing to page from, the
        // presenter ends the refresh indicator itself.
        presenter.loadHistory();
    }

    //5.发送信息
    @Override
    public void onSend(String message) {
        presenter.sendMessage(message);
    }

    @Override
    public void onInputChanged() {
        // If the list can still scroll further down, it is stacked from the end instead of
        // scrolled; otherwise it jumps to the last item. onKeyboardHidden undoes the stacking.
        if (recyclerView.canScrollDown()) {
            recyclerView.setStackFromEnd(true);
        } else {
            scrollToLatestSmooth();
        }
    }
}
