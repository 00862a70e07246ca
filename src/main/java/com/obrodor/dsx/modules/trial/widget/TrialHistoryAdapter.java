/*
 * Turns each DsxTrialResultItem into a row of the trial history list and reuses recycled row views
 * through an IdViewHolder built from viewIds. getView inflates and tags a row on first use.
 * bindView then fills the title, company, match percentage and competitiveness details, and picks
 * which of the two dividers to show. The visibility of the arrow, the change label and both
 * dividers is set for each item.
 */
package com.obrodor.dsx.modules.trial.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxTrialResultItem;
import com.obrodor.dsx.widget.IdViewHolder;
import com.obrodor.lib.widget.BaseListAdapter;

/**
 * The adapter of history trial list.
 *
 */
public class TrialHistoryAdapter extends BaseListAdapter<DsxTrialResultItem> {

    /**
     * Ids of the row's child views that each IdViewHolder is built with; bindView looks up only
     * these ids.
     */
    private static int[] viewIds = {
        R.id.position_name,
        R.id.match,
        R.id.cpts,
        R.id.company_name,
        R.id.arrow,
        R.id.update,
        R.id.divider,
        R.id.last_divider
    };

    public TrialHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IdViewHolder viewHolder;
        // A new row is inflated and tagged with its holder; a recycled row reuses the holder from
        // its tag.
        if (convertView == null) {
            convertView = inflateItem(position, parent);
            viewHolder = new IdViewHolder(convertView, viewIds);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (IdViewHolder) convertView.getTag();
        }
        bindView(position, convertView, viewHolder);
        return convertView;
    }

    private View inflateItem(int position, ViewGroup parent) {
        // attachToRoot is false because the list attaches the row itself, while passing parent
        // still gives the root its layout params.
        return inflater.inflate(R.layout.item_list_trial_history, parent, false);
    }

    private void bindView(int position, View convertView, IdViewHolder viewHolder) {
        DsxTrialResultItem item = getItem(position);
        ((TextView) viewHolder.findView(R.id.position_name)).setText(item.function);
        ((TextView) viewHolder.findView(R.id.company_name)).setText(item.company);

        ((TextView) viewHolder.findView(R.id.match)).setText(item.match_value + "%");
        // With no competitive data, the score is cleared and the arrow and update views are
        // hidden, so a recycled row does not keep its previous item's values.
        if (item.competitive != null) {
            ((TextView) viewHolder.findView(R.id.cpts)).setText(item.competitive
                .competitive_score + (item.is_refresh == 1 ? " (top" + item.competitive
                .competitiveness_rank_percent + "%)" : ""));

            ImageView arrow = (ImageView) viewHolder.findView(R.id.arrow);
            TextView updateOrSteady = (TextView) viewHolder.findView(R.id.update);
            // Only refreshed items (is_refresh == 1) show the arrow and change label. Only they
            // get the rank suffix on the score, so a score of 85 with rank 12 shows "85 (top12%)".
            if (item.is_refresh == 1) {
                arrow.setVisibility(View.VISIBLE);
                updateOrSteady.setVisibility(View.VISIBLE);
                // The sign of competitiveness_rank_float picks the look: below 0 is down in green,
                // above 0 is up in orange, and 0 is steady in gray. The label shows the absolute
                // value, so -3.5 reads as the down text followed by 3.5%.
                if (item.competitive.competitiveness_rank_float < 0) {
                    // Down
                    String percent = context.getString(R.string.cpts_down)
                        + Math.abs(item.competitive.competitiveness_rank_float) + "%";
                    arrow.setImageResource(R.drawable.arrow_down_green);
                    updateOrSteady.setText(percent);
                    updateOrSteady.setTextColor(0xff00a950);
                } else if (item.competitive.competitiveness_rank_float > 0) {
                    String percent = context.getString(R.string.cpts_up)
                        + Math.abs(item.competitive.competitiveness_rank_float) + "%";
                    arrow.setImageResource(R.drawable.arrow_up_orange);
                    updateOrSteady.setText(percent);
                    updateOrSteady.setTextColor(0xffff7c11);
                } else {
                    String percent = context.getString(R.string.cpts_steady);
                    arrow.setImageResource(R.drawable.steady);
                    updateOrSteady.setText(percent);
                    updateOrSteady.setTextColor(0xffbbbbbb);
                }
            } else {
                arrow.setVisibility(View.GONE);
                updateOrSteady.setVisibility(View.GONE);
            }
        } else {
            ((TextView) viewHolder.findView(R.id.cpts)).setText("");
            viewHolder.findView(R.id.arrow).setVisibility(View.GONE);
            viewHolder.findView(R.id.update).setVisibility(View.GONE);
        }

        View divider = viewHolder.findView(R.id.divider);
        View lastDivider = viewHolder.findView(R.id.last_divider);
        // Only the final position swaps the inner divider for last_divider.
        if (position == getCount() - 1) {
            divider.setVisibility(View.GONE);
            lastDivider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.VISIBLE);
            lastDivider.setVisibility(View.GONE);
        }
    }

}
