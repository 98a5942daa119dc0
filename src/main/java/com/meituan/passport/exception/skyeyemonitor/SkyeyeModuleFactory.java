/*
 * Turns a monitoring type string into a new SkyeyeModule that reports Skyeye events for one login
 * or verification flow. Callers first get the one shared factory from getInstance and then call
 * createModule with a type string. Each createModule call builds a fresh module, so modules share
 * no state. A string that matches no case gets the dynamic-login module.
 */
package com.meituan.passport.exception.skyeyemonitor;

import com.meituan.passport.exception.skyeyemonitor.module.AccountLoginModule;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaMobileGetMobileModule;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaMobileLoginModule;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaTelecomGetMobileModule;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaTelecomLoginModule;
import com.meituan.passport.exception.skyeyemonitor.module.DynamicLoginModule;
import com.meituan.passport.exception.skyeyemonitor.module.FaceLoginModule;
import com.meituan.passport.exception.skyeyemonitor.module.SkyeyeModule;
import com.meituan.passport.exception.skyeyemonitor.module.IdentifyVerificationModule;
import com.meituan.passport.exception.skyeyemonitor.module.NewShareLoginModule;
import com.meituan.passport.exception.skyeyemonitor.module.OAuthMonitorModule;
import com.meituan.passport.exception.skyeyemonitor.module.OauthLoginUnbindedModule;
import com.meituan.passport.exception.skyeyemonitor.module.RetrievePasswordModule;
import com.meituan.passport.exception.skyeyemonitor.module.SecondVerificationModule;

public class SkyeyeModuleFactory {
    /**
     * Shared factory; stays null until the first getInstance call creates it.
     */
    private static SkyeyeModuleFactory instance;

    /**
     * Private, so getInstance is the only way to obtain a factory.
     */
    private SkyeyeModuleFactory() {
    }

    public static SkyeyeModuleFactory getInstance() {
        // The first call creates the factory; every later call returns that same object.
        if (instance == null) {
            instance = new SkyeyeModuleFactory();
        }
        return instance;
    }

    /**
     * Matching uses exact, case-sensitive String equality, and type must not be null because a
     * switch on a null String throws NullPointerException. For example, "face_login" gives a
     * FaceLoginModule, while "Face_Login" falls through to the default.
     */
    public SkyeyeModule createModule(String type) {
        switch (type) {
            case "dynamic_login":
                return new DynamicLoginModule();
            case "account_login":
                return new AccountLoginModule();
            case "oauth_login_binded":
                return new OAuthMonitorModule();
            case "oauth_login_unbinded":
                return new OauthLoginUnbindedModule();
            case "new_share_login":
                return new NewShareLoginModule();
            case "face_login":
                return new FaceLoginModule();
            case "chinamobile_login":
                return new ChinaMobileLoginModule();
            case "chinatelecom_login":
                return new ChinaTelecomLoginModule();
            case "chinamobile_login_get_mobile":
                return new ChinaMobileGetMobileModule();
            case "chinatelecom_login_get_mobile":
                return new ChinaTelecomGetMobileModule();
            case "retrieve_password":
                return new RetrievePasswordModule();
            case "identify_verification":
                return new IdentifyVerificationModule();
            case "second_verification":
                return new SecondVerificationModule();
            // An unknown or misspelled type does not fail; it reports under dynamic-login events
            // instead.
            default:
                return new DynamicLoginModule();
        }
    }
}
