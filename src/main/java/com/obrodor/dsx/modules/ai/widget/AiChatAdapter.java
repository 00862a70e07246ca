/*
 * Feeds a RecyclerView chat list from a list of AiItem entries, turning each entry's type and
 * content code into one of several row layouts and binding its text, timestamp, links and buttons.
 * getItemViewType picks a view type from the item, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder hands the position and the whole list to that holder's bind.
 * Holders that are inner classes report user actions through the adapter's shared
 * ItemActionListener using string action codes, read at click time. Suggestion rows also report
 * reloads through a SuggestRefreshListener, which is handed to them only when they are created.
 */
package com.obrodor.dsx.modules.ai.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.beans.AiItem;
import com.obrodor.dsx.beans.AiTagItem;
import com.obrodor.dsx.beans.AiTopicItem;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.DsxTrialResultItem;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.AuthClickListener;
import com.obrodor.dsx.util.DsxUtils;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.util.ViewClickInterceptor;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.lib.Logger;
import com.obrodor.lib.serializable.Parser;
import com.obrodor.lib.util.AndroidUtils;

import java.util.ArrayList;

public class AiChatAdapter extends RecyclerView.Adapter {
    /**
     * Passed into each SuggestViewHolder's constructor, so it must be set before suggestion rows
     * are created; holders that already exist keep whatever listener they were given.
     */
    private SuggestRefreshListener refreshListener;
    private ItemActionListener itemActionListener;
    /**
     * Owned by the adapter; updateItems replaces its contents rather than the reference, so
     * getItems always returns this same list object.
     */
    private ArrayList<AiItem> items = new ArrayList<>();
    /**
     * Adapter-wide flag so the "2-2" analytics event fires at most once per adapter instance,
     * however often simulated-delivery rows are bound or recycled.
     */
    private boolean simulatedHintTracked = false;

    /**
     * onRefreshStart is called when a suggestion row's reload is tapped, and onRefreshEnd is
     * posted 500 ms after that row has been rebound.
     */
    public interface SuggestRefreshListener {
        void onRefreshStart();

        void onRefreshEnd();
    }

