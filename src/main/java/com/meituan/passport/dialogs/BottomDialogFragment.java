/*
 * Base for bottom-sheet dialogs. The subclass content goes into a layout that slides up while a
 * backdrop fades in. Backdrop taps, dialog cancels and dismissWithAnimation calls all run a
 * slide-down and fade-out first, and the fragment is dismissed only when that animation ends. The
 * dismissing flag stops repeated requests from starting the exit twice, and show tolerates being
 * called after state is saved.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.meituan.passport.R;

public abstract class BottomDialogFragment extends DialogFragment {
    private View contentView;
    private ViewGroup otherMoreLayout;
    /**
     * True from the start of the exit animation until dismissImmediately runs; it keeps a second
     * request from restarting the exit.
     */
    private boolean dismissing = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set here, before the dialog exists, because createDialog reads
        // getTheme().
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PassportDialogFragment);
    }

    public DismissibleDialog createDialog(Bundle savedInstanceState) {
        // Routes cancel requests to the animated exit instead of an instant close.
        DialogInterface.OnDismissListener listener = this::onDismissRequested;
        return new DismissibleDialog(getContext(), getTheme(), listener);
    }

    void onDismissRequested(DialogInterface dialog) {
        dismissWithAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated frame supplies the backdrop and the container for the subclass content.
        // Both views are kept in fields because the enter and exit animations target them.
        contentView = inflater.inflate(R.layout.passport_fragment_dialog_bottom, container, false);
        otherMoreLayout = (ViewGroup) contentView.findViewById(R.id.passport_more_other_layout);
        otherMoreLayout.addView(createContentView(inflater, otherMoreLayout));
        // Runs only after both fields are assigned, since the animation uses them.
        startEnterAnimation();
        return contentView;
    }

    protected int getBackgroundColor() {
        return Color.parseColor("#66000000");
    }

    private void startEnterAnimation() {
        // Slides the content up from one full height of itself below its place, over 200 ms with
        // deceleration; fill-after holds the end position.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        animation.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
        otherMoreLayout.startAnimation(animation);
        // The backdrop fades in over the same 200 ms.
        Animation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(200);
        alpha.setFillAfter(true);
        alpha.setFillEnabled(true);
        contentView.findViewById(R.id.passport_more_other_bg).startAnimation(alpha);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Translucent black by default; subclasses can change it by overriding getBackgroundColor.
        contentView.setBackgroundColor(getBackgroundColor());
        // Tapping the backdrop starts the animated exit. A subclass may replace this listener, as
        // BottomListDialogFragment does.
        view.findViewById(R.id.passport_more_other_bg).setOnClickListener(this::onBackgroundClicked);
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    void onBackgroundClicked(View view) {
        dismissWithAnimation();
    }

    /**
     * Hook that runs on every dismiss request, before the guard, so it can run more than once for
     * a single dismissal.
     */
    protected void onBeforeDismiss() {

    }

    protected void dismissImmediately() {
        // Allows state loss, so the close at the end of the animation cannot throw if state was
        // already saved. Clearing the flag lets a reshown dialog animate out again.
        super.dismissAllowingStateLoss();
        dismissing = false;
    }

    public void dismissWithAnimation() {
        onBeforeDismiss();
        // A request made while the exit is already running is ignored.
        if (dismissing) {
            return;
        }
        dismissing = true;

        // Mirror of the enter animation: the content slides down by its own full height over 200
        // ms.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        otherMoreLayout.startAnimation(animation);
        // The listener is attached in the same call, before the animation gets to run, so
        // onAnimationEnd still fires and performs the real dismissal.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissImmediately();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        Animation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(200);
        alpha.setFillAfter(true);
        alpha.setFillEnabled(true);
        contentView.findViewById(R.id.passport_more_other_bg).startAnimation(alpha);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * A dialog whose cancel(), reached for example by back press, calls the listener instead of
     * closing, so the fragment can animate out first. Without a listener it cancels normally.
     */
    private static class DismissibleDialog extends Dialog {

        private DialogInterface.OnDismissListener listener;

        DismissibleDialog(Context context, int themeResId, DialogInterface.OnDismissListener listener) {
            super(context, themeResId);
            this.listener = listener;
        }

        @Override
        public void cancel() {
            if (listener != null) {
                listener.onDismiss(this);
            } else {
                super.cancel();
            }
        }
    }
}
