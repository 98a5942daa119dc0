/*
 * Renders the taxi order form card and turns its state into view visibility: a loading indicator,
 * a placeholder, or the pickup details, plus an options row for tip, note, booking time and a
 * checkbox that slides and scales open under the header. Callers push data in through the setters,
 * call refresh() after setFormType() to apply the layout for the current type, and receive taps
 * back through the single FormListener as view ids or checkbox states. The options row starts
 * hidden after the first layout pass, and expandOptions()/collapseOptions() toggle it with a 200
 * ms animation. The expanded and animating flags are set only by that animation, so isExpanded()
 * changes when an animation ends, not when it is requested.
 */
package com.zallerex.mobikeapp.taxi;

import android.animation.Animator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.android.graphics.DrawableFactoryKt;
import com.zallerex.infrastructure.basic.BaseRelativeLayout;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.carpool.index.dialog.TimeSelectDialog;
import com.zallerex.mobikeapp.taxi.animators.ViewAnimator;
import com.zallerex.mobikeapp.taxi.animators.anim.FormExpandAnimator;
import com.zallerex.mobikeapp.taxi.widget.TaxiFormView2;
import com.zallerex.mobikeapp.util.UserPreferences;
import com.zallerex.theme.ThemeColors;

import java.util.Date;

public class TaxiFullFormView extends BaseRelativeLayout implements View.OnClickListener, TaxiFormView2 {

    private Context context;

    private LinearLayout headerGroup;
    private LinearLayout placeholderGroup;
    private LinearLayout timeGroup;
    private TextView timeText;
    private FrameLayout progressContainer;
    private LinearLayout detailsGroup;
    private TextView titleText;
    private TextView subtitleText;
    private TextView footerText;

    private LinearLayout optionsLayout;
    private LinearLayout optionsContainer;
    private TextView tipText;
    private TextView markText;
    private View tipLayout;
    private View markLayout;
    private CheckBox checkBox;
    private View checkBoxLayout;
    private ImageView arrowView;
    private View separatorView;

    private TaxiFormView2.FormListener fullFormListener;

    /**
     * Set by setFormType; only the values 1 and 2 are tested, and every other value takes the
     * non-2 layout in updateLayout.
     */
    private int formType;

    /**
     * True only after an animation has ended with the options fully scaled to 1; stays unchanged
     * while an animation is running.
     */
    private boolean expanded = false;
    /**
     * Guards animateOptions so that only one animation runs at a time; cleared in the animation's
     * end callback.
     */
    private boolean animating = false;

    public TaxiFullFormView(Context context) {
        this(context, null);
    }

