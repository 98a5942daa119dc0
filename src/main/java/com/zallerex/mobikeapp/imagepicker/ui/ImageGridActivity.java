/*
 * Reads its settings from the ImagePicker singleton and asks for the read permission that fits the
 * platform version. It then queries MediaStore into images and shows them in a three-column grid
 * through ImageAdapter. Marked pictures live in selected, which the adapter checks to dim cells.
 * Both a single-mode tap and the done button end through finishWith, which copies the list into
 * the result intent. Nothing loads until the permission is granted, so a refusal leaves the grid
 * empty.
 */
package com.zallerex.mobikeapp.imagepicker.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.imagepicker.ImagePicker;
import com.zallerex.mobikeapp.imagepicker.bean.ImageItem;
import com.zallerex.mobikeapp.imagepicker.loader.ImageLoaderImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's pictures, newest first. In single mode a tap hands the picture back; in
 * multi mode taps mark pictures and "done" hands them back. The result code is RESULT_ITEMS, the
 * pictures in "extra_result_items".
 */
public class ImageGridActivity extends AppCompatActivity {

    /**
     * finishWith sets this result code instead of RESULT_OK, so callers must compare against this
     * constant to read the pictures.
     */
    public static final int RESULT_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    /**
     * Request code that onRequestPermissionsResult matches before loading.
     */
    private static final int REQUEST_READ = 1;

    /**
     * MediaStore rows in newest-first order; list positions equal grid positions.
     */
    private final List<ImageItem> images = new ArrayList<>();
    /**
     * Pictures marked in multi mode, in tap order, compared by path through ImageItem.equals.
     */
    private final List<ImageItem> selected = new ArrayList<>();
    private ImagePicker imagePicker;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        imagePicker = ImagePicker.getInstance();
        GridView grid = findViewById(R.id.image_grid);
        View done = findViewById(R.id.image_grid_done);
        // The done button only shows in multi mode; in single mode a tap already ends the screen.
        done.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
        // An empty selection is handed back as an empty list under RESULT_ITEMS, not as a cancel.
        done.setOnClickListener(v -> finishWith(selected));
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            ImageItem item = images.get(position);
            if (!imagePicker.isMultiMode()) {
                List<ImageItem> one = new ArrayList<>();
                one.add(item);
                finishWith(one);
                return;
            }
            // remove returns false when the item was not marked, so each tap toggles: an unmarked
            // item is added and a marked one is removed.
            if (!selected.remove(item)) {
                selected.add(item);
            }
            // Redraws every cell so the dimming follows the new selection.
            adapter.notifyDataSetChanged();
        });
        // From API 33, reading images needs READ_MEDIA_IMAGES; older versions use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_READ);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied request, or a cancelled one with empty grantResults, loads nothing and leaves
        // the grid empty.
        if (requestCode == REQUEST_READ && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    private void loadImages() {
        // Cleared first so that loading again does not duplicate rows.
        images.clear();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED};
        // try-with-resources closes the cursor. query may return null, and the loop's null check
        // covers that.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                // The indices follow the order of the columns array, from 0 for DATA to 4 for
                // DATE_ADDED.
                item.path = cursor.getString(0);
                item.name = cursor.getString(1);
                item.size = cursor.getLong(2);
                item.mimeType = cursor.getString(3);
                item.addTime = cursor.getLong(4);
                images.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void finishWith(List<ImageItem> items) {
        Intent data = new Intent();
        // An ArrayList copy is Serializable whatever List is passed in, so putExtra can store it.
        data.putExtra(EXTRA_RESULT_ITEMS, new ArrayList<>(items));
        setResult(RESULT_ITEMS, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public ImageItem getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            // Each cell takes a third of the grid's width, so a 1080 px grid gives 360 px squares.
            // Before layout the width is 0.
            int size = parent.getWidth() / 3;
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageItem item = getItem(position);
            // Marked pictures get a translucent black overlay (alpha 96 of 255). Others get a
            // transparent filter, which also clears a filter left on a recycled view.
            view.setColorFilter(selected.contains(item) ? Color.argb(96, 0, 0, 0) : Color.TRANSPARENT);
            ImageLoaderImpl loader = imagePicker.getImageLoader();
            // With no loader, or a zero size before layout, the cell is returned without a
            // picture.
            if (loader != null && size > 0) {
                loader.displayImage(ImageGridActivity.this, item.path, view, size, size);
            }
            return view;
        }
    }
}
