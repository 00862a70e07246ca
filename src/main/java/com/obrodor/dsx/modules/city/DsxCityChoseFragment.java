/*
 * Runs a two-pane city picker: tapping a province fills a grid with its cities, and a header shows
 * the province name, an all-country option and a hot-cities block. The selection lives in cityId,
 * selectedProvince and selectedProvinceId, which both adapters, the click handlers and
 * updateHeader read. selectCity may run before or after onCreateView, because it checks each view
 * and adapter for null, and onCreateView falls back to the first province only when no province
 * was set. Picking a grid city or the all-country option reports it through the registered
 * CityChoseListener.
 */
package com.obrodor.dsx.modules.city;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxCity;
import com.obrodor.dsx.beans.DsxProvince;
import com.obrodor.dsx.session.CityManager;
import com.obrodor.dsx.widget.IdViewHolder;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;
import com.obrodor.lib.widget.BaseListAdapter;

import java.util.List;

public class DsxCityChoseFragment extends BaseFragment {

    /**
     * Receives the tapped city, which is either a grid entry or the all-country city from
     * CityManager.
     */
    public interface CityChoseListener {
        void onCityChosen(DsxCity city);
    }

    /**
     * Id of the city shown as selected, with "-1" marking the all-country option. Grid cells
     * compare it with their city's city_id when they bind.
     */
    private String cityId;

    /**
     * Optional: while it is null, picks only update the screen and are not reported.
     */
    private CityChoseListener listener;

    public void setListener(CityChoseListener listener) {
        this.listener = listener;
    }

    /**
     * Binds provinces to rows and highlights the row whose city_id equals selectedProvinceId with
     * a visible indicator, bold text and a darker color.
     */
    class ProvinceListAdapter extends BaseListAdapter<DsxProvince> {

        public ProvinceListAdapter(Context context, List<DsxProvince> items) {
            super(context, items);
        }

        private int[] provinceIds = {
                R.id.province_name,
                R.id.select_indicator,
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is passed in, and the IdViewHolder
            // stored in its tag is reused on later binds.
            if (convertView == null) {
                convertView = createItemView(position, parent);
            }
            bindItemView(position, convertView, (IdViewHolder) convertView.getTag());
            return convertView;
        }


        private View createItemView(int position, ViewGroup parent) {
            View rootView = inflater.inflate(R.layout.item_list_province, parent, false);
            rootView.setTag(new IdViewHolder(rootView, provinceIds));
            return rootView;
        }

        private void bindItemView(int position, View convertView, IdViewHolder holder) {
            DsxProvince province = (DsxProvince) getItem(position);
            TextView name = (TextView) holder.findView(R.id.province_name);
            View selectIndicator = holder.findView(R.id.select_indicator);
            name.setText(province.name);
            // Both branches set the indicator, typeface and color, so a recycled row never keeps
            // the highlight of the province it showed before.
            if (province.city_id.equals(selectedProvinceId)) {
                selectIndicator.setVisibility(View.VISIBLE);
                name.setTypeface(Typeface.DEFAULT_BOLD);
                name.setTextColor(ContextCompat.getColor(context, R.color.dsx_dark_222));
            } else {
                selectIndicator.setVisibility(View.GONE);
                name.setTypeface(Typeface.DEFAULT);
                name.setTextColor(ContextCompat.getColor(context, R.color.dsx_gray_555));
            }
        }
    }

    private ListView provinceListView;
    private GridView cityGridView;
    private ProvinceListAdapter provinceAdapter;


    /**
     * Province whose sub_list fills the city grid; its city_id is mirrored in selectedProvinceId.
     */
    private DsxProvince selectedProvince;

    /**
     * Binds the current province's cities to grid cells and marks the cell whose city_id equals
     * cityId through setSelected.
     */
    class CityGridAdapter extends BaseListAdapter<DsxCity> {

        public CityGridAdapter(Context context) {
            super(context);
        }

        private int[] cityNameIds = {
                R.id.city_name
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createItemView(position, parent);
            }
            bindItemView(position, convertView, (IdViewHolder) convertView.getTag());
            return convertView;
        }

        private View createItemView(int position, ViewGroup parent) {
            View rootView = inflater.inflate(R.layout.item_gird_city, parent, false);
            rootView.setTag(new IdViewHolder(rootView, cityNameIds));
            return rootView;
        }

