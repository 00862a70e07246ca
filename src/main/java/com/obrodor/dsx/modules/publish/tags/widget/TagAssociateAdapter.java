/*
 * Fills a list of tag suggestions with one text row per DsxTag, coloring every place where the
 * current keyword appears in the tag name. getView reuses recycled rows through a holder kept in
 * each row's view tag. The holder reads the adapter's keyword field while binding, so setKeyword
 * has to be called before rows are shown.
 */
package com.obrodor.dsx.modules.publish.tags.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.lib.Logger;
import com.obrodor.lib.widget.BaseListAdapter;

public class TagAssociateAdapter extends BaseListAdapter<DsxTag> {

    /**
     * Text to highlight; bind calls isEmpty on it, so it must be non-null by the time any row is
     * bound.
     */
    private String keyword;


    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public TagAssociateAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder tagViewHolder;
        // A row is inflated and given a new holder only when no recycled view is offered; a
        // recycled row already carries its holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pub_tag_associate, parent, false);
            tagViewHolder = new TagViewHolder(convertView);
            convertView.setTag(tagViewHolder);
        } else {
            tagViewHolder = (TagViewHolder) convertView.getTag();
        }
        tagViewHolder.bind(getItem(position));
        return convertView;
    }

    public class TagViewHolder {
        public TextView tagNameView;

        public TagViewHolder(View view) {
            tagNameView = (TextView) view.findViewById(R.id.tv_tag_name);

        }

        public void bind(DsxTag tag) {
            Spannable spannableString = new SpannableString(tag.tag_name);
            Logger.debug("spannable spannableString:" + keyword);
            // An empty keyword is treated as no match, so the name is shown without spans.
            int index = keyword.isEmpty() ? -1 : tag.tag_name.indexOf(keyword);
            if (index == -1) {
                tagNameView.setText(tag.tag_name);
            } else {
                // 高亮所有匹配的关键字
                while (index != -1) {
                    Logger.debug("spannable index:" + index);
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPurple)),
                            index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tagNameView.setText(spannableString, TextView.BufferType.SPANNABLE);
                    // The next search starts one character after the previous match start, so
                    // overlapping matches are all colored: keyword "aa" in "aaa" is colored at 0–2
                    // and at 1–3.
                    index = tag.tag_name.indexOf(keyword, index + 1);
                }
            }

        }

    }
}
