/*
 * A profile header that inflates its layout, shows the stored avatar and a credit button, and
 * forwards avatar and credit taps to a ProfileActionListener. Avatar redraws go through refresh(),
 * which posts a message to a main-looper Handler that then calls refreshAvatar. Construction and
 * the EventBus login and logout events all redraw the avatar on the main thread this way. The
 * handler holds the view only weakly, so a pending message does not keep the view alive.
 */
package com.zallerex.mobikeapp.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.util.AppPrefs;
import com.zallerex.mobikeapp.util.AppUtils;
import com.zallerex.mobikeapp.util.AvatarTransformation;
import com.zallerex.mobikeapp.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;

import location.pokemon.com.eventmodel.InvalidateLoginEvent;
import location.pokemon.com.eventmodel.LogoutEvent;

public class UserProfileView extends FrameLayout {
    ImageView avatarView;
    TextView userNameView;
    Button creditButton;
    /**
     * Credits at or below this value, inclusive, get the low-credit background.
     */
    private final int lowCreditThreshold = 80;
    ProfileActionListener listener;

    public UserProfileView(Context context) {
        super(context);
        initView(context);
    }

    public UserProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * EventBus registration happens in onAttachedToWindow and the matching unregister in
     * onDetachedFromWindow, so only an attached view receives events.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.user_profile, this);
        avatarView = (ImageView) findViewById(R.id.avatar_image);
        userNameView = (TextView) findViewById(R.id.user_name);
        creditButton = (Button) findViewById(R.id.btn_credit);
        // The refresh() call relies on the handler field already existing. Field initializers run
        // before the constructor body calls initView, so it is set.
        loadBottomGrass(context);
        refresh();
    }

    /**
     *
     * @param credit value of credit
     */
    public void setCreditValue(int credit) {
        if (credit <= lowCreditThreshold) {
            creditButton.setBackgroundResource(R.drawable.activity_userinfo_credit_low_selector);
        } else {
            creditButton.setBackgroundResource(R.drawable.activiy_userinfo_credit_normal_selector);
        }
        // The cap comes after the background choice and affects only the displayed number; for
        // example, 12000 shows as 10000.
        if (credit > 10000) {
            credit = 10000;
        }
        creditButton.setText(String.format(getContext().getString(R.string.credit_value), credit));

        // Animates toward full opacity and no vertical offset with a bounce over one second. If
        // the button is already in that state, nothing visibly moves.
        ViewCompat.animate(creditButton)
                .alpha(1f)
                .translationY(0)
                .setInterpolator(new BounceInterpolator())
                .setDuration(1000)
                .start();
    }

    /**
     * Each click handler reads the field at click time, so a later setListener call replaces the
     * target for both buttons.
     */
    public void setListener(final ProfileActionListener listener) {
        this.listener = listener;
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileView.this.listener.onAvatarClick();
            }
        });
        creditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileView.this.listener.onCreditClick();
            }
        });
    }

    private void loadBottomGrass(Context context) {
        ImageView view = (ImageView) findViewById(R.id.user_bottom_grass);
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The height scales the grass with screen width against a 720-pixel baseline: a
        // 1080-pixel-wide screen gives 128 * 1080 / 720 = 192 pixels.
        lp.height = (int) (128.0f * AppUtils.getScreenWidth(context) / 720.0f);
        com.bumptech.glide.Glide.with(context)
                .load(R.drawable.user_profile_grass).into(view);
    }

    private static final int MSG_REFRESH = 1;
    /**
     * Callable from any thread, since the work is queued on the main looper. Each call queues one
     * message, so several calls cause several reloads.
     */
    public void refresh() {
        handler.sendEmptyMessage(MSG_REFRESH);
    }
    private Handler handler = new ProfileHandler(this, Looper.getMainLooper());

    // Refreshes the avatar on the main thread without holding the view strongly
    private static class ProfileHandler extends Handler {
        private WeakReference<UserProfileView> viewWeakReference;

        public ProfileHandler(UserProfileView userProfileView, Looper looper) {
            super(looper);
            this.viewWeakReference = new WeakReference<UserProfileView>(userProfileView);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    // This is null once the view has been collected, in which case the queued
                    // refresh is dropped.
                    UserProfileView profileView = viewWeakReference.get();
                    if (profileView != null) {
                        profileView.refreshAvatar();
                    }
                    break;
            }
        }
    }

    final void refreshAvatar() {
        Logger.log("updateLoginState");

        // With no stored avatar URL, the default drawable is shown. Otherwise the URL, the same
        // default drawable, a source disk-cache strategy and an AvatarTransformation pass through
        // the Glide request chain, which is built on the application context and loads into
        // avatarView.
        if (TextUtils.isEmpty(AppPrefs.getInstance().getAvatarUrl(getContext()))) {
            avatarView.setImageResource(R.drawable.avatar_default_login);
        } else {
            com.bumptech.glide.m.c(avatarView.getContext().getApplicationContext())
                    .a(AppPrefs.getInstance().getAvatarUrl(avatarView.getContext()))
                    .d(R.drawable.avatar_default_login)
                    .a(DiskCacheStrategy.SOURCE)
                    .e()
                    .a(new com.bumptech.glide.load.f[]{new AvatarTransformation(getContext(), -1)})
                    .g()
                    .a(avatarView);
        }
    }

    @Subscribe
    public void invalidateLoginState(InvalidateLoginEvent event) {
        refresh();
    }

    @Subscribe
    public void logout(LogoutEvent event) {
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Callbacks for the avatar and credit buttons, wired in setListener.
     */
    public interface ProfileActionListener {
        void onAvatarClick();
        void onCreditClick();
        void onDismiss();
    }
}
