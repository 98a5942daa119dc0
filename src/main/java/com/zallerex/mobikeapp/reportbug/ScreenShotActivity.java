/*
 * Hosts the screenshot editor. It receives an image path or URI in an intent extra, loads it once
 * the editing view has been laid out, and shows it scaled to fit. A background task then builds a
 * pixelated copy that the view uses for mosaic strokes. The three tool buttons switch the view
 * between mark and mosaic drawing or undo the last stroke, and the button selection is kept in
 * step with the view's mode. Saving renders the view, strokes included, to a PNG in the cache
 * directory and returns its path under the same extra key.
 */
package com.zallerex.mobikeapp.reportbug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.reportbug.view.ScreenShotView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * 涂鸦和马赛克 Activity
 */
public class ScreenShotActivity extends ZallerexActivity implements View.OnClickListener {

    private MosaicTask mosaicTask;

    private ScreenShotView screenShotView;


    private TextView backButton, mosaicButton, markButton;

    private String imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_edit);
        if (getIntent().hasExtra("screen_shot_img_uri")) {
            imageUri = getIntent().getStringExtra("screen_shot_img_uri");
        }
        // Without an image there is nothing to edit, so the activity closes before any view is set
        // up.
        if (TextUtils.isEmpty(imageUri)) {
            finish();
            return;
        }


        initViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit_scan_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }


    private void initViews() {
        screenShotView = (ScreenShotView) findViewById(R.id.screen_shot_img);
        backButton = (TextView) findViewById(R.id.screen_shot_back);
        mosaicButton = (TextView) findViewById(R.id.screen_shot_mosaic);
        markButton = (TextView) findViewById(R.id.screen_shot_mark);

        backButton.setOnClickListener(this);
        mosaicButton.setOnClickListener(this);
        markButton.setOnClickListener(this);

        // Mark is the default tool, so the view has a drawing mode before the first touch.
        selectMark();

        // Waits for the first layout so the view has a real size to scale the image into; the
        // listener removes itself so the image is loaded only once.
        screenShotView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                screenShotView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Both cache policies are disabled so the file is read fresh each time rather than
                // served from an earlier copy with the same path.
                Picasso.with(ScreenShotActivity.this)
                        .load(imageUri)
                        .noFade()
                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(loadTarget);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (!isFinishing()) {
                try {
                    onBackPressed();
                } catch (Exception e) {
                }
            }
            return true;
        }
        if (item.getItemId() == R.id.menu_submit_scan_edit_save) {
            saveScreenShot();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.screen_shot_back == id) {
            undo();
        } else if (R.id.screen_shot_mosaic == id) {
            selectMosaic();
        } else if (R.id.screen_shot_mark == id) {
            selectMark();
        }
    }


    /**
     * The view's undo sets its mode to 1, which draws nothing, so the mode is restored from
     * whichever button is still selected; state 1 leaves the button selection unchanged.
     */
    private void undo() {
        updateToolState(1);
        screenShotView.undo();
        if (markButton.isSelected()) {
            screenShotView.setModeMark();
        } else if (mosaicButton.isSelected()) {
            screenShotView.setModeMosaic();
        }
    }

    private void selectMosaic() {
        updateToolState(2);
        screenShotView.setModeMosaic();
    }

    private void selectMark() {
        updateToolState(3);
        screenShotView.setModeMark();
    }

    private void saveScreenShot() {
        blockingProgressDialog("",false);
        // Capturing the view rather than the bitmap includes every finished stroke; the view was
        // resized to the image, so the capture matches its size.
        Bitmap bitmap = ImageUtils.captureView(screenShotView);
        // A fixed name in the cache directory means each save replaces the previous file.
        File file = new File(getCacheDir(),"screen_zallerex.png");
        if(file.exists()){
            file.delete();
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            final boolean isSaved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            if(isSaved){
                outputStream.flush();
                outputStream.close();
            }
        } catch (Exception e) {
        }
        Intent data = new Intent();
        data.putExtra("screen_shot_img_uri",file.getAbsolutePath());
        setResult(RESULT_OK,data);
        finish();

    }

    /**
     * Held in a field so the target is strongly referenced; Picasso keeps only a weak reference to
     * targets.
     */
    private Target loadTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (bitmap != null) {
                Bitmap smallBitmap = ImageUtils.scaleToFit(bitmap, screenShotView.getWidth(), screenShotView.getHeight());
                // Shrinking the view to the scaled image keeps touch coordinates, drawing and the
                // later capture aligned with the image.
                screenShotView.setLayoutParams(new LinearLayout.LayoutParams(smallBitmap.getWidth(),smallBitmap.getHeight()));
                screenShotView.setViewBitmap(smallBitmap);
                // The mosaic copy is made from the scaled bitmap so it has the same size and lines
                // up pixel for pixel under mosaic strokes.
                mosaicTask = new MosaicTask(ScreenShotActivity.this, smallBitmap);
                mosaicTask.execute();
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * 按钮状态
     *
     * @param state 1 撤回, 2 马赛克, 3 涂鸦
     */
    private void updateToolState(int state) {
        // The defaults select mark only, which is exactly state 3; state 1 copies the current
        // selection, so undo changes nothing visible on the buttons.
        boolean isMarkSelected = true;
        boolean isMosaicSelected = false;
        switch (state) {
            case 1:
                isMarkSelected = markButton.isSelected();
                isMosaicSelected = mosaicButton.isSelected();
                break;
            case 2:
                //动态修改状态
                isMosaicSelected = true;
                isMarkSelected = false;
                break;
            case 3:
                //动态修改状态
                break;
            // Any other value clears both buttons.
            default:
                isMarkSelected = false;
                break;
        }
        mosaicButton.setSelected(isMosaicSelected);
        markButton.setSelected(isMarkSelected);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending mosaic result from reaching the view after the activity is
        // gone.
        if (mosaicTask != null && !mosaicTask.isCancelled()) {
            mosaicTask.cancel(true);
            mosaicTask = null;
        }
    }

    /**
     * Static with a weak reference so a running task does not keep the activity alive; the result
     * is dropped if the activity has been collected or is finishing.
     */
    private static class MosaicTask extends AsyncTask<Void, Void, Bitmap> {

        private WeakReference<ScreenShotActivity> activityRef;

        private Bitmap sourceBitmap;

        public MosaicTask(ScreenShotActivity activity, Bitmap sourceBitmap) {
            this.activityRef = new WeakReference<>(activity);
            this.sourceBitmap = sourceBitmap;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Builds the pixelated copy off the main thread with 20-pixel blocks.
            return ImageUtils.mosaic(sourceBitmap, 20);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            ScreenShotActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (null != bitmap) {
                activity.screenShotView.setMosaicBitmap(bitmap);
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
