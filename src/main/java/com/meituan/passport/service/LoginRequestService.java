/*
 * Package-private and raw-typed. Every method ends with the fingerprint and identity token, and
 * requestWithFlag also takes a boolean before them.
 */
package com.meituan.passport.service;

import rx.Observable;

/**
 * A login service's requests as the retrying token functions call them: each takes the
 * fingerprint and the identity token that the token request supplies.
 */
interface LoginRequestService {

    Observable requestLogin(String fingerprint, String identityToken);

    Observable requestWithFlag(boolean enabled, String fingerprint, String identityToken);

    Observable requestConfirm(String fingerprint, String identityToken);

    Observable requestVerify(String fingerprint, String identityToken);
}
