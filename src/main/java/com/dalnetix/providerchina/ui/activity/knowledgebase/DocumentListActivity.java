/*
 * Shows the documents of one knowledge-base category, chosen by the "name" extra, and opens the
 * tapped one in PdfViewActivity. onCreate picks a hard-coded list for that name and parses it into
 * DocucmentEntiy objects in mDocumentList. It then hands that same list object to ContentAdapter,
 * so the position of a clicked row indexes both the adapter and mDocumentList.
 */
package com.dalnetix.providerchina.ui.activity.knowledgebase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.ui.activity.PdfViewActivity;

import java.util.ArrayList;
import java.util.List;

public class DocumentListActivity extends BaseActivity {

    private ListView mListView = null;
    private List<DocucmentEntiy> mDocumentList = new ArrayList<DocucmentEntiy>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_list);
        setupToolbar(R.drawable.back_arrow, getString(R.string.document_list));
        mListView = findViewById(R.id.file_list);

        // Each branch below matches one of the five names that SelectCarActivity lists and
        // supplies that category's documents as a JSON array with "name" and "url" fields.
        String carName = getIntent().getStringExtra("name");
        String info = "";

        if(carName.equals("案例分析")){
            info = "[{'name':'恒远17年10月全国典型案例分享','url':'https://files.example/apk/NT/anfx/17-10.pdf'}," +
                    "{'name':'恒远17年11月全国典型案例分享','url':'https://files.example/apk/NT/anfx/恒远17年11月全国典型案例分享.pdf'}," +
                    "{'name':'恒远18年1月全国典型案例分享','url':'https://files.example/apk/NT/anfx/恒远18年1月全国典型案例分享.pdf'}]";

        }else if(carName.equals("比亚迪")){
            info = "[{'name':'BYD拖车钩辨别V2+补充','url':'https://files.example/apk/NT/BYD/BYD拖车钩辨别V2.pdf'}," +
                    "{'name':'BYD汽车产业介绍','url':'https://files.example/apk/NT/BYD/BYD汽车产业介绍 (1).pdf'}]";

        }else if(carName.equals("保时捷")){
            info = "[{'name':'718 用户手册','url':'https://files.example/apk/NT/Porsche/718 用户手册.pdf'}," +
                    "{'name':'911 Carrera+Turbo991用户手册','url':'https://files.example/apk/NT/Porsche/911 Carrera-Turbo991用户手册.pdf'}," +
                    "{'name':'911 Carrera991用户手册','url':'https://files.example/apk/NT/Porsche/911 Carrera991用户手册.pdf'}," +
                    "{'name':'911 Carrera用户手册','url':'https://files.example/apk/NT/Porsche/911 Carrera用户手册.pdf'}," +
                    "{'name':'Cayenne用户手册','url':'https://files.example/apk/NT/Porsche/Cayenne用户手册.pdf'}," +
                    "{'name':'Macan用户手册','url':'https://files.example/apk/NT/Porsche/Macan用户手册.pdf'}," +
                    "{'name':'保时捷道路救援培训 Orbis修改版','url':'https://files.example/apk/NT/Porsche/保时捷道路救援培训 Orbis修改版 By Jun.pdf'}," +
                    "{'name':'新卡宴变速箱紧急解档流程','url':'https://files.example/apk/NT/Porsche/新卡宴变速箱紧急解档流程.pdf'}," +
                    "{'name':'新款Panamera用户手册','url':'https://files.example/apk/NT/Porsche/新款Panamera用户手册.pdf'}," +
                    "{'name':'新款Panamera紧急解锁流程','url':'https://files.example/apk/NT/Porsche/新款Panamera紧急解锁流程 By Jun.pdf'}," +
                    "{'name':'新款Panamera钥匙受干扰启动流程PhoneFix','url':'https://files.example/apk/NT/Porsche/新款Panamera钥匙受干扰启动流程PhoneFix By Jun.pdf'}," +
                    "{'name':'老款Panamera用户手册','url':'https://files.example/apk/NT/Porsche/老款Panamera用户手册.pdf'}]";

        }else if(carName.equals("蔚来汽车")){
            info = "[{'name':'ES8拖车指导手册','url':'https://files.example/apk/NT/Nio/ES8拖车指导手册 By Jun.pdf'}," +
                    "{'name':'NIO 车主应急手册-V21','url':'https://files.example/apk/NT/Nio/NIO 车主应急手册-V21 By Nio.pdf'}]";

        }else if(carName.equals("领克")){
            info = "[{'name':'LYNK&CO 01救援手册','url':'https://files.example/apk/NT/LYNK-CO/LYNKCO 01救援手册 By Jun.pdf'}," +
                    "{'name':'LYNKCO_01_用户手册_17w46_中文版','url':'https://files.example/apk/NT/LYNK-CO/LYNKCO_01_用户手册_17w46_中文版.pdf'}]";
        }

        // The lists are written with single quotes inside the Java literals. Replacing every
        // apostrophe with a double quote makes them valid JSON, so no name or URL in them may
        // contain an apostrophe of its own.
        info = info.replaceAll("'", "\"");

        JSONArray array = JSONArray.parseArray(info);
        // Entries keep their listed order. For example, the first branch yields three rows at
        // positions 0 to 2, and the third yields twelve.
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            DocucmentEntiy temp = new DocucmentEntiy();
            temp.name = object.getString("name");
            temp.url = object.getString("url");
            mDocumentList.add(temp);
        }

        ContentAdapter adapter = new ContentAdapter(this, mDocumentList);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                    // Only the url is passed on; PdfViewActivity receives no document title.
                    Intent intent = new Intent(DocumentListActivity.this, PdfViewActivity.class);
                    intent.putExtra("url", mDocumentList.get(arg2).url);
                    startActivity(intent);
            }
        });

    }

    /**
     * Holds one document's display name and the PDF address that is passed to the viewer.
     */
    private class DocucmentEntiy{
        public String name;
        public String url;
    }

    /**
     * Wraps the list object it is given rather than a copy, so rows appear in the order onCreate
     * parsed them, and getItem returns the entry at that position.
     */
    private class ContentAdapter extends BaseAdapter {

        private Context mContext;
        private List<DocucmentEntiy> mDocucmentList;

        public ContentAdapter(Context context, List<DocucmentEntiy> list) {
            super();
            this.mDocucmentList = list;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mDocucmentList.size();
        }

        @Override
        public DocucmentEntiy getItem(int position) {
            return mDocucmentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as is and only its text is reset, so every visible field
            // has to be bound here; each reuse is logged at info level.
            LayoutInflater inflater = getLayoutInflater();
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.document_item, null);
            } else {
                view = convertView;
                Log.i("info", "有缓存，不需要重新生成" + position);
            }
            // The document name goes into the view with id city_name from the document_item
            // layout.
            TextView cityName = view.findViewById(R.id.city_name);
            cityName.setText(mDocucmentList.get(position).name);
            return view;
        }

    }

    static class ViewHolder {
        TextView fileName;
    }
}