    public void setRefreshListener(SuggestRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Action codes sent by the shown holders: "4", "5" and "6" from the three button variants, "7"
     * with a Bundle holding "delivery_id" from simulated results, and "8" with null data from the
     * simulated-delivery link.
     */
    public interface ItemActionListener {
        void onItemAction(String code, android.os.Bundle data);
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.itemActionListener = listener;
    }

    /**
     * Copies the entries into the adapter's own list and then empties the list that was passed in,
     * so callers must not expect their argument to keep its contents after this call.
     */
    public void updateItems(ArrayList<AiItem> items) {
        this.items.clear();
        this.items.addAll(items);
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list; changes made through it are not shown until a notify method
     * is called.
     */
    public ArrayList<AiItem> getItems() {
        return items;
    }

    /**
     * View types come from getItemViewType: 0 is the typing indicator, 1 and 10 left text, 2 right
     * text, 3 publish-topic prompt, 4 suggestions, 5 training camp, 6 to 8 button rows, and 9 a
     * simulated result.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        Logger.log("onCreateViewHolder type:" + viewType);
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ai_inputting, parent, false);
                viewHolder = new InputtingViewHolder(view);
                break;
            }
            // Types 1 and 10 share one holder; LeftTextViewHolder.bind tells them apart by content
            // code "8", which adds the clickable simulated-delivery link.
            case 1:
            case 10: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ai_chat_left_text, parent, false);
                viewHolder = new LeftTextViewHolder(view);
                break;
            }
            case 2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ai_chat_right_text, parent, false);
                viewHolder = new RightTextViewHolder(view);
                break;
            }
            case 3: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ai_chat_left_pub_topic_single, parent, false);
                viewHolder = new PubTopicViewHolder(view);
                break;
            }
            case 4: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ai_item_suggest, parent, false);
                viewHolder = new SuggestViewHolder(view, refreshListener);
                break;
            }
            case 5: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ai_training_camp, parent, false);
                viewHolder = new TrainingCampViewHolder(view);
                break;
            }
            // Types 6, 7 and 8 inflate the same layout; the type passed to AiButtonViewHolder
            // chooses the button label and the action code it reports.
            case 6: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ai_chat_left_text_with_button, parent, false);
                viewHolder = new AiButtonViewHolder(view, 6);
                break;
            }
            case 7: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ai_chat_left_text_with_button, parent, false);
                viewHolder = new AiButtonViewHolder(view, 7);
                break;
            }
            case 8: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ai_chat_left_text_with_button, parent, false);
                viewHolder = new AiButtonViewHolder(view, 8);
                break;
            }
            case 9: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ai_simulated_result, parent, false);
                viewHolder = new SimulatedResultViewHolder(view);
                break;
            }
            // Any unmapped type, including -1 from getItemViewType, gets a zero-size placeholder
            // so the item takes no space in the list.
            default:
                viewHolder = createEmptyViewHolder(parent);
                break;
        }

        return viewHolder;
    }

    /**
     * Builds a bare View with 0x0 layout params wrapped in EmptyViewHolder; it has no content to
     * bind.
     */
    private RecyclerView.ViewHolder createEmptyViewHolder(ViewGroup parent) {
        View view = new View(parent.getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, 0);
        view.setLayoutParams(layoutParams);
        return new EmptyViewHolder(view);
    }

    /**
     * Each holder's bind receives the full list, not just the item, because the timestamp logic
     * compares against the previous entry. InputtingViewHolder and EmptyViewHolder match no branch
     * and are left as inflated.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        Logger.log("onBindViewHolder i:" + i);
        if (holder instanceof LeftTextViewHolder) {
            ((LeftTextViewHolder) holder).bind(i, items);
        } else if (holder instanceof RightTextViewHolder) {
            ((RightTextViewHolder) holder).bind(i, items);
        } else if (holder instanceof PubTopicViewHolder) {
            ((PubTopicViewHolder) holder).bind(i, items);
        } else if (holder instanceof SuggestViewHolder) {
            ((SuggestViewHolder) holder).bind(i, items);
        } else if (holder instanceof TrainingCampViewHolder) {
            ((TrainingCampViewHolder) holder).bind(i, items);
        } else if (holder instanceof SimulatedResultViewHolder) {
            ((SimulatedResultViewHolder) holder).bind(i, items);
        } else if (holder instanceof AiButtonViewHolder) {
            ((AiButtonViewHolder) holder).bind(i, items);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns -1 when the item is null, its type is empty, or its type/code pair is unmapped. For
     * example, type "0" with code "4" resolves to 6, a button row labelled for filling in a JD;
     * type "1" with code "0" resolves to 2, a right-side text row.
     */
    @Override
    public int getItemViewType(int position) {
        AiItem item = items.get(position);

        int viewType = -1;
        if (item != null && !AndroidUtils.isEmptyOrNull(item.type)) {
            Logger.log("getItemViewType item.type:" + item.type);
            switch (item.type) {
                case "0":
                    viewType = resolveViewType(item, "0", viewType);
                    break;
                case "1":
                    viewType = resolveViewType(item, "1", viewType);
                    break;
                // Type "999" maps straight to the typing-indicator row without looking at content.
                case "999":
                    viewType = 0;
                    break;
            }
            Logger.log("getItemViewType position:" + position
                    + "type:" + viewType);
        }

        return viewType;
    }

    /**
     * Returns defaultType unless content and a non-empty code are present. Only code "0" maps for
     * type0 "1" (to 2); for type0 "0", codes "0" to "8" map to 1, 3, 4, 5, 6, 7, 8, 9 and 10 as
     * listed below.
     */
    private int resolveViewType(AiItem item, String type0, int defaultType) {
        int viewType = defaultType;
        if (item.content != null && !AndroidUtils.isEmptyOrNull(item.content.code)) {
            switch (item.content.code) {
                case "0":
                    if ("1".equals(type0)) {
                        viewType = 2;
                    } else if ("0".equals(type0)) {
                        viewType = 1;
                    }
                    break;
                case "1":
                    if ("0".equals(type0)) {
                        viewType = 3;
                    }
                    break;
                case "2":
                    if ("0".equals(type0)) {

                        viewType = 4;
                    }
                    break;
                case "3":
                    if ("0".equals(type0)) {
                        viewType = 5;
                    }
                    break;
                case "8":
                    if ("0".equals(type0)) {
                        viewType = 10;
                    }
                    break;
                case "4":
                    if ("0".equals(type0)) {
                        viewType = 6;
                    }
                    break;
                case "5":
                    if ("0".equals(type0)) {
                        viewType = 7;
                    }
                    break;
                case "6":
                    if ("0".equals(type0)) {
                        viewType = 8;
                    }
                    break;
                case "7":
                    if ("0".equals(type0)) {
                        viewType = 9;
                    }
                    break;

            }
        }
        return viewType;
    }

    /**
     * Shows the timestamp on the first row, or when this item is more than 5 * 60 * 1000 (300,000)
     * units after the previous one; otherwise hides it. For example, previous 1,000,000 and
     * current 1,300,001 gives 300,001, which is shown, while a gap of exactly 300,000 is hidden.
     */
    public static void bindTimeLabel(int i, ArrayList<AiItem> items, AiItem item, TextView createdTimeView) {
        AiItem last = null;
        // Guards position 0, where i - 1 is -1, and any index past the end of the list; in both
        // cases last stays null and the time is always shown.
        if (i - 1 >= 0 && items.size() > i - 1) {
            last = items.get(i - 1);
        }
        if (last != null) {
            if (item.created_time - last.created_time > 5 * 60 * 1000L) {
                bindCreatedTime(item, createdTimeView);
            } else {
                // The text is cleared as well as hidden because holders are recycled and could
                // otherwise carry another row's time.
                createdTimeView.setVisibility(View.GONE);
                createdTimeView.setText("");
            }
        } else {
            bindCreatedTime(item, createdTimeView);
        }
    }

    /**
     * Hides the label when DsxUtils.formatRelativeTime returns null or empty text, so a row never
     * shows an empty timestamp area.
     */
    public static void bindCreatedTime(AiItem item, TextView createdTimeView) {
        String time = DsxUtils.formatRelativeTime(createdTimeView.getContext(), item.created_time);
        if (TextUtils.isEmpty(time)) {
            createdTimeView.setVisibility(View.GONE);
            createdTimeView.setText("");
        } else {
            createdTimeView.setVisibility(View.VISIBLE);
            createdTimeView.setText(time);
        }
    }

    /**
     * Inner class rather than static because it reads the adapter's itemActionListener and
     * simulatedHintTracked.
     */
    public class LeftTextViewHolder extends RecyclerView.ViewHolder {
        public TextView chatText, createdTimeView;

        public LeftTextViewHolder(View itemView) {
            super(itemView);
            chatText = itemView.findViewById(R.id.tv_chat_left);
            createdTimeView = itemView.findViewById(R.id.tv_created_time);
        }

        public void bind(int i, ArrayList<AiItem> items) {
            AiItem item = items.get(i);
            String text = item.content.text;
            // Code "8" rows show the item text, then a greeting string, then a clickable string
            // coloured with mainPurple; tapping it sends action "8" with null data.
            if ("8".equals(item.content.code)) {
                ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ContextCompat.getColor(itemView.getContext(), R.color.mainPurple));
                    }

                    @Override
                    public void onClick(@NonNull View editView) {
                        if (itemActionListener != null) {
                            itemActionListener.onItemAction("8", null);
                        }
                    }
                };
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                stringBuilder.append(text);
                stringBuilder.append(itemView.getContext().getString(R.string.ai_simulated_delivery_hello));
                SpannableString spannableString = new SpannableString(itemView.getContext().getString(R.string.ai_simulated_delivery));
                // The span covers the whole appended string, from 0 to its length, so any part of
                // that phrase triggers the click.
                spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.append(spannableString);
                // A ClickableSpan only receives taps when the TextView has a LinkMovementMethod
                // set.
                chatText.setMovementMethod(new LinkMovementMethod());
                chatText.setText(stringBuilder);
                // Uses the adapter-level flag, so the event is logged once for the first
                // simulated-delivery hint bound, not once per row.
                if (!simulatedHintTracked) {
                    //2-2：模拟投递提示出现
                    AnalyticsManager.logEvent("2-2");
                    simulatedHintTracked = true;
                }
            } else {
                chatText.setText(text);
            }
            AiChatAdapter.bindTimeLabel(i, items, item, createdTimeView);
        }
    }

    /**
     * Static because it needs no adapter state; it shows the item text and the timestamp rule.
     */
    public static class RightTextViewHolder extends RecyclerView.ViewHolder {
        public TextView chatText, createdTimeView;

        public RightTextViewHolder(View itemView) {
            super(itemView);
            chatText = itemView.findViewById(R.id.tv_chat_right);
            createdTimeView = itemView.findViewById(R.id.tv_created_time);
        }

        public void bind(int i, ArrayList<AiItem> items) {
            AiItem item = items.get(i);
            chatText.setText(item.content.text);
            AiChatAdapter.bindTimeLabel(i, items, item, createdTimeView);

        }
    }

    /**
     * The publish-topic click listener is attached once in the constructor and does not depend on
     * the bound item, so bind only sets the text and time.
     */
    public static class PubTopicViewHolder extends RecyclerView.ViewHolder {
        public TextView chatText, createdTimeView;
        public RelativeLayout pubTopicLayout;

        public PubTopicViewHolder(View itemView) {
            super(itemView);
            chatText = itemView.findViewById(R.id.tv_chat_left);
            pubTopicLayout = itemView.findViewById(R.id.rl_pub_topic);
            pubTopicLayout.setOnClickListener(new AuthClickListener() {
                @Override
                protected void doClick(View view) {
                    AppNavigator.openPublishTopic(itemView.getContext());
                }
            });
            createdTimeView = itemView.findViewById(R.id.tv_created_time);
        }

        public void bind(int i, ArrayList<AiItem> items) {
            AiItem item = items.get(i);
            chatText.setText(item.content.text);
            AiChatAdapter.bindTimeLabel(i, items, item, createdTimeView);

        }
    }

    /**
     * Shows up to three topic rows followed by up to three tag rows, rebuilt from scratch on every
     * bind; the reload button rebinds the same position, drawing a new random selection when a
     * list has more than three entries.
     */
    public static class SuggestViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout contentLayout;
        public RelativeLayout reloadLayout, pubTopicLayout;
        public TextView createdTimeView;
        private Context context;
        /**
         * List reference from the most recent bind, kept so the reload click can rebind without
         * going through the adapter.
         */
        private ArrayList<AiItem> items;
        private SuggestRefreshListener refreshListener;

        public SuggestViewHolder(View itemView, SuggestRefreshListener refreshListener) {
            super(itemView);
            this.refreshListener = refreshListener;
            context = itemView.getContext();
            contentLayout = itemView.findViewById(R.id.itemSuggestContent);
            pubTopicLayout = itemView.findViewById(R.id.rl_pub_topic);
            pubTopicLayout.setOnClickListener(new AuthClickListener() {
                @Override
                protected void doClick(View view) {
                    AppNavigator.openPublishTopic(itemView.getContext());
                }
            });
            reloadLayout = itemView.findViewById(R.id.rl_itemSuggestHeaderReload);
            reloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the position set in bind; before the first bind it is null,
                    // and the click does nothing.
                    if (v.getTag() == null) {
                        return;
                    }
                    Logger.log("onClick refresh");
                    if (refreshListener != null) {
                        refreshListener.onRefreshStart();
                    }
                    //刷新
                    int i = (int) v.getTag();
                    // Rebinding the same position draws a fresh random sample and rebuilds the
                    // rows, which is what makes the reload show different suggestions.
                    bind(i, items);
                    if (refreshListener != null) {
                        // onRefreshEnd is delayed 500 ms after the synchronous rebind;
                        // refreshListener was already checked non-null, and the captured value is
                        // a constructor parameter that does not change.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshListener.onRefreshEnd();
                            }
                        }, 500);
                    }
                }
            });
            createdTimeView = itemView.findViewById(R.id.tv_created_time);
        }

        /**
         * Rows are newly inflated on each bind, so when total is empty the answer-count view keeps
         * the layout's default text.
         */
        private void bindTag(View itemView, AiTagItem item) {
            TextView tagName = itemView.findViewById(R.id.tv_tag);
            tagName.setText(item.tag_name);
            ImageView icon = itemView.findViewById(R.id.iv_tag);
            ImageLoader.loadRemoteCroppedRoundedImage(item.tag_icon, icon, 7);
            TextView answerNum = itemView.findViewById(R.id.tv_answer_num);
            if (!AndroidUtils.isEmptyOrNull(item.total)) {
                answerNum.setText(context.getString(R.string.ai_answer_num, item.total));
            }
        }

        private void bindTopic(View itemView, AiTopicItem item) {
            TextView topicText = itemView.findViewById(R.id.itemSuggestTopicText);
            topicText.setText(item.topic);
        }

        /**
         * Position and list are stored before any views are built, so a later reload rebinds
         * exactly this item.
         */
        public void bind(int i, ArrayList<AiItem> items) {
            this.items = items;
            AiItem item = items.get(i);
            AiChatAdapter.bindTimeLabel(i, items, item, createdTimeView);
            if (item.content != null) {
                reloadLayout.setTag(i);
                contentLayout.removeAllViews();
                // tag_list and topic_list must be non-null. They are copied because sampleItems
                // clears and refills the list it is given, and the copies keep item.content's
                // lists whole across reloads.
                ArrayList<AiTagItem> tagList = new ArrayList<>(item.content.tag_list);
                ArrayList<AiTopicItem> topicList = new ArrayList<>(item.content.topic_list);
                // The reload button appears only when at least one list has more than three
                // entries, which is the only case in which sampling can change the result.
                if (tagList.size() > 3 || topicList.size() > 3) {
                    reloadLayout.setVisibility(View.VISIBLE);
                } else {
                    reloadLayout.setVisibility(View.GONE);
                }
                if (topicList.size() > 0) {
                    if (topicList.size() > 3) {
                        topicList = sampleItems(topicList, 3);
                    }
                    for (AiTopicItem topicItem : topicList) {
                        // Inflated with contentLayout as parent but attachToRoot false, so the
                        // layout params apply and addView below attaches the row.
                        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_ai_item_suggest_topic, contentLayout, false);
                        bindTopic(itemView, topicItem);
                        // The row's tag holds its own AiTopicItem, so the shared click logic reads
                        // the clicked item from the view rather than from the loop variable.
                        itemView.setTag(topicItem);
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AiTopicItem item = (AiTopicItem) view.getTag();
                                AppNavigator.openTopicDetailById(context, item.topic_id);
                            }
                        });
                        contentLayout.addView(itemView);
                    }
                }
                if (tagList.size() > 0) {
                    if (tagList.size() > 3) {
                        tagList = sampleItems(tagList, 3);
                    }
                    for (AiTagItem tagItem : tagList) {
                        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_ai_item_suggest_tag, contentLayout, false);
                        bindTag(itemView, tagItem);
                        itemView.setTag(tagItem);
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AiTagItem item = (AiTagItem) view.getTag();
                                // Builds a minimal DsxTag carrying only id, name and, when
                                // present, type, which must be numeric text because it goes
                                // through Integer.parseInt; an empty type keeps DsxTag's default.
                                DsxTag tag = new DsxTag();
                                tag.tag_id = item.tag_id;
                                tag.tag_name = item.tag_name;
                                if (!AndroidUtils.isEmptyOrNull(item.type)) {
                                    tag.type = Integer.parseInt(item.type);
                                }
                                AppNavigator.openTagTopicDetail(context, tag);
                            }
                        });
                        contentLayout.addView(itemView);
                    }
                }

                //获取最后一个元素，隐藏底部线条
                if (contentLayout != null && contentLayout.getChildCount() > 0) {
                    // Both the topic and the tag row layouts must contain R.id.itemTagBottom,
                    // because whichever row ends up last is looked up by that id.
                    contentLayout.getChildAt(contentLayout.getChildCount() - 1).findViewById(R.id.itemTagBottom).setVisibility(View.GONE);
                }
            }
        }

        /**
         * Untyped so the same method serves both topic and tag lists. It keeps `number` entries
         * chosen by AndroidUtils.randomSample, then replaces the contents of the list passed in
         * and returns that same list.
         */
        private ArrayList sampleItems(ArrayList tagList, int number) {
            int[] indices = AndroidUtils.randomSample(tagList.size(), number);
            ArrayList newItems = new ArrayList();
            for (int index = 0; index < indices.length; index++) {
                // Each sampled value is reduced by one before indexing, so the values are used as
                // one-based positions into tagList.
                newItems.add(tagList.get(indices[index] - 1));
            }
            // Writes the selection back into the argument, which is why callers pass copies of the
            // content lists.
            tagList.clear();
            tagList.addAll(newItems);
            newItems.clear();
            return tagList;
        }
    }

    /**
     * Shows the camp name and every topic in topic_list without sampling or a reload button;
     * topic_list must be non-null because it is copied.
     */
    public static class TrainingCampViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout contentLayout;
        public TextView campNameView, createdTimeView;
        private Context context;

        public TrainingCampViewHolder(View itemView) {
            super(itemView);
            createdTimeView = itemView.findViewById(R.id.tv_created_time);
            campNameView = itemView.findViewById(R.id.tv_camp_name);
            context = itemView.getContext();
            contentLayout = itemView.findViewById(R.id.ll_camp_content);
        }


        public void bind(int i, ArrayList<AiItem> items) {
            AiItem item = items.get(i);
            AiChatAdapter.bindTimeLabel(i, items, item, createdTimeView);
            if (item.content != null) {
                campNameView.setText(item.content.text);
                contentLayout.removeAllViews();
                // The copy is only iterated, not changed; every topic becomes a row that opens
                // that topic's detail when tapped.
                ArrayList<AiTopicItem> topicList = new ArrayList<>(item.content.topic_list);
                if (topicList.size() > 0) {
                    for (AiTopicItem topicItem : topicList) {
                        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_ai_item_suggest_topic, contentLayout, false);
                        bindTopic(itemView, topicItem);
                        itemView.setTag(topicItem);
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AiTopicItem item = (AiTopicItem) view.getTag();
                                AppNavigator.openTopicDetailById(context, item.topic_id);
                            }
                        });
                        contentLayout.addView(itemView);
                    }
                }

                //获取最后一个元素，隐藏底部线条
                if (contentLayout != null && contentLayout.getChildCount() > 0) {
                    contentLayout.getChildAt(contentLayout.getChildCount() - 1).findViewById(R.id.itemTagBottom).setVisibility(View.GONE);
                }
            }
        }

        private void bindTopic(View itemView, AiTopicItem item) {
            TextView topicText = itemView.findViewById(R.id.itemSuggestTopicText);
            topicText.setText(item.topic);
        }
    }

    /**
     * Backs every unmapped view type; it has zero size and is never bound.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inner class so its click handler can reach the adapter's itemActionListener; the listener is
     * read at click time, so it may be set after rows exist.
     */
    public class AiButtonViewHolder extends RecyclerView.ViewHolder {

        private TextView chatText, buttonText, createdTimeView;

        public AiButtonViewHolder(View itemView, int type) {
            super(itemView);
            createdTimeView = itemView.findViewById(R.id.tv_created_time);
            chatText = itemView.findViewById(R.id.tv_chat_left);
            buttonText = itemView.findViewById(R.id.tv_button_text);
            // The type is fixed when the holder is created, and RecyclerView reuses holders only
            // for the same view type, so the label set here stays correct across rebinds.
            switch (type) {
                case 6:
                    buttonText.setText(R.string.ai_fill_in_jd);
                    break;
                case 7:
                    buttonText.setText(R.string.ai_fill_in_cv);
                    break;
                case 8:
                    buttonText.setText(R.string.ai_start_calculate);
                    break;
            }
            itemView.findViewById(R.id.rl_button).setOnClickListener(new ViewClickInterceptor() {
                @Override
                protected void doClick(View view) {
                    // Maps view type to action code: 6 sends "4", 7 sends "5", 8 sends "6", each
                    // with null data.
                    switch (type) {
                        case 6:
                            //填写JD信息
                            if (itemActionListener != null) {
                                itemActionListener.onItemAction("4", null);
                            }
                            break;
                        case 7:
                            //填写简历信息
                            if (itemActionListener != null) {
                                itemActionListener.onItemAction("5", null);
                            }
                            break;
                        case 8:
                            //开始计算
                            if (itemActionListener != null) {
                                itemActionListener.onItemAction("6", null);
                            }
                            break;
                    }
                }
            });
        }


        public void bind(int i, ArrayList<AiItem> items) {
            AiItem item = items.get(i);
            AiChatAdapter.bindTimeLabel(i, items, item, createdTimeView);
            chatText.setText(item.content.text);
        }
    }

    /**
     * Typing-indicator row; everything comes from its layout and nothing is bound.
     */
    public static class InputtingViewHolder extends RecyclerView.ViewHolder {

        public InputtingViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Shows a parsed trial result and, when tapped, sends action "7" with the shown item's
     * delivery id.
     */
    public class SimulatedResultViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView, suitabilityView, createdTimeView, competitivenessScoreView, competitivenessPercentView;
        /**
         * Updated on each bind so the click listener, created once in the constructor, sends the
         * id of the item currently bound to this holder.
         */
        private String deliveryId;

        public SimulatedResultViewHolder(View itemView) {
            super(itemView);
            createdTimeView = itemView.findViewById(R.id.tv_created_time);
            nameView = itemView.findViewById(R.id.tv_simulated_result_name);
            suitabilityView = itemView.findViewById(R.id.tv_simulated_result_suitability);
            competitivenessScoreView = itemView.findViewById(R.id.tv_simulated_result_competitiveness_score);
            competitivenessPercentView = itemView.findViewById(R.id.tv_simulated_result_competitiveness_percent);
            itemView.findViewById(R.id.ll_simulated_result).setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void doClick(View view) {
                    //跳转投递详情
                    if (itemActionListener != null) {
                        Bundle data = new Bundle();
                        // A null deliveryId is put in the Bundle as-is; the receiver sees a null
                        // string under "delivery_id".
                        data.putString("delivery_id", deliveryId);
                        itemActionListener.onItemAction("7", data);
                    }
                }
            });
        }

        public void bind(int i, ArrayList<AiItem> items) {
            AiItem item = items.get(i);
            AiChatAdapter.bindTimeLabel(i, items, item, createdTimeView);
            // content.text holds the serialized result, which Parser.parse turns into a
            // DsxTrialResultItem whose fields fill the row.
            DsxTrialResultItem resultItem = Parser.parse(item.content.text, DsxTrialResultItem.class);
            deliveryId = resultItem.delivery_id;
            // The name is company and function joined with a hyphen, for example "Acme" and
            // "Analyst" become "Acme-Analyst".
            nameView.setText(resultItem.company + "-" + resultItem.function);
            // The match value is shown with a percent sign appended, for example 85 becomes "85%";
            // the rank percent is formatted into the ai_competitiveness_percent string.
            suitabilityView.setText(resultItem.match_value + "%");
            competitivenessScoreView.setText(String.valueOf(resultItem.competitive_score));
            competitivenessPercentView.setText(itemView.getContext().getString(R.string.ai_competitiveness_percent, String.valueOf(resultItem.competitiveness_rank_percent)));
        }
    }
}
