package com.obrodor.dsx.modules.mine.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxMineAsk;

/**
 * The asks list of the mine tab. Topic rows are drawn as in the other person's list; an empty list
 * gets the "no asks yet" row (type 1) that MineAskFragment adds.
 */
public class MineAskAdapter extends com.obrodor.dsx.modules.otherPerson.adapter.MineAskAdapter {

    private LayoutInflater inflater;

    public MineAskAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (((DsxMineAsk) getItem(position)).getType() == 1) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_mine_ask_empty, parent, false);
            }
            return convertView;
        }
        return super.getView(position, convertView, parent);
    }
}
