/*
 * Shows a list of media paths in a swipeable ViewPager through a PhotoPagerAdapter, with an
 * optional "n/total" page indicator and a timed hint text. The paths and colors lists are created
 * in onCreate and handed to the adapter by reference, so applyBundle refreshes the pager by
 * refilling those same lists and notifying the adapter. applyBundle therefore needs onCreate and
 * onCreateView to have run first, since it uses the adapter and viewPager. onDestroy clears and
 * nulls paths, after which getPaths returns null.
 */
package com.sankuai.titans.widget.media.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.titans.widget.R;
import com.sankuai.titans.widget.media.MediaActivity;
import com.sankuai.titans.widget.media.adapter.PhotoPagerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MediaPlayerFragment extends Fragment {

    private ArrayList<String> paths;
    private int currentItem = 0;
    private boolean showIndicator = false;
    private String hintContent;
    private ArrayList<Integer> colors;
    private ViewPager viewPager;

    private PhotoPagerAdapter adapter;

    /**
     * Only the paths and starting index go into the arguments; SHOW_INDICATE and HINT_CONTENT,
     * read in onCreate, keep their defaults here.
     */
    public static MediaPlayerFragment newInstance(List<String> paths, int current) {
        MediaPlayerFragment fragment = new MediaPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray("PATHS", paths.toArray(new String[paths.size()]));
        bundle.putInt("ARG_CURRENT_ITEM", current);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Tells a hosting MediaActivity each time this fragment resumes; other hosts are ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        Activity act = getActivity();
        if (act instanceof MediaActivity) {
            MediaActivity actMedia = (MediaActivity) getActivity();
            actMedia.onFragmentResumed();
        }
    }

    /**
     * The bundle must carry an ASSETS list, since addAll on a null list throws; colors are cleared
     * first, so a bundle without ASSETS_COLOR leaves that list empty. Options and playback flags
     * go straight onto the adapter.
     */
    public void applyBundle(Bundle bundle, HashMap<String, HashMap<String, String>> options) {
        ArrayList<String> paths = bundle.getStringArrayList("ASSETS");
        int firstIndex = bundle.getInt("FIRST_ASSET_INDEX", 0);
        boolean autoSound = bundle.getBoolean("AUTOSOUND", false);
        boolean autoPlay = bundle.getBoolean("AUTOPLAY", true);
        boolean showIndicator = bundle.getBoolean("SHOW_INDICATE", false);
        boolean showVideo =  bundle.getBoolean("ONLY_VIDEO",false);
        String hintContent = bundle.getString("HINT_CONTENT");

        this.paths.clear();
        this.paths.addAll(paths);
        this.colors.clear();
        ArrayList<Integer> colors = bundle.getIntegerArrayList("ASSETS_COLOR");
        if (colors != null) {
            this.colors.addAll(colors);
        }

        this.currentItem = firstIndex;
        this.hintContent = hintContent;
        this.showIndicator = showIndicator;
        this.adapter.options = options;
        this.adapter.autoPlay = autoPlay;
        this.adapter.autoSound = autoSound;
        this.adapter.onlyVideo = showVideo;

        // Indicator and hint are set up again because showIndicator and hintContent may have
        // changed; their views are looked up from the pager's root view.
        this.setupIndicator(this.viewPager.getRootView());
        this.setupHint(this.viewPager.getRootView());

        this.viewPager.setCurrentItem(firstIndex);
        // Needed because the adapter's lists were changed in place rather than replaced.
        this.viewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paths = new ArrayList<String>();
        colors = new ArrayList<>();
        Bundle safeArgs = getArguments();
        if (safeArgs != null) {
            String[] paths = safeArgs.getStringArray("PATHS");
            if (paths != null) {
                this.paths.addAll(Arrays.asList(paths));
            }
            // Falls back to 0 when the key is missing, as Bundle.getInt does.
            currentItem = safeArgs.getInt("ARG_CURRENT_ITEM");
            showIndicator = safeArgs.getBoolean("SHOW_INDICATE", showIndicator);
            hintContent = safeArgs.getString("HINT_CONTENT");
        }
        adapter = new PhotoPagerAdapter(this.createPicasso(), this.paths, this.colors);
    }

    /**
     * Builds the image loader for the adapter through PicassoImageLoader's holder, passing an
     * option object that overrides nothing.
     */
    private Picasso createPicasso() {

        return new PicassoImageLoader.PicassoHolder(getContext())
                .withOption(new PicassoImageLoader.RequestOption() {
                })
                .getPicasso();
    }

    private void setupHint(View rootView) {
        if (rootView == null) {
            return;
        }
        final TextView tvHint = (TextView)rootView.findViewById(R.id.vp_hint);
        if (!TextUtils.isEmpty(hintContent)) {
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText(hintContent);
            // Shows the hint for 200 ms per character with a floor of three seconds: 10 characters
            // give 2000 ms, raised to 3000, while 25 characters give 5000 ms.
            int time = hintContent.length() * 1000 / 5;
            tvHint.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvHint.setVisibility(View.GONE);
                }
            }, Math.max(3000, time));
        } else {
            tvHint.setVisibility(View.GONE);
        }
    }

    private void setupIndicator(View rootView) {
        if (rootView == null) {
            return;
        }
        final TextView indicate = (TextView)rootView.findViewById(R.id.vp_indicate);
        if (showIndicator) {
            indicate.setVisibility(View.VISIBLE);
            // Pages are zero-based, so the first of five shows as "1/5"; the listener below keeps
            // the text in step on every page change.
            indicate.setText(viewPager.getCurrentItem() +1 + "/" + paths.size());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (indicate != null) {
                        indicate.setText(position + 1 + "/" + MediaPlayerFragment.this.paths.size());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            indicate.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.titans_picker_picker_fragment_image_pager,
                container, false);

        viewPager = (ViewPager)rootView.findViewById(R.id.vp_photos);

        setupIndicator(rootView);
        setupHint(rootView);
        viewPager.setAdapter(adapter);
        // The adapter is also registered as a page-change listener so it is told which page is
        // shown.
        viewPager.addOnPageChangeListener(adapter);
        viewPager.setCurrentItem(currentItem);
        // Keeps up to five pages on each side of the current one alive, so nearby pages are not
        // recreated while swiping.
        viewPager.setOffscreenPageLimit(5);
        return rootView;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    /**
     * Returns a list with only the currently shown path, or an empty list when the pager index is
     * past the end of paths.
     */
    public ArrayList<String> getCurrentPaths() {

        ArrayList<String> currentPath = new ArrayList<String>();
        int index = viewPager.getCurrentItem();
        if (paths != null && paths.size() > index) {
            currentPath.add(paths.get(index));
        }
        return currentPath;
    }

    /**
     * Detaching the adapter lets the pager drop its pages once the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        paths.clear();
        paths = null;
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
    }

}
