/*
 * Serves as the RxJava Action1 that receives SSO info for NewSSOLoginFragment. call casts its
 * argument to SSOInfo and passes it, together with the fragment, to
 * NewSSOLoginFragment.access$7100.
 */
package com.meituan.passport.login.fragment;

import com.meituan.passport.sso.SSOInfo;

import rx.functions.Action1;

final class NewSSOInfoCallback implements Action1 {
    private final NewSSOLoginFragment fragment;

    private NewSSOInfoCallback(NewSSOLoginFragment fragment){
        this.fragment = fragment;
    }

    public static Action1 create(NewSSOLoginFragment fragment) {
        return new NewSSOInfoCallback(fragment);
    }

    @Override
    public void call(Object obj){
        NewSSOLoginFragment.access$7100(fragment, (SSOInfo)obj);
    }
}
