/*
 * Provider home screen: a ViewPager of five case lists, where the page index 0 to 4 is also the
 * status passed to ProviderManager.getList. Each load caches its array in mHashData under the page
 * index, so a tap can find the case, store its ids in shared preferences and open
 * CaseDetailProviderActivity. onResume and the refresh action reload the current page and query
 * pending counts; pending cases to accept show a marker and switch to page 1. Rows with step "10"
 * register their id with MediaPlayManager and start the alert sound, while each load first resets
 * that set and stops the sound. A search jumps to page 0 and loads it with filter parameters, and
 * isSearch makes the pager's own page-change load skip once.
 */
package com.dalnetix.providerchina.ui.activity.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.ui.activity.MenuActivity;
import com.dalnetix.providerchina.utils.BadgeUtil;
import com.dalnetix.providerchina.utils.CheckUpdate;
import com.dalnetix.providerchina.utils.MediaPlayManager;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.StringUtil;
import com.dalnetix.providerchina.utils.ViewPaperUtil;
import com.dalnetix.providerchina.utils.WebSocketManagerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class HomeProviderActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private ViewPager mViewPager;
    private List<View> mListViews;
    private View mAll;
    private View mAccept;
    private View mDispatch;
    private View mWorking;
    private View mFinish;

    private View imgAccept;
    private View imgDispatch;

    /**
     * Key is the page index as a string ("0" to "4"), the same string each page's ListView carries
     * as its tag, so a click finds its array via parent.getTag().
     */
    private HashMap<String, JSONArray> mHashData = new HashMap<>();

    ProviderManager mProviderManager;

    /**
     * Page whose list onResume and the refresh action reload.
     */
    private int currentStatus = 0;
    private boolean isSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_provider);
        mContext = this;
        imgAccept = findViewById(R.id.img_accept);
        imgDispatch = findViewById(R.id.img_dispatch);
        setupToolbar(R.drawable.menu_icon, "服务商案件列表");
        // From Android O on the WebSocket service is started as a foreground service; older
        // versions use a plain startService.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(new Intent(mContext, WebSocketManagerService.class));
        } else {
            startService(new Intent(mContext, WebSocketManagerService.class));
        }

        mProviderManager = new ProviderManager(this);

        mViewPager = findViewById(R.id.id_viewpager);

        mListViews = new ArrayList<>();

        // Builds the five page lists; each one's tag i+"" ties it to its mHashData entry and to
        // the status used when loading it.
        for (int i = 0; i < 5; i++) {
            ListView item;
            item = (ListView) View.inflate(mContext, R.layout.item_grid, null);
            item.setTag(i + "");
            item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    // These lists have no header, so position is directly the index into the
                    // page's cached array.
                    if (position < 0) return;

                    String tag = parent.getTag().toString();
                    Intent intent = new Intent(mContext, CaseDetailProviderActivity.class);
                    // Reads the array cached for the tapped page; an entry exists only once that
                    // page's load has returned.
                    String caseHistoryId = mHashData.get(tag).
                            getJSONObject(position).getString("case_history_id");
                    // Case-history id and case id are saved to shared preferences before opening
                    // the detail screen; ETADialog later reads "case_history_id" from there.
                    PrefUtils.setSharedPrefStringData(mContext, "case_history_id", caseHistoryId);
                    PrefUtils.setSharedPrefStringData(mContext, "case_id", mHashData.get(tag).
                            getJSONObject(position).getString("case_id"));
                    intent.putExtra("case_history_id", caseHistoryId);
                    startActivity(intent);


                }
            });
            mListViews.add(item);
        }

        mAll = findViewById(R.id.lin_all);
        mAccept = findViewById(R.id.lin_accept);
        mDispatch = findViewById(R.id.lin_dispatch);
        mWorking = findViewById(R.id.lin_working);
        mFinish = findViewById(R.id.lin_finish);
        mAll.setOnClickListener(this);
        mAccept.setOnClickListener(this);
        mDispatch.setOnClickListener(this);
        mWorking.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        // Tab selection is driven by the pager: every page change reports its index here, which
        // becomes currentStatus and triggers an unfiltered load of that page.
        new ViewPaperUtil(this, mViewPager).bind(mListViews, new ViewPaperUtil.IGetCurrentSelectIndex() {
            @Override
            public void getSelectIndex(int index) {
                // a search loads page 0 itself, so skip the load caused by its page switch
                if (isSearch) {
                    isSearch = false;
                    return;
                }
                currentStatus = index;
                getData(index, null);
            }
        });
        // Page 0 is the starting page; onResume loads it right after creation.
        currentStatus = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen checks for an app upgrade, reloads the current page and
        // re-queries pending counts.
        new CheckUpdate().checkUpgrade(this, null);
        getData(currentStatus, null);
        ProviderManager.checkUnCase(mContext, new ProviderManager.ICallback() {
            @Override
            public void invoke(JSONObject jsonObject) {

                if (jsonObject.getIntValue("pending_dispatched") > 0) {
                    imgDispatch.setVisibility(View.VISIBLE);
                } else {
                    imgDispatch.setVisibility(View.GONE);
                }

                if (jsonObject.getIntValue("pending_accept") > 0) {
                    imgAccept.setVisibility(View.VISIBLE);
                    // Jumps to the accept page whenever cases wait for acceptance; if the page
                    // actually changes, the pager callback then loads page 1 as well.
                    mViewPager.setCurrentItem(1);
                } else {
                    imgAccept.setVisibility(View.GONE);
                }


            }
        });
        // Clears the app icon badge each time the screen is shown.
        BadgeUtil.setBadgeCount(this, 0);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Relies on the first item of menu_home being the one to show on this screen.
        menu.getItem(0).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    private void getData(int status, HashMap<String, String> params) {

        // The sound set is replaced before every load, so only new-task rows drawn from the new
        // list can add ids again; ETADialog removes ids from this same shared set.
        MediaPlayManager.setPlaySoundCaseID = new HashSet<>();
        mProviderManager.getList(status, params, new ProviderManager.ICallback() {
            @Override
            public void invoke(JSONObject rec) {
                JSONArray jsonArray = rec.getJSONArray("data");
                // Any playing alert is stopped before the new adapter is set; rows with step "10"
                // restart it while they are drawn.
                MediaPlayManager.getInstance().stop(true);
                // The array is cached under the page that was requested, not the one visible when
                // the reply arrives, and only that page's adapter is replaced.
                mHashData.put(status + "", jsonArray);
                ((ListView) mListViews.get(status)).setAdapter(new ListAdapter(mContext, jsonArray));
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {

            // The toolbar's home icon (the menu icon set in onCreate) opens MenuActivity instead
            // of going back.
            startActivity(new Intent(mContext, MenuActivity.class));
            return true;
        } else if (id == R.id.action_refresh) {
            // Refresh repeats what onResume does: reload the current page and re-check pending
            // counts.
            getData(currentStatus, null);
            ProviderManager.checkUnCase(mContext, new ProviderManager.ICallback() {
                @Override
                public void invoke(JSONObject jsonObject) {

                    if (jsonObject.getIntValue("pending_dispatched") > 0) {
                        imgDispatch.setVisibility(View.VISIBLE);
                    } else {
                        imgDispatch.setVisibility(View.GONE);
                    }

                    if (jsonObject.getIntValue("pending_accept") > 0) {
                        imgAccept.setVisibility(View.VISIBLE);
                        mViewPager.setCurrentItem(1);
                    } else {
                        imgAccept.setVisibility(View.GONE);
                    }

                }
            });

            return true;
        } else if (id == R.id.action_search) {
            final ProviderSearchDialog providerSearchDialog = new ProviderSearchDialog(mContext, new ProviderSearchDialog.ISubmitCallback() {
                @Override
                public void invoke(HashMap<String, String> searchParam) {
                    // Set before changing pages, so the page-change callback skips its unfiltered
                    // load and only the filtered load below runs; on page 0 no page change comes.
                    isSearch = mViewPager.getCurrentItem() != 0;
                    mViewPager.setCurrentItem(0);
                    currentStatus = 0;
                    getData(0, searchParam);
                }
            });
            providerSearchDialog.showDialog();
            return true;
        }


        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onClick(View v) {
        // Tabs only change the pager page; the load happens in the page-change callback.
        switch (v.getId()) {
            case R.id.lin_all:

                mViewPager.setCurrentItem(0);
                break;
            case R.id.lin_accept:

                mViewPager.setCurrentItem(1);
                break;

            case R.id.lin_dispatch:

                mViewPager.setCurrentItem(2);
                break;
            case R.id.lin_working:

                mViewPager.setCurrentItem(3);
                break;
            case R.id.lin_finish:

                mViewPager.setCurrentItem(4);
                break;

        }

    }


    /**
     * Adapter for one page's case array; rows are recycled through ViewHolder.
     */
    class ListAdapter extends BaseAdapter {
        private JSONArray mJSONArray;

        public ListAdapter(Context mContext, JSONArray mJSONArray) {
            this.mJSONArray = mJSONArray;
        }

        @Override
        public int getCount() {
            return mJSONArray.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_provider_listview, null);
                holder = new ViewHolder();
                holder.txtCaseId = convertView.findViewById(R.id.txt_case_no);
                holder.txtName = convertView.findViewById(R.id.txt_customer_name);
                holder.txtTypee = convertView.findViewById(R.id.txt_service_type);
                holder.txtStatus = convertView.findViewById(R.id.txt_status);
                holder.txtTime = convertView.findViewById(R.id.txt_time);
                holder.pic = convertView.findViewById(R.id.img);
                holder.orderImage = convertView.findViewById(R.id.order_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            JSONObject jsonObject = mJSONArray.getJSONObject(position);
            holder.txtCaseId.setText(jsonObject.getString("case_history_id"));
            // Name is first name followed directly by last name, with no separator.
            holder.txtName.setText("姓名：" + jsonObject.getString("user_first_name") + jsonObject.getString("user_last_name"));
            holder.txtTime.setText("案发时间：" + jsonObject.getString("created_on"));
            // Status text is cleared first so a recycled row shows nothing for a step value not
            // matched below.
            holder.txtStatus.setText("");
            String status = jsonObject.getString("step");
            // The photo and order-photo markers appear only when their flag equals the string "1".
            if ("1".equals(jsonObject.getString("have_image"))) {
                holder.pic.setVisibility(View.VISIBLE);
            } else {
                holder.pic.setVisibility(View.GONE);
            }
            if ("1".equals(jsonObject.getString("have_order_image"))) {
                holder.orderImage.setVisibility(View.VISIBLE);
            } else {
                holder.orderImage.setVisibility(View.GONE);
            }

            // Step values map to labels: "10" new task plus alert, "20" the server's
            // case_status_name, "30" working, "40" completed, "0" cancelled; any other value
            // leaves the label blank.
            if (status.equals("10")) {
                holder.txtStatus.setText("新任务");
                // Runs every time a new-task row is drawn, including when it scrolls back into
                // view; the set absorbs repeated ids, and play is called again each time.
                MediaPlayManager.setPlaySoundCaseID.add(jsonObject.getString("case_history_id"));
                MediaPlayManager.getInstance().play(mContext);
            } else if (status.equals("20")) {
                holder.txtStatus.setText(jsonObject.getString("case_status_name"));
            } else if (status.equals("30")) {
                holder.txtStatus.setText("工作中");
            } else if (status.equals("40")) {
                holder.txtStatus.setText("已完成");
            } else if (status.equals("0")) {
                holder.txtStatus.setText("已取消");
            }
            // Example: service_type "A" with sub_service_type_zh "B" shows the prefix then "A/B";
            // with an empty sub type only "A" follows the prefix.
            String service_type_zh = jsonObject.getString("sub_service_type_zh");
            if (StringUtil.isEmpty(service_type_zh)) {
                holder.txtTypee.setText("服务类型：" + jsonObject.getString("service_type"));
            } else {
                holder.txtTypee.setText("服务类型：" + jsonObject.getString("service_type") + "/" + service_type_zh);
            }

            return convertView;
        }
    }

    /**
     * Cached row views for ListAdapter, stored as each row's tag.
     */
    static class ViewHolder {
        TextView txtCaseId;
        TextView txtName;
        TextView txtTypee;
        TextView txtTime;
        TextView txtStatus;
        ImageView pic;
        ImageView orderImage;
    }
}
