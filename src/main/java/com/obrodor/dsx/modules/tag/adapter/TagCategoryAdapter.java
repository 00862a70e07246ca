/*
 * Binds a list of tag categories to rows that each show a name, a ChooseTagView of that category's
 * tags, an expand arrow and a separator. At most one row is tracked as expanded through
 * expandedPosition, together with each category's own isShowAllTags flag; tapping an arrow updates
 * both and rebinds every row. Tag taps in any row toggle membership in one shared selectedTags
 * list and report that list to the TagsChangedListener.
 */
package com.obrodor.dsx.modules.tag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.DsxTagCategoryData;
import com.obrodor.dsx.widget.taglist.ChooseTagView;
import com.obrodor.lib.collection.ListFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签种类列表
 */
public class TagCategoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * One list shared by every row. The same live list is returned by getSelectedTags and passed
     * to the listener, so changes show up in both places.
     */
    public ArrayList<DsxTag> selectedTags;
    private Context context;
    private TagsChangedListener listener;
    private List<DsxTagCategoryData> categories;
    /**
     * Index of the category whose tags are all shown, or -1 when none is expanded. It has to stay
     * in step with the categories' isShowAllTags flags.
     */
    private int expandedPosition = -1;

    public TagCategoryAdapter(Context context) {
        this.selectedTags = new ArrayList<>();
        this.context = context;
        this.categories = ListFactory.create();
        this.inflater = LayoutInflater.from(context);
    }

    public void setCategories(List<DsxTagCategoryData> categories) {
        // The expanded category object is remembered before the list is replaced, then found again
        // by indexOf. For example, if index 2 held C and the new list is [A, C, D], the index
        // becomes 1; if C is absent, it becomes -1.
        DsxTagCategoryData expanded = expandedPosition >= 0 ? this.categories.get(expandedPosition) : null;
        this.categories.clear();
        this.categories.addAll(categories);
        expandedPosition = expanded != null ? this.categories.indexOf(expanded) : -1;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setListener(TagsChangedListener listener) {
        this.listener = listener;
    }

    public ArrayList<DsxTag> getSelectedTags() {
        return selectedTags;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        return categories != null && position < categories.size() ? categories.get(position) : null;
    }

    public List<DsxTagCategoryData> getCategories() {
        return categories;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever setCategories reorders the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_tag_category, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DsxTagCategoryData category = categories.get(position);
        // Captured at bind time. notifyDataSetChanged rebinds every visible row after each arrow
        // tap, so this value is fresh when the next tap happens.
        DsxTagCategoryData expandedCategory = null;
        if (expandedPosition >= 0) {
            expandedCategory = categories.get(expandedPosition);
        }
        holder.categoryName.setText(category.category_name);
        holder.tagsLayout.setTags(category.list);
        holder.tagsLayout.setIsShowAllLines(category.isShowAllTags);
        final DsxTagCategoryData finalExpandedCategory = expandedCategory;
        // If another row is expanded, it collapses and this row becomes expanded. If this same row
        // is expanded, the index resets to -1. If none is expanded, this row becomes expanded.
        // Finally this row's flag is flipped. For example, with row 1 open, tapping row 3 sets the
        // index to 3, sets row 1's flag to false and row 3's to true.
        holder.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalExpandedCategory != null) {//这里必须用原始值，因为当前值已经根据展开状态做了修改
                    if (finalExpandedCategory.category_name != category.category_name) {//其他项已展开，要更改position值
                        expandedPosition = position;
                        finalExpandedCategory.isShowAllTags = false;
                    } else {//同一项，是收起操作
                        expandedPosition = -1;
                    }
                } else {
                    expandedPosition = position;
                }
                category.isShowAllTags = !category.isShowAllTags;
                notifyDataSetChanged();
            }
        });
        // A new listener is made on each bind, but every one of them writes into the same
        // selectedTags.
        holder.tagsLayout.setTagOnClickListener(new DsxTagDialogClickListener());
        // Read after setTags and setIsShowAllLines. The arrow appears only when the tags take more
        // than two lines.
        if (holder.tagsLayout.getmTagLine() > 2) {
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setVisibility(View.GONE);
        }
        if (!category.isShowAllTags) {
            holder.arrow.setImageResource(R.mipmap.tag_arrow_down);
        } else {
            holder.arrow.setImageResource(R.mipmap.tag_arrow_up);
        }
        // The separator shows under every row except the last, since the last position yields
        // false here.
        boolean isLastItem = position == categories.size() - 1 ? false : true;
        if (isLastItem) {
            holder.separator.setVisibility(View.VISIBLE);
        } else {
            holder.separator.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class DsxTagDialogClickListener implements TagClickListener {

        public DsxTagDialogClickListener() {
        }

        @Override
        public void onTagClick(DsxTag tag, View v) {
            // Toggles by list equality, so tapping a selected tag again removes it. The listener
            // gets the whole updated list after each tap.
            if (selectedTags.contains(tag)) {
                selectedTags.remove(tag);
            } else {
                selectedTags.add(tag);
            }
            if (listener != null) {
                listener.onTagsChanged(selectedTags);
            }
        }
    }

    private class ViewHolder {
        TextView categoryName;
        ImageView arrow;
        ChooseTagView tagsLayout;
        View separator;

        ViewHolder(View view) {
            categoryName = (TextView) view.findViewById(R.id.category_name);
            arrow = (ImageView) view.findViewById(R.id.category_arrow);
            tagsLayout = (ChooseTagView) view.findViewById(R.id.category_tags_layout);
            separator = view.findViewById(R.id.category_sep);
        }
    }
}
