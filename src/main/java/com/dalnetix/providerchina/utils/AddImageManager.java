package com.dalnetix.providerchina.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.permission.MSupport;

import java.util.ArrayList;

/**
 * A grid of a job's photos with an add cell at the end. Accident photos are named
 * "<ms>_<case_history_id>_1_.jpg", workshop photos "..._2_.jpg"; a tap on a photo opens the viewer.
 */
public class AddImageManager {
    public static ArrayList<String> mListImgs = new ArrayList<>();
    public static ArrayList<String> mListImgsWorkshop = new ArrayList<>();
    public static ArrayList<String> mListImgsOrder = new ArrayList<>();
    /** The list the viewer shows and deletes in. */
    public static ArrayList<String> currentListImage = new ArrayList<>();

    private final Activity activity;
    private final int max;
    private boolean workshop;
    private boolean showAdd = true;
    private final GridAdapter adapter = new GridAdapter();

    public AddImageManager(Activity activity, int max) {
        this.activity = activity;
        this.max = max;
    }

    /** The workshop grid holds the workshop photos, any other grid the accident photos. */
    public void bind(GridView gridView) {
        workshop = gridView.getId() == R.id.img_grid_viewWorkShop;
        gridView.setAdapter(adapter);
    }

    private ArrayList<String> list() {
        return workshop ? mListImgsWorkshop : mListImgs;
    }

    public void refresh(boolean workshop) {
        this.workshop = workshop;
        adapter.notifyDataSetChanged();
    }

    public void addImage(String path, boolean workshop) {
        this.workshop = workshop;
        list().add(path);
        adapter.notifyDataSetChanged();
    }

    /** The photos are final: no more can be added. */
    public void removeAddBtn() {
        showAdd = false;
        adapter.notifyDataSetChanged();
    }

    private void takePicture() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!MSupport.checkPermissionWithRationale(activity, null, permissions, 1000)) return;
        String name = System.currentTimeMillis() + "_" + PrefUtils.getSharedPrefString(activity, "case_history_id")
                + (workshop ? "_2_.jpg" : "_1_.jpg");
        Utility.getPictureOnActivity(activity, new CharSequence[]{Utility.TAKE_PHOTO, "取消"}, name);
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int size = list().size();
            return showAdd && size < max ? size + 1 : size;
        }

        @Override
        public Object getItem(int position) {
            return position < list().size() ? list().get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView view = new ImageView(activity);
            int size = (int) (80 * activity.getResources().getDisplayMetrics().density);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (position < list().size()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                view.setImageBitmap(BitmapFactory.decodeFile(list().get(position), options));
                view.setOnClickListener(v -> {
                    currentListImage = list();
                    Intent intent = new Intent(activity, ImageLooking1Activity.class);
                    intent.putExtra("canNotDelete", !showAdd);
                    intent.putExtra("image_index", position);
                    activity.startActivity(intent);
                });
            } else {
                view.setImageResource(R.drawable.add_image);
                view.setOnClickListener(v -> takePicture());
            }
            return view;
        }
    }
}
