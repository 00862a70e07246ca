/*
 * Hosts the AI chat screen: a refreshable recycler list of AiItem entries above an input view. The
 * activity acts as the View2 for AiPresenter, which owns loading, sending and storage. The
 * presenter reads the list through currentItems and replaces it through showItems, appendItems or
 * insertItems. The activity forwards typed text, item button taps, pull-to-refresh and two in-app
 * broadcasts to the presenter. In onCreate the presenter and its loader are created before the
 * views, and the launch intent is handled last, once the adapter exists, so any message it adds
 * can be displayed.
 */
package com.obrodor.dsx.modules.ai;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.AiItem;
import com.obrodor.dsx.modules.ai.widget.AiChatAdapter;
import com.obrodor.dsx.modules.ai.widget.AiEditView;
import com.obrodor.dsx.widget.smartrecycler.SmartRefreshRecyclerView;
import com.obrodor.lib.BaseBroadCastReceiver;
import com.obrodor.lib.Logger;

import java.util.ArrayList;

public class AiActivity extends BaseActivity implements View.OnClickListener, AiContract.View2
        ,AiEditView.AiEditViewActionListener, AiChatAdapter.ItemActionListener, AiChatAdapter.SuggestRefreshListener
        ,SmartRefreshRecyclerView.OnRefreshListener{

    private AiPresenter presenter;
    private AiEditView editView;
    private SmartRefreshRecyclerView recyclerView;
    private AiChatAdapter adapter;
    private RelativeLayout mBackRl;

    /**
     * The receiver calls presenter, which is assigned in onCreate before registerActions runs. The
     * trial-result intent is handed over whole, because the presenter reads its "result" extra
     * itself.
     */
    private BaseBroadCastReceiver receiver = new BaseBroadCastReceiver() {
        @Override
        protected void onReceiveAction(Context context, String action, Intent intent) {
            if ("com.obrodor.dsx.PUBLIC_SUCCESS".equals(action)) {
                presenter.onPublishSuccess();
                return;
            }
            if("com.obrodor.dsx.TRIAL_CALCULATE_SUCCESS".equals(action)){
                presenter.onTrialResult(intent);
            }
        }
    };

    private void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obrodor.dsx.PUBLIC_SUCCESS");
        filter.addAction("com.obrodor.dsx.TRIAL_CALCULATE_SUCCESS");
        // Not exported, so only broadcasts sent from inside this app are delivered. Before API 33
        // the flag is ignored, so the app's own signature permission guards the receiver instead.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private void unregisterActions() {
        // Pairs with the registration made in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_bottom_to_top_in,R.anim.activity_open_bottom_to_top_out);
        setContentView(R.layout.activity_ai);
        addKeyboardListener();
        presenter = new AiPresenter(this,this);
        presenter.initLoader();
        bindViews();
        registerActions();
        presenter.handleLaunchIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before presenter.onNewIntent, because the presenter reads the "code"
        // extra from activity.getIntent(). Without it, the presenter would see the launch intent
        // again.
        setIntent(intent);
        presenter.onNewIntent();
    }

    @Override
    protected void applyStatusBarStyle() {
        super.applyStatusBarStyle();
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(0x00000000);
        } else {
            getWindow().setStatusBarColor(0xFFBBBBBB);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume asks the presenter to load from the server, so returning from another
        // screen refreshes the chat.
        presenter.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterActions();
    }

    private void bindViews() {
        editView = (AiEditView) findViewById(R.id.ai_et);
        editView.setOnAiEditViewActionListener(this);
        recyclerView = (SmartRefreshRecyclerView) findViewById(R.id.smart_refresh_recycler_view_ai);
        adapter = new AiChatAdapter();
        adapter.setRefreshListener(this);
        adapter.setItemActionListener(this);
        recyclerView.setRecyclerViewAdapter(adapter);
        recyclerView.setOnSmartRefreshRecyclerViewListener(this);
        mBackRl = (RelativeLayout) findViewById(R.id.rl_back);
        mBackRl.setOnClickListener(this);
    }

    @Override
    protected void onKeyboardShown(int height) {
        super.onKeyboardShown(height);
        editView.onShowKeyboard();
        scrollToLatest();
    }

    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();
        editView.onHideKeyboard();
        // Undoes the stack-from-end set by onInputChanged.
        recyclerView.setStackFromEnd(false);
        scrollToTop();
    }

    @Override
    public void onSend(String text) {
        presenter.sendMessage(text);
    }

    @Override
    public void onInputChanged() {
        // While the list can still scroll down, it switches to stacking from the end. Otherwise it
        // jumps to the last item.
        if(recyclerView.canScrollDown()){
            recyclerView.setStackFromEnd(true);
        }else{
            scrollToTop();
        }
    }

    @Override
    public void onRefresh() {
        // The current item count is passed as the offset, so each pull reads the next older page
        // from the cursor. The returned list already includes the current items, and an empty
        // result leaves the adapter unchanged. Refreshing is finished at once because the read is
        // synchronous.
        presenter.displayItems(presenter.loadHistoryPage(adapter != null ? adapter.getItemCount() : 0));
        recyclerView.finishRefreshing();
    }

    private void scrollToLatest() {
        if(recyclerView != null && adapter != null){
            // Targets the last index with an animated scroll.
            recyclerView.scrollToPositionSmooth(adapter.getItemCount() - 1);
        }
    }

    private void scrollToTop() {
        if(recyclerView != null && adapter != null){
            // Also targets the last index, but without animation.
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public ArrayList<AiItem> currentItems() {
        // Builds a new list holding the same item objects, so the presenter can add or remove
        // entries without touching the adapter's list until one of the update methods is called.
        ArrayList<AiItem> items = new ArrayList<>();
        if(adapter != null){
            items.addAll(adapter.getItems());
        }
        return items;
    }

    @Override
    public void showItems(ArrayList<AiItem> items) {
        if(adapter != null){
            // showItems, appendItems and insertItems all pass the full list to updateItems. They
            // differ only in scrolling afterwards: showItems animates to the last item,
            // appendItems does not scroll, and insertItems jumps to the last item.
            adapter.updateItems(items);
        }
        scrollToLatest();
    }

    @Override
    public void appendItems(ArrayList<AiItem> items) {
        if(adapter != null){
            adapter.updateItems(items);
        }
    }


    @Override
    public void insertItems(ArrayList<AiItem> items) {
        if(adapter != null){
            adapter.updateItems(items);
        }
        scrollToTop();
    }

    @Override
    public void onRefreshStart() {
        showLoadingCancelable(true);
    }

    @Override
    public void onRefreshEnd() {
        dismissDialogs();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The close animation is set right after super.finish() so it replaces the default exit
        // transition.
        overridePendingTransition(R.anim.activity_close_top_to_bottom_in,R.anim.activity_close_top_to_bottom_out);
    }

    @Override
    public void onItemAction(String netType, Bundle args) {
        Logger.log("AiActivity onAiAdapterButtonClick netType:" + netType);
        presenter.onButtonClick(netType,args);
    }



}