        private void bindItemView(int position, View convertView, IdViewHolder holder) {
            DsxCity city = (DsxCity) getItem(position);
            TextView name = (TextView) holder.findView(R.id.city_name);
            name.setText(city.name);
            // Selection is set in both branches because grid cells are recycled across provinces.
            if (city.city_id.equals(cityId)) {
                name.setSelected(true);
            } else {
                name.setSelected(false);
            }
        }
    }

    private CityGridAdapter cityAdapter;
    private TextView provinceNameView;
    private View hotCityLayout;
    private View allCountryView;

    /**
     * Compared by the province adapter and by updateHeader to choose the row highlight, the header
     * title and whether the hot block shows.
     */
    private String selectedProvinceId;

    /**
     * Looks up the province that holds cityId through CityManager and makes it current; the lookup
     * must return a province, since its city_id is read at once. Each view update below is
     * guarded, so a call before onCreateView only stores the state for onCreateView to use.
     */
    public void selectCity(String cityId) {
        this.cityId = cityId;
        selectedProvince = CityManager.getInstance().getProvinceByCityId(cityId);
        selectedProvinceId = selectedProvince.city_id;
        if (provinceAdapter != null) {
            provinceAdapter.notifyDataSetChanged();
        }
        if (cityAdapter != null) {
            // Checked positions are cleared before the items are swapped so the previous
            // province's grid state does not carry over.
            cityGridView.clearChoices();
            cityAdapter.setItems(selectedProvince.sub_list);
            cityAdapter.notifyDataSetChanged();
            updateHeader();
        }
        if (allCountryView != null) {
            if ("-1".equals(cityId)) {
                allCountryView.setSelected(true);
            } else {
                allCountryView.setSelected(false);
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_chose_city, container, false);
        provinceListView = (ListView) rootView.findViewById(R.id.provinces);

        provinceAdapter = new ProvinceListAdapter(getActivity(), CityManager.getInstance().getProvinces());
        provinceListView.setAdapter(provinceAdapter);

        // Without an earlier selectCity call the first province is shown, so CityManager must
        // supply at least one province.
        if (selectedProvince == null) {
            selectedProvince = (DsxProvince) CityManager.getInstance().getProvinces().get(0);
            selectedProvinceId = selectedProvince.city_id;
        }

        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug("doOnItemClick: " + position);
                DsxProvince province = (DsxProvince) parent.getAdapter().getItem(position);
                if (null != province) {
                    Logger.debug("doOnItemClick: " + province.name);
                    // A province tap changes only which cities are listed. cityId stays as it was,
                    // so the earlier city keeps its highlight if it appears in the new list.
                    selectedProvince = province;
                    selectedProvinceId = province.city_id;
                    provinceAdapter.notifyDataSetChanged();
                    cityGridView.clearChoices();
                    cityAdapter.setItems(selectedProvince.sub_list);
                    updateHeader();
                }
            }
        });

        cityGridView = (GridView) rootView.findViewById(R.id.city_grid);
        cityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DsxCity city = (DsxCity) parent.getAdapter().getItem(position);
                if (null != city) {
                    // The city is recorded as selected before the listener runs; the hosting
                    // activity finishes inside onCityChosen.
                    cityId = city.city_id;
                    if (listener != null) {
                        listener.onCityChosen(city);
                    }
                    updateHeader();
                }
            }
        });

        cityAdapter = new CityGridAdapter(getActivity());
        cityGridView.setAdapter(cityAdapter);
        cityAdapter.setItems(selectedProvince.sub_list);
        provinceNameView = (TextView) rootView.findViewById(R.id.province_name);
        provinceNameView.setText(selectedProvince.name);

        // This block is the one updateHeader shows only for the hot cities group.
        hotCityLayout = rootView.findViewById(R.id.all_country_layout);
        allCountryView = rootView.findViewById(R.id.all_country_city_name);

        if ("-1".equals(cityId)) {
            allCountryView.setSelected(true);
        } else {
            allCountryView.setSelected(false);
        }


        allCountryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Choosing all countries stores "-1" and reports the city object that CityManager
                // provides for that option, not a grid entry.
                cityId = "-1";
                updateHeader();
                if (listener != null) {
                    listener.onCityChosen(CityManager.getInstance().getAllCountryCity());
                }

            }
        });

        // Sizes the all-country cell to a third of the screen width left after 151dp. For example,
        // a 1080px screen at density 3 gives (1080 - 453) / 3 = 209px, and integer division drops
        // any remainder.
        int totalWid = ScreenUtil.getScreenWidth();
        int preOffsetPx = AndroidUtils.dpToPx(getActivity(), 151);
        int cityBallWid = (totalWid - preOffsetPx) / 3;
        ViewGroup.LayoutParams p = allCountryView.getLayoutParams();
        p.width = cityBallWid;
        allCountryView.setLayoutParams(p);

        // Runs once every view exists, so the header, hot block and all-country selection match
        // the state set before or during creation.
        updateHeader();

        return rootView;
    }


    /**
     * Brings the hot-cities block, the all-country selection and the title in line with
     * selectedProvinceId and cityId. It uses the views directly, so it must run only after
     * onCreateView has assigned them.
     */
    private void updateHeader() {
        // "-2" is the id of the hot cities group
        if ("-2".equals(selectedProvinceId)) {
            hotCityLayout.setVisibility(View.VISIBLE);
        } else {
            hotCityLayout.setVisibility(View.GONE);
        }

        if ("-1".equals(cityId)) {
            allCountryView.setSelected(true);
        } else {
            allCountryView.setSelected(false);
        }

        if ("-2".equals(selectedProvinceId)) {
            // The hot group gets a fixed string title instead of a province name.
            provinceNameView.setText(R.string.hot_cities);
        } else {
            provinceNameView.setText(selectedProvince.name);
        }
    }

}
