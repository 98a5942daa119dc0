/*
 * Builds the emoji panel from FaceConversionUtil's pages, with one seven-column GridView per page
 * inside a ViewPager and a row of indicator dots. The constructor's call order matters:
 * init_viewPager fills viewList, initPoint creates one dot per view, and initData gives the views
 * to the pager. current follows the selected page so that clicks are resolved against that page's
 * adapter. Picking an emoji inserts its image span at the cursor. The delete cell removes a whole
 * "[...]" code or a single character.
 */
package com.synovia.yi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synovia.yi.adapter.FaceAdapter;
import com.synovia.yi.adapter.ViewPagerAdapter;
import com.synovia.yi.bean.FaceBean;

import java.util.ArrayList;
import java.util.List;

public class FaceLayout implements AdapterView.OnItemClickListener {
    private Context context;
    private ViewPager vp_face;
    /** 存放GridView的每一个页面的数据对象集合 */
    private List<List<FaceBean>> pageFaceList;
    /** 存放GridView对象的页面集合 */
    private List<View> viewList;
    /** 指示点View对象集合 */
    private List<ImageView> pointViews;
    /** GridView对象适配数据的适配器 */
    private List<FaceAdapter> faceAdapters;
    /**
     * Updated in onPageSelected and used as the index into faceAdapters.
     */
    private int current = 0;
    // 输入框
    private EditText et_sendmessage;
    private LinearLayout layout_point;
    private OnCorpusSelectedListener mListener;

    public FaceLayout(Context context, ViewPager vp_face, List<List<FaceBean>> pageFaceList, EditText et_sendmessage, LinearLayout layout_point) {
        this.vp_face = vp_face;
        this.pageFaceList = pageFaceList;
        this.context = context;
        this.et_sendmessage = et_sendmessage;
        this.layout_point = layout_point;
        init_viewPager();
        initPoint();
        initData();
    }

    private void init_viewPager() {
        viewList = new ArrayList<>();
        faceAdapters = new ArrayList<>();
        GridView gv_face;
        for (int i = 0, size = pageFaceList.size(); i < size; i++) {
            gv_face = new GridView(context);
            FaceAdapter faceAdapter = new FaceAdapter(context, pageFaceList.get(i));
            gv_face.setAdapter(faceAdapter);
            faceAdapters.add(faceAdapter);
            // Every grid shares this listener, which is why onItemClick chooses the adapter by
            // current rather than by parent.
            gv_face.setOnItemClickListener(FaceLayout.this);
            // Seven columns times three rows gives 21 cells, which fits the 20 emoji plus the
            // delete entry on each page.
            gv_face.setNumColumns(7);
            gv_face.setBackgroundColor(Color.TRANSPARENT);
            gv_face.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gv_face.setCacheColorHint(0);
            gv_face.setPadding(5, 5, 5, 5);
            gv_face.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gv_face.setLayoutParams(new ViewGroup.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            gv_face.setGravity(Gravity.CENTER);

            viewList.add(gv_face);
        }
    }

    private void initData() {
        vp_face.setAdapter(new ViewPagerAdapter(viewList));
        vp_face.setCurrentItem(0);
        current = 0;
        // 页面发生改变
        vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                current = position;// 记录当前页
                draw_Point(position);
            }
        });
    }


    /**
     * 布局创建过程中，给底部指示器赋值
     */
    private void initPoint() {
        // 用来存放指示点的View对象集合
        pointViews = new ArrayList<>();
        // Depends on viewList already being built, so there is exactly one dot per page.
        for (int i = 0; i < viewList.size(); i++) {
            // 创建指示点的对象
            ImageView pointView = new ImageView(context);
            pointView.setBackgroundResource(R.drawable.dpcs_nosel);

            // 创建指示点的布局参数
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            // Sizes and margins are raw pixels, not dp.
            layoutParams.width = 18;
            layoutParams.height = 18;
            layout_point.addView(pointView, layoutParams);
            // 设置选中第一个点
            if (i == 0) {
                // The first dot starts selected, matching setCurrentItem(0).
                pointView.setBackgroundResource(R.drawable.dpcs_sel);
            }
            // 存入数据集合
            pointViews.add(pointView);

        }
    }

    /**
     * 表情选择完成后标志点切换
     *
     * @param selectItem 被选择表情集合的位置
     */
    private void draw_Point(int selectItem) {
        // Highlights only the dot at the selected index and clears all the others.
        for (int i = 0; i < pointViews.size(); i++) {
            if (selectItem == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.dpcs_sel);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.dpcs_nosel);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        FaceBean emoji = (FaceBean) faceAdapters.get(current).getItem(position);
        if (emoji != null && emoji.getCode() != null) {
            if ((emoji.getCode().equals("face_delete"))) {
                // 若最后一个为“删除”按钮的位置则模拟删除表情的过程
                if (position == faceAdapters.get(current).getCount() - 1) {
                    int selection = et_sendmessage.getSelectionStart();
                    String text = et_sendmessage.getText().toString();
                    if (selection > 0) {
                        // If the character before the cursor is "]", the whole code back to the
                        // previous "[" is deleted. For example, "hi[开心]" with the cursor at 6
                        // finds "[" at 2, and delete(2, 6) leaves "hi".
                        if ("]".equals(text.substring(selection - 1, selection))) {
                            int start = text.lastIndexOf("[", selection - 1);
                            if (start >= 0) {
                                et_sendmessage.getText().delete(start, selection);
                                return;
                            }
                        }
                        // Otherwise, or when no "[" is found, a single character is deleted. With
                        // the cursor at 0 nothing is deleted.
                        et_sendmessage.getText().delete(selection - 1, selection);
                        return;
                    }

                }
            }
            if (!TextUtils.isEmpty(emoji.getCode())) {
                if (emoji.getCode().equals("face_delete")) {
                    return;
                }
                if (mListener != null) {
                    // The listener is told about the pick before the span is inserted.
                    mListener.onCorpusSelected(emoji);
                }
                // spannable对象在addface方法中已经被处理过了
                SpannableString spannableString = FaceConversionUtil.getInstace().addFace(context,
                        emoji.getKey(), emoji.getCode());
                // 得到当前光标的位置
                int curosr = et_sendmessage.getSelectionStart();
                // 插入spannable对象
                Editable editable = et_sendmessage.getEditableText();
                // When the cursor is inside the text the span is inserted there. When it is at the
                // end, or -1 because there is no selection, the span is appended.
                if (curosr >= 0 && curosr < editable.length()) {
                    editable.insert(curosr, spannableString);
                } else {
                    editable.append(spannableString);
                }
            }

        }
    }

    public interface OnCorpusSelectedListener {

        void onCorpusSelected(FaceBean emoji);

        void onCorpusDeleted();
    }
}
