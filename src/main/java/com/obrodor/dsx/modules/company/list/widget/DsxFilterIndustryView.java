/*
 * Builds a two-column industry picker: a DsxDoubleListView whose left list holds parent
 * DsxFilterItem entries and whose right list holds the children of the parent last chosen, with a
 * reset/confirm bar below it. A left click loads that parent's children into the child adapter and
 * gives it the parent's id. A right click toggles the child's id in the child adapter's selection
 * and copies the resulting list into the parent adapter, which uses it for per-parent counts. The
 * id "0" is the "unlimit" entry and stands for no choice in both adapters. Confirm hands the child
 * adapter's selected ids to the listener.
 */
package com.obrodor.dsx.modules.company.list.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxFilterItem;
import com.obrodor.dsx.widget.DsxDoubleListView;
import com.obrodor.dsx.widget.IdViewHolder;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;
import com.obrodor.lib.widget.BaseListAdapter;

import java.util.ArrayList;

public class DsxFilterIndustryView extends LinearLayout {
    private DsxDoubleListView<DsxFilterItem, DsxFilterItem> doubleListView;
    private IndustryParentAdapter parentAdapter;
    private IndustryChildAdapter childAdapter;
    private View bottomBar;
    private TextView resetButton;
    private TextView confirmButton;
    /**
     * Receives the child adapter's selection when confirm is pressed; while it is null, confirm
     * does nothing.
     */
    private IndustryBottomActionListener bottomActionListener;

    public DsxFilterIndustryView(Context context) {
        this(context, null);
    }

