/*
 * Lists the knowledge-base categories in an indexed list with fast scrolling and a search box, and
 * opens DocumentListActivity for the tapped category. onCreate builds mList from a hard-coded
 * array of five names and gives each entry a carNameEn from ChineseCharToEn.getAllFirstLetter.
 * ContentAdapter shows that list with letter headers and an A to Z section index, both based on
 * the first character of carNameEn. initWidgetEvent wires clicks on the main list and a text
 * watcher that filters mList into a separate search list. Both lists send the chosen carName as
 * the "name" extra, which DocumentListActivity compares with its own five names.
 */
package com.dalnetix.providerchina.ui.activity.knowledgebase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.beans.general.Car;
import com.dalnetix.providerchina.utils.ChineseCharToEn;
import com.dalnetix.providerchina.views.indexablelist.IndexableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SelectCarActivity extends BaseActivity {

    private EditText mSearchCondition = null;
    private ListView mSearchListView = null;
    private IndexableListView mListView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_select_city);
        super.onCreate(savedInstanceState);
        setupToolbar(R.drawable.back_arrow, getString(R.string.brand_list));

        mSearchCondition = findViewById(R.id.e_search_condition);
        mSearchListView = findViewById(R.id.l_city_list);
        mListView = findViewById(R.id.indexable_listview);
        // With fast scrolling on, the list can query the adapter's SectionIndexer methods to jump
        // by letter.
        mListView.setFastScrollEnabled(true);

        // Single quotes become double quotes so that the literal parses as JSON. The names are the
        // exact strings DocumentListActivity compares against.
        JSONArray array = JSONArray.parseArray("[{'name':'案例分析'},{'name':'比亚迪'},{'name':'保时捷'},{'name':'领克'},{'name':'蔚来汽车'}]".replaceAll("'", "\""));

        ChineseCharToEn c = new ChineseCharToEn();
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            Car temp = new Car();
            temp.carName = object.getString("name");
            // carNameEn is read by its first character for headers and section jumps, and by
            // prefix in search. The adapter calls charAt(0) and substring(0, 1) on it, so it has
            // to be non-empty.
            temp.carNameEn = c.getAllFirstLetter(temp.carName);
            mList.add(temp);
        }

        ContentAdapter adapter = new ContentAdapter(this, mList);
        mListView.setAdapter(adapter);
        initWidgetEvent();
    }

    /**
     * Initialized when the object is constructed, so it exists before onCreate fills it; the main
     * adapter wraps this same list.
     */
    private List<Car> mList = new ArrayList<Car>();
    protected String TAG = "11SelectCityActivity";

    protected void initWidgetEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                // arg2 indexes mList directly because the adapter serves mList in the same order.
                Car selectedCity = mList.get(arg2);
                Intent intent = new Intent(SelectCarActivity.this, DocumentListActivity.class);
                intent.putExtra("name", selectedCity.carName);
                startActivity(intent);

            }
        });

        mSearchCondition.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is upper-cased before matching so that lower-case input can still match
                // carNameEn by prefix. Chinese characters are unchanged by upper-casing, so they
                // still match carName by prefix. For example, "b" becomes "B" and keeps every
                // entry whose carNameEn starts with B.
                String condition = mSearchCondition.getText().toString().toUpperCase(Locale.getDefault());
                if (condition == null || condition.equals("")) {
                    // An empty box hides the search list and leaves only the full indexed list.
                    mSearchListView.setVisibility(View.GONE);
                } else {
                    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                    for (Car city : mList) {
                        if (city.carName.startsWith(condition)
                                || (city.carNameEn != null && city.carNameEn.startsWith(condition))) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("cityName", city.carName);
                            list.add(map);
                        }
                    }
                    if (list.size() > 0) {
                        String[] str = { "cityName" };
                        int[] id = { R.id.city_name };
                        // A new SimpleAdapter is built on each change, binding the map key
                        // "cityName" to the city_name view of the city_item layout.
                        SimpleAdapter adapter = new SimpleAdapter(
                                SelectCarActivity.this, list, R.layout.city_item, str,
                                id);
                        mSearchListView.setAdapter(adapter);
                        mSearchListView.setVisibility(View.VISIBLE);
                        // This listener is replaced on every change and captures the filtered
                        // list, so arg2 indexes the matches rather than mList. A negative position
                        // is ignored.
                        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                                    long arg3) {
                                if (arg2 < 0) {
                                    return;
                                }
                                Intent intent = new Intent(
                                        SelectCarActivity.this,
                                        DocumentListActivity.class);
                                intent.putExtra("name",
                                        list.get(arg2).get("cityName"));
                                startActivity(intent);
                            }
                        });
                    } else {
                        // With no matches the search list is hidden rather than shown empty.
                        mSearchListView.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    private Car getCityByName(String name) {
        for (Car city : mList) {
            city.carName.equals(name);
        }
        return null;
    }

    private class ContentAdapter extends BaseAdapter implements SectionIndexer {

        private Context mContext;
        private List<Car> mCarList;
        /**
         * The letters A to Z form the sections, one for each index from 0 to 25.
         */
        private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        public ContentAdapter(Context context, List<Car> list) {
            super();
            this.mCarList = list;
            this.mContext = context;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < getCount(); i++) {
                String sortStr = getSections()[sectionIndex].toString();
                Car car = getItem(i);
                char firstChar = car.carNameEn.charAt(0);
                char secondChar = sortStr.charAt(0);
                if(firstChar == secondChar){
                    return i;
                }
            }

            return 0;
        }

        @Override
        public Object[] getSections() {
            // A new array of one-letter strings is built on every call, in the same order as
            // mSections.
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++) {
                sections[i] = String.valueOf(mSections.charAt(i));
            }
            return sections;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return mCarList.size();
        }

        @Override
        public Car getItem(int position) {
            return mCarList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            ViewHolder holder;
            // New rows store their three subviews in a ViewHolder kept in the view's tag, so
            // recycled rows skip the lookups.
            if (convertView == null) {
                view = LayoutInflater.from(this.mContext).inflate(R.layout.city_item, null);
                holder = new ViewHolder();
                holder.cityCatalog = view.findViewById(R.id.city_catalog);
                holder.cityName = view.findViewById(R.id.city_name);
                holder.cityCatalogNode = view.findViewById(R.id.l_city_catalog);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // A header shows wherever the first letter of carNameEn differs from the row above.
            // Row 0 always gets one because its previous letter is taken as empty. Entries with
            // the same letter share one header only when they are adjacent in mList.
            String previewStr = position == 0 ? "" : mCarList.get(position - 1).carNameEn.substring(0, 1);
            String curStr = mCarList.get(position).carNameEn.substring(0, 1);
            if (!curStr.equals(previewStr)) {
                holder.cityCatalogNode.setVisibility(View.VISIBLE);
                holder.cityCatalog.setText(curStr);
            } else {
                holder.cityCatalogNode.setVisibility(View.GONE);
            }

            holder.cityName.setText(mCarList.get(position).carName);
            return view;
        }
    }

    /**
     * Holds the header container, its letter text and the name view of one city_item row.
     */
    static class ViewHolder {
        LinearLayout cityCatalogNode;
        TextView cityCatalog;
        TextView cityName;
    }
}