    public TaxiFullFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaxiFullFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The options row is scaled and translated during its animation, so children must be
        // allowed to draw outside their bounds.
        setClipChildren(false);
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaches the inflated layout to this view, so v is this view itself and the fields below
        // are found inside it.
        final View v = inflater.inflate(R.layout.taxi_full_form_view_layout, this, true);
        bindViews(v);
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first so the hiding runs only once, after the first layout, not
                // on every later layout pass.
                v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                hideOptionsLayout();
            }
        });
    }

    /**
     * 将{@link #optionsLayout}完全隐藏，以备后续的展开动画执行
     */
    private void hideOptionsLayout() {
        optionsLayout.setPivotY(0);
        optionsLayout.setScaleY(0F);
        // Unspecified specs let the row report its natural height whatever the parent allows, for
        // example 120 px, which then becomes the translationY that pushes it down by its full
        // height.
        int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        optionsLayout.measure(wSpec, hSpec);
        //计算出正确的translationY，从而达到隐藏view的目的
        optionsLayout.setTranslationY(optionsLayout.getMeasuredHeight());
    }

    private void bindViews(View v) {
        headerGroup = (LinearLayout) v.findViewById(R.id.taxi_form_header);
        placeholderGroup = (LinearLayout) v.findViewById(R.id.taxi_details_placeholder);
        timeGroup = (LinearLayout) v.findViewById(R.id.ridehailing_location_time_group);
        timeText = (TextView) v.findViewById(R.id.ridehailing_location_time_edit);
        progressContainer = (FrameLayout) v.findViewById(R.id.taxi_details_progress);
        detailsGroup = (LinearLayout) v.findViewById(R.id.taxi_details_content);
        titleText = (TextView) v.findViewById(R.id.taxi_details_title);
        subtitleText = (TextView) v.findViewById(R.id.taxi_details_content_subtitle);
        footerText = (TextView) v.findViewById(R.id.taxi_details_footer);

        optionsLayout = (LinearLayout) v.findViewById(R.id.taxi_full_form_options_layout);
        optionsContainer = (LinearLayout) v.findViewById(R.id.taxi_full_form_options);
        tipText = (TextView) v.findViewById(R.id.taxi_full_form_tip);
        tipLayout = v.findViewById(R.id.taxi_full_form_tip_layout);
        checkBox = (CheckBox) v.findViewById(R.id.taxi_full_form_checkbox);
        checkBoxLayout = v.findViewById(R.id.taxi_full_form_checkbox_layout);
        markText = (TextView) v.findViewById(R.id.taxi_full_form_mark);
        markLayout = v.findViewById(R.id.taxi_full_form_mark_layout);
        arrowView = (ImageView) v.findViewById(R.id.taxi_full_form_arrow);
        separatorView = v.findViewById(R.id.taxi_full_form_separator);

        //设置tipText的背景
        tipLayout.setBackgroundDrawable(DrawableFactoryKt.rippleRoundedRect(0, ThemeColors.TRANSLUCENT_BLACK, 0));
        //设置markText的背景
        markLayout.setBackgroundDrawable(DrawableFactoryKt.rippleRoundedRect(0, ThemeColors.TRANSLUCENT_BLACK, 0));
        //设置预约场景的timeText背景
        timeGroup.setBackgroundDrawable(DrawableFactoryKt.rippleRoundedRect(0, ThemeColors.TRANSLUCENT_BLACK, 0));
        // These four views report their clicks through onClick as their view ids; the checkbox
        // reports its checked state separately below.
        tipLayout.setOnClickListener(this);
        markLayout.setOnClickListener(this);
        timeGroup.setOnClickListener(this);
        arrowView.setOnClickListener(this);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (fullFormListener != null) {
                    fullFormListener.onCheckedChanged(isChecked);
                }
            }
        });
    }

    @Override
    public void setFormVisible(boolean visible) {
        // Showing the form hides the placeholder and details so only the progress indicator is
        // left; hiding it removes only the progress and leaves the other groups as they were.
        if (visible) {
            placeholderGroup.setVisibility(GONE);
            detailsGroup.setVisibility(GONE);
        }
        progressContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setFormType(int type) {
        formType = type;
        // Only type 1 hides the time row here, but updateLayout shows it for type 2 alone, so
        // after refresh() a type such as 3 also hides it.
        timeGroup.setVisibility(formType == 1 ? GONE : VISIBLE);
    }

    @Override
    public void refresh() {
        updateLayout();
    }

    private void updateLayout() {
        // The options row is visible only when the last animation left it expanded; expandOptions
        // overrides this right after its call.
        arrowView.setVisibility(VISIBLE);
        optionsLayout.setVisibility(expanded ? VISIBLE : GONE);
        if (formType == 2) {
            /*隐藏复选框*/
            checkBoxLayout.setVisibility(View.GONE);
            timeGroup.setVisibility(VISIBLE);
            separatorView.setVisibility(VISIBLE);
            //为了让选项等分，重新设置weightSum
            optionsContainer.setWeightSum(2);
        } else {
            timeGroup.setVisibility(GONE);
            separatorView.setVisibility(GONE);
            optionsContainer.setWeightSum(3);
            /*显示复选框*/
            checkBoxLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showPlaceholder() {
        placeholderGroup.setVisibility(VISIBLE);
        progressContainer.setVisibility(GONE);
        detailsGroup.setVisibility(GONE);
    }

    @Override
    public void showDetails(String pickup, String address, String desc) {
        placeholderGroup.setVisibility(GONE);
        progressContainer.setVisibility(GONE);
        detailsGroup.setVisibility(VISIBLE);
        titleText.setText(pickup);
        // Each line is hidden when its text is null or empty, so an address-only result shows just
        // the subtitle.
        titleText.setVisibility(TextUtils.isEmpty(pickup) ? GONE : VISIBLE);
        subtitleText.setText(address);
        subtitleText.setVisibility(TextUtils.isEmpty(address) ? GONE : VISIBLE);
        footerText.setText(desc);
        footerText.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);
    }

    @Override
    public void setTime(long time) {
        // Zero means no booking time is chosen, and the row shows its prompt text instead of a
        // date.
        if (time == 0L) {
            timeText.setText(R.string.taxi_book_time);
        } else {
            Date date = new Date();
            date.setTime(time);
            // The time is taken as epoch milliseconds and formatted with the shared formatter of
            // the time picker dialog.
            timeText.setText(TimeSelectDialog.FORMATTER.format(date));
        }
    }

    @Override
    public void setMoney(int money) {
        // With no tip the label stands alone; otherwise the amount and the user's currency unit
        // follow it, so 5 gives the label, then 5, then the unit.
        if (money == 0){
            tipText.setText(getContext().getString(R.string.taxi_thx_money));
        }else {
            tipText.setText(getContext().getString(R.string.taxi_thx_money) + money + UserPreferences.getInstance().getCurrency().getUnit());
        }
    }

    @Override
    public void setMsg(String msg) {
        // A null or empty note clears the text and hides the view, so an older note never stays on
        // screen.
        if (TextUtils.isEmpty(msg)) {
            markText.setText("");
            markText.setVisibility(GONE);
        } else {
            markText.setText(msg);
            markText.setVisibility(VISIBLE);
        }
    }

    @Override
    public void expandOptions() {
        // Already fully open, so nothing is done; a half-open row still goes on to animateOptions,
        // which ignores the call while an animation runs.
        if (isOptionsOpen()) {
            return;
        }
        // updateLayout hides the row when expanded is still false, so it must run before the row
        // is made visible again for the animation.
        updateLayout();
        optionsLayout.setVisibility(VISIBLE);
        animateOptions();
    }

    @Override
    public void collapseOptions() {
        if (!isOptionsOpen()) {
            return;
        }
        arrowView.setVisibility(View.VISIBLE);
        // Only type 2 shows the separator, matching the layout that updateLayout applies for the
        // same type.
        if (formType == 2) {
            separatorView.setVisibility(VISIBLE);
        } else {
            separatorView.setVisibility(GONE);
        }
        animateOptions();
    }

    private boolean isOptionsOpen() {
        // Reads the view's live scale instead of the expanded flag, so a row caught mid-animation
        // counts as not open.
        return optionsLayout.getScaleY() >= 1F;
    }

    @Override
    public void setFullFormListener(TaxiFormView2.FormListener listener) {
        this.fullFormListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (fullFormListener != null) {
            // Passes only the clicked view's id; the listener must compare it with the tip, mark,
            // time and arrow ids to tell them apart.
            fullFormListener.onItemClick(v.getId());
        }
    }

    private void animateOptions() {
        // A request made while an animation runs is dropped, not queued, so a collapse sent during
        // an expand is lost.
        if (animating) {
            return;
        }
        animating = true;
        FormExpandAnimator animator = new FormExpandAnimator();
        // The same view is given for both target slots, so the animator builds an action set for
        // each index and applies both to the options row; setTargets also applies their start
        // states at once.
        animator.setTargets(optionsLayout, optionsLayout);
        animator.addListener(new ViewAnimator.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                // Only an exact scale of 1 counts as expanded, and the arrow turns 180 degrees to
                // point the other way; any other end scale counts as collapsed.
                if (optionsLayout.getScaleY() == 1F) {
                    expanded = true;
                    arrowView.setRotation(180F);
                } else {
                    expanded = false;
                    arrowView.setRotation(0F);
                }
            }
        });
        // Replaces the ViewAnimator default of 5000 ms.
        animator.setDuration(200);
        animator.start();
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public View getView() {
        return this;
    }

}