    public DsxFilterIndustryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DsxFilterIndustryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 传入默认值选中
     */
    public void setInitialValue(ArrayList<String> initialValue) {
        // Needs parents from setAdapterData first; with no parents it returns without touching
        // either adapter.
        ArrayList<DsxFilterItem> list = (ArrayList<DsxFilterItem>) parentAdapter.getItems();
        if (list == null || list.size() == 0) {
            return;
        }
        // A null or empty value becomes the single id "0", the same state resetSelection produces.
        if (initialValue == null) {
            initialValue = new ArrayList<>();
        }
        if (initialValue.size() == 0) {
            initialValue.add("0");
        }
        boolean hasFoundParent = false;
        // Only the first id decides which parent is shown. It is matched against parent ids first,
        // then against each parent's child ids, and a match loads that parent's children. For
        // ["21","22"] with "21" a child of parent "2", parent "2" is highlighted and its children
        // are shown.
        String firstInitId = initialValue.get(0);
        for (int i = 0; i < list.size(); i++) {
            if (firstInitId.equals(list.get(i).id)) {
                selectParentItem(i, list);
                hasFoundParent = true;
                break;
            }
        }
        if (!hasFoundParent) {//如果没有找到对应的父类 去找对应的子项所属的父类
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < list.get(i).child.size(); j++) {
                    if (firstInitId.equals(list.get(i).child.get(j).id)) {
                        selectParentItem(i, list);
                        break;
                    }
                }
            }
        }

        //默认选中的子项
        if (childAdapter != null) {
            // All initial ids, not just the first, become the selection in both adapters; each
            // adapter clears its own list and copies them in.
            childAdapter.setSelectedIds(initialValue);
        }
        if (parentAdapter != null) {
            parentAdapter.setSelectedIds(initialValue);
        }
    }

    /**
     * Highlights the parent at index and shows its children; the parent id recorded here is what
     * toggleChild uses to tell a child entry carrying the parent's own id apart from ordinary
     * children.
     */
    private void selectParentItem(int index, ArrayList<DsxFilterItem> list) {
        //默认选中的父项
        if (parentAdapter != null) {
            parentAdapter.setSelectedParent(index);
        }
        if (childAdapter != null) {
            childAdapter.setParentId(list.get(index).id);
            childAdapter.setItems(list.get(index).child);
        }
    }

    public void setOnBottomActionClickListener(IndustryBottomActionListener listener) {
        this.bottomActionListener = listener;
    }

    /**
     * Only the parent list is filled; the right side keeps its single "unlimit" entry until a
     * parent is clicked or setInitialValue selects one.
     */
    public void setAdapterData(ArrayList<DsxFilterItem> items) {
        if (parentAdapter != null) {
            parentAdapter.setItems(items);
        }
    }

    private void initViews() {
        setOrientation(VERTICAL);
        doubleListView = new DsxDoubleListView<>(getContext());
        doubleListView.setBackgroundColor(Color.TRANSPARENT);
        parentAdapter = new IndustryParentAdapter(getContext());
        childAdapter = new IndustryChildAdapter(getContext());
        doubleListView.setLeftAdapter(parentAdapter);
        doubleListView.setRightAdapter(childAdapter);
        doubleListView.setOnItemClickListener(new DsxDoubleListView.OnDoubleItemClickListener() {
            @Override
            public void onLeftItemClick(int position) {
                if (childAdapter != null) {
                    childAdapter.setItems(parentAdapter.getItems().get(position).child);
                }
                if (parentAdapter != null) {
                    parentAdapter.setSelectedParent(position);
                }
                if (childAdapter != null && parentAdapter != null) {
                    childAdapter.setParentId(parentAdapter.getItems().get(position).id);
                }
            }

            @Override
            public void onRightItemClick(int position) {
                if (childAdapter != null) {
                    // toggleChild returns the child adapter's own list; setSelectedIds copies it
                    // into the parent adapter, which then recounts selected children for each
                    // parent row.
                    ArrayList<String> selectIds = childAdapter.toggleChild(position);
                    if (parentAdapter != null) {
                        parentAdapter.setSelectedIds(selectIds);
                    }
                }
            }
        });
        // Zero height with weight 1 makes the double list fill whatever height the wrap_content
        // bottom bar leaves.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.weight = 1f;
        doubleListView.setLayoutParams(params);

        //底部重置确认
        bottomBar = LayoutInflater.from(getContext()).inflate(R.layout.layout_filter_bottom_with_reset_confirm, this, false);
        // Inflated without attaching so it can be added after the double list with these
        // full-width, content-height params.
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomBar.setLayoutParams(bottomParams);
        resetButton = bottomBar.findViewById(R.id.tv_filter_reset);
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("reset");
                if (parentAdapter != null) {
                    // Both adapters go back to the "0" state; the child adapter also replaces its
                    // list with the single "unlimit" entry, so the right side shows only that
                    // entry until a parent is clicked.
                    parentAdapter.resetSelection();
                }
                if (childAdapter != null) {
                    childAdapter.resetSelection();
                }
            }
        });
        confirmButton = bottomBar.findViewById(R.id.tv_filter_confirm);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("confirm");
                if (bottomActionListener != null && childAdapter != null) {
                    // getSelectedIds returns the child adapter's own list, holding ids from every
                    // parent, or ["0"] when nothing is picked.
                    bottomActionListener.onConfirm(childAdapter.getSelectedIds());
                }
            }
        });

        // The double list is added first, so the bottom bar is laid out beneath it.
        addView(doubleListView);
        addView(bottomBar);
    }

    /**
     * Left list adapter: highlights the parent whose id equals selectedParentId and shows, beside
     * each name, how many of that parent's child ids are in selectedChildIds.
     */
    class IndustryParentAdapter extends BaseListAdapter<DsxFilterItem> {
        private String selectedParentId;
        /**
         * Copy of the child adapter's selection; the constructor's resetSelection starts it as
         * ["0"].
         */
        private ArrayList<String> selectedChildIds = new ArrayList<>();
        /**
         * Passed to IdViewHolder when a row is inflated; bindView then fetches these three views
         * through the holder.
         */
        private int[] viewIds = new int[]{R.id.tv_filter_industry_name, R.id.tv_filter_selected_child_num, R.id.select_indicator};
        //父类名称label最大宽度 后面可能要显示子项选中数量
        private int nameWidthLimit;

        public IndustryParentAdapter(Context context) {
            super(context);
            resetSelection();
            // Name width cap: a fixed fraction of the screen width minus 33dp. On a 1080px-wide
            // screen the fraction gives 469px, and if 33dp comes to 99px the cap is 370px.
            nameWidthLimit = (int) (ScreenUtil.getScreenWidth() * 0.43502825f) -
                    AndroidUtils.dpToPx(context, 2 * 15 + 3);
        }

        /**
         * Returns to the no-choice state: selectedParentId "0" and a selection of just ["0"].
         */
        public void resetSelection() {
            selectedParentId = "0";
            selectedChildIds.clear();
            selectedChildIds.add("0");
            notifyDataSetChanged();
        }

        /**
         * Stores the id rather than the index, because bindView compares each row's id to it.
         */
        public void setSelectedParent(int position) {
            selectedParentId = getItems().get(position).id;
            notifyDataSetChanged();
        }

        public void setSelectedIds(ArrayList<String> selectedIds) {
            selectedChildIds.clear();
            selectedChildIds.addAll(selectedIds);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = createView(parent);
            }
            IdViewHolder holder = (IdViewHolder) view.getTag();
            bindView(position, holder);
            return view;
        }

        private View createView(ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_list_filter_industry, parent, false);
            view.setTag(new IdViewHolder(view, viewIds));
            return view;
        }

        private void bindView(int position, IdViewHolder holder) {
            DsxFilterItem item = getItem(position);
            TextView nameLabel = (TextView) holder.findView(R.id.tv_filter_industry_name);
            View indicator = holder.findView(R.id.select_indicator);
            TextView selectChildNumLabel = (TextView) holder.findView(R.id.tv_filter_selected_child_num);

            nameLabel.setText(item.name);
            //默认不可见
            indicator.setVisibility(View.INVISIBLE);
            selectChildNumLabel.setVisibility(View.GONE);

            // Face, colour and indicator are set in both branches so a recycled row never keeps
            // the previous item's styling.
            if (item.id.equals(selectedParentId)) {
                nameLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                nameLabel.setTextColor(ContextCompat.getColor(context, R.color.dsx_dark_222));
                indicator.setVisibility(View.VISIBLE);
            } else {
                nameLabel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                nameLabel.setTextColor(ContextCompat.getColor(context, R.color.dsx_gray_555));
                indicator.setVisibility(View.INVISIBLE);
            }

            // Zero hides the count label and gives the name the full cap.
            int selectChildNum = countSelectedChildren(item.id);
            if (selectChildNum > 0) {
                String text = String.valueOf(selectChildNum);
                //处理父类名称label的最大宽度
                int textWidth = (int) Math.ceil(selectChildNumLabel.getPaint().measureText(text));
                // The name's max width shrinks by the count text's measured width so both fit
                // within the cap; with a 370px cap and a count "2" measuring 18px, the name may
                // use 352px.
                nameLabel.setMaxWidth(nameWidthLimit - textWidth);
                selectChildNumLabel.setText(text);
                selectChildNumLabel.setVisibility(View.VISIBLE);
            } else {
                nameLabel.setMaxWidth(nameWidthLimit);
                selectChildNumLabel.setText("");
                selectChildNumLabel.setVisibility(View.GONE);
            }

        }

        /**
         * Finds the parent by id and, for each of its children, adds one per matching entry in
         * selectedChildIds, returning at the first parent with that id. An id not found gives 0.
         */
        private int countSelectedChildren(String parentId) {
            int count = 0;
            for (int i = 0; i < getItems().size(); i++) {
                DsxFilterItem item = getItems().get(i);
                if (item.id.equals(parentId)) {
                    for (int j = 0; j < item.child.size(); j++) {
                        for (String id : selectedChildIds) {
                            if (id.equals(item.child.get(j).id)) {
                                count++;
                            }
                        }
                    }
                    return count;
                }
            }
            return count;
        }

    }

    /**
     * Right list adapter: shows the current parent's children with a check icon on selected ones
     * and keeps the multi-select id list that confirm reports.
     */
    class IndustryChildAdapter extends BaseListAdapter<DsxFilterItem> {
        private String parentId; //父项id 用于在右侧点击不含0的子项中移除已经选中的父项id
        private int[] childViewIds = new int[]{R.id.tv_filter_industry_child_name, R.id.iv_filter_industry_child_icon};
        /**
         * Ids chosen under all parents; ["0"] means nothing is chosen. toggleChild and
         * getSelectedIds hand out this list itself.
         */
        private ArrayList<String> selectedIds = new ArrayList<>();

        public IndustryChildAdapter(Context context) {
            super(context);
            resetSelection();
        }

        /**
         * Replaces the shown children with one synthetic "unlimit" entry whose id is "0" and
         * selects it; the constructor calls this, so that entry is what the right side starts
         * with.
         */
        public void resetSelection() {
            DsxFilterItem filterItem = new DsxFilterItem();
            filterItem.id = "0";
            filterItem.name = context.getString(R.string.unlimit);
            ArrayList<DsxFilterItem> list = new ArrayList<>();
            list.add(filterItem);
            setItems(list);
            selectedIds.clear();
            selectedIds.add("0");
            notifyDataSetChanged();
        }

        public void setSelectedIds(ArrayList<String> selectedIds) {
            this.selectedIds.clear();
            this.selectedIds.addAll(selectedIds);
            notifyDataSetChanged();
        }

        /**
         * Applies one click and returns the updated selection. With parentId "5", children
         * "5","51","52" and selection ["0"]: clicking "51" gives ["51"]; clicking "5" removes
         * every selected id belonging to this child list and gives ["5"]; clicking "5" again
         * empties the list, which falls back to ["0"]. Except for a click on "0", ids from other
         * parents' lists are left alone.
         */
        public ArrayList<String> toggleChild(int position) {
            DsxFilterItem item = getItems().get(position);
            //点击的不是"0"时切换该项的选中状态，否则只保留"0"
            if (!item.id.equals("0")) {
                // A real pick first cancels the "0" choice so it does not stay beside the new id.
                selectedIds.remove("0");
                boolean isSelected = false;
                //移除选中
                for (int i = 0; i < selectedIds.size(); i++) {
                    if (item.id.equals(selectedIds.get(i))) {
                        selectedIds.remove(i);
                        isSelected = true;
                        break;
                    }
                }
                // Only a newly picked id gets added; the loop above has already removed an id that
                // was selected.
                if (!isSelected) {
                    //置换父类id与子项id
                    if (item.id.equals(parentId)) {
                        // Picking the entry that carries the parent's own id replaces every
                        // specific child of this list already chosen.
                        ArrayList<String> repeatChild = new ArrayList<>();
                        for (int i = 0; i < selectedIds.size(); i++) {
                            for (int j = 0; j < getItems().size(); j++) {
                                if (selectedIds.get(i).equals(getItems().get(j).id)) {
                                    repeatChild.add(selectedIds.get(i));
                                }
                            }
                        }
                        selectedIds.removeAll(repeatChild);
                    } else {
                        // Picking an ordinary child drops the parent's own id, so the parent entry
                        // and its children are not selected together.
                        selectedIds.remove(parentId);
                    }
                    selectedIds.add(item.id);
                }
                // Deselecting the last id falls back to "0".
                if (selectedIds.size() == 0) {
                    selectedIds.add("0");
                }
            } else {
                // Clicking "0" wipes every id, including ones chosen under other parents.
                selectedIds.clear();
                selectedIds.add("0");
            }
            notifyDataSetChanged();
            return selectedIds;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        /**
         * Returns the adapter's own list, so the caller sees later toggles and resets.
         */
        public ArrayList<String> getSelectedIds() {
            return selectedIds;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = createView(parent);
            }
            IdViewHolder holder = (IdViewHolder) view.getTag();
            bindView(position, holder);
            return view;
        }

        private View createView(ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_list_filter_industry_child, parent, false);
            view.setTag(new IdViewHolder(view, childViewIds));
            return view;
        }

        /**
         * Icon and colour are set in both branches so recycled rows show the current item's state.
         */
        private void bindView(int position, IdViewHolder holder) {
            DsxFilterItem item = getItem(position);
            TextView nameLabel = (TextView) holder.findView(R.id.tv_filter_industry_child_name);
            ImageView indicator = (ImageView) holder.findView(R.id.iv_filter_industry_child_icon);
            nameLabel.setText(item.name);
            //判断是否在selected array中
            if (isSelected(item.id)) {
                indicator.setVisibility(View.VISIBLE);
                nameLabel.setTextColor(ContextCompat.getColor(context, R.color.dsx_blue_6a66ff));
            } else {
                indicator.setVisibility(View.GONE);
                nameLabel.setTextColor(ContextCompat.getColor(context, R.color.dsx_gray_555));
            }
        }

        private boolean isSelected(String value) {
            for (int i = 0; i < selectedIds.size(); i++) {
                if (selectedIds.get(i).equals(value)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Callback for the confirm button; the ids hold "0" when nothing is picked.
     */
    public interface IndustryBottomActionListener {
        void onConfirm(ArrayList<String> selectedIds);
    }
}
