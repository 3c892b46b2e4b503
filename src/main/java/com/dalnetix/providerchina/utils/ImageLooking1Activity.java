/*
 * A full-screen viewer over the static list of photo paths. The screen keeps only the index it
 * shows and reads the list's current size at every step. Deleting here changes the list that every
 * other reader of AddImageManager.currentListImage sees.
 */
package com.dalnetix.providerchina.utils;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;

/**
 * Shows the photos of AddImageManager.currentListImage one at a time, from "image_index"; a tap
 * goes to the next. Unless "canNotDelete", the shown photo can be deleted: from the list and its
 * file, which the job screen's photo checks look for.
 */
public class ImageLooking1Activity extends BaseActivity {
    private int index;
    private ImageView image;
    private TextView position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_looking);
        image = findViewById(R.id.img_photo);
        position = findViewById(R.id.txt_position);
        index = getIntent().getIntExtra("image_index", 0);
        findViewById(R.id.txt_back).setOnClickListener(v -> finish());
        View delete = findViewById(R.id.txt_delete);
        delete.setVisibility(getIntent().getBooleanExtra("canNotDelete", false) ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(v -> {
            // remove returns the path, whose file is then deleted. For example, deleting index 2
            // of three paths leaves two, and the next line shows index 1.
            new java.io.File(AddImageManager.currentListImage.remove(index)).delete();
            if (AddImageManager.currentListImage.isEmpty()) finish();
            else show(Math.min(index, AddImageManager.currentListImage.size() - 1));
        });
        // Wraps round: on the last of three paths, a tap shows the first.
        image.setOnClickListener(v -> show((index + 1) % AddImageManager.currentListImage.size()));
        show(index);
    }

    private void show(int i) {
        index = i;
        // An index past the end, such as a too-large "image_index", leaves the views blank.
        if (index >= AddImageManager.currentListImage.size()) return;
        position.setText((index + 1) + "/" + AddImageManager.currentListImage.size());
        Glide.with(this).load(AddImageManager.currentListImage.get(index)).into(image);
    }
}
