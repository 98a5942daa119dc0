/*
 * Maps a numeric verification type to a new ActionHandler. Types 71, 1 and 103 get a DialogAction;
 * every other listed type gets a FragmentAction, and an unlisted type gives null. Each handler
 * wraps an anonymous FragmentProvider whose getType repeats the case value, whose createFragment
 * returns a new fragment of a fixed class, and whose tag is a class's simple name. Before the
 * switch, the UI config is read for an ignoreFaceGuide flag that changes only what types 108 and
 * 109 build.
 */
package com.meituan.android.yoda.action;

import android.os.Bundle;

import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.fragment.BaseDialogFragment;
import com.meituan.android.yoda.fragment.BaseFragment;
import com.meituan.android.yoda.fragment.CaptchaDialogFragment;
import com.meituan.android.yoda.fragment.CompleteBankCardFragment;
import com.meituan.android.yoda.fragment.CompleteBirthdayFragment;
import com.meituan.android.yoda.fragment.CompleteIDCardFragment;
import com.meituan.android.yoda.fragment.CompleteNameFragment;
import com.meituan.android.yoda.fragment.CompletePhoneFragment;
import com.meituan.android.yoda.fragment.ConfirmListFragment;
import com.meituan.android.yoda.fragment.CustomerServicesFragment;
import com.meituan.android.yoda.fragment.FaceDetectionFragment;
import com.meituan.android.yoda.fragment.FaceDetectionFragment2;
import com.meituan.android.yoda.fragment.FaceDetectionLoginFragment;
import com.meituan.android.yoda.fragment.FaceDetectionLoginFragment2;
import com.meituan.android.yoda.fragment.HistoryAddressFragment;
import com.meituan.android.yoda.fragment.HistoryBoughtFragment;
import com.meituan.android.yoda.fragment.InfoErrorFragment;
import com.meituan.android.yoda.fragment.MerchantTradeNumber;
import com.meituan.android.yoda.fragment.NineDiagramDialogFragment;
import com.meituan.android.yoda.fragment.PwdFragment;
import com.meituan.android.yoda.fragment.SliderDialogFragment;
import com.meituan.android.yoda.fragment.SmsFragment;
import com.meituan.android.yoda.fragment.ThirdPartyVerifyFragment;
import com.meituan.android.yoda.fragment.VoiceFragment;
import com.meituan.android.yoda.fragment.VoicePrintVerifyFragment;
import com.meituan.android.yoda.fragment.YodaWebViewFragment;
import com.meituan.android.yoda.interfaces.FragmentProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler factory which create {@link ActionHandler} object by type
 */
public final class YodaActionFactory {

    /**
     * Passes a null bundle, so the web view type built this way gets no extra arguments and
     * FragmentAction starts each of its fragments from an empty Bundle.
     */
    public static ActionHandler createFragment(int type) {
        return createFragment(type, null);
    }

    /**
     * @param bundle arguments passed to the web view fragment
     */
    public static ActionHandler createFragment(int type, Bundle bundle) {
        // Defaults to showing the guide: it stays true when the config is null, has no
        // ignoreFaceGuide key, or holds a value that cannot be read as a boolean.
        boolean showYodaFaceGuide = true;

        // Read on every call; the flag's value at this moment decides the 108/109 variant, and
        // handlers already returned keep their choice.
        JSONObject uiConfigObj = UiConfigManager.getInstance().getConfig();
        // has is checked first so that a config without the key never reaches getBoolean, which
        // throws for a missing key.
        if (uiConfigObj != null && uiConfigObj.has("ignoreFaceGuide")) {
            try {
                // The flag is inverted: ignoreFaceGuide true gives showYodaFaceGuide false.
                // getBoolean also accepts the strings "true" and "false"; any other value throws.
                showYodaFaceGuide = !uiConfigObj.getBoolean("ignoreFaceGuide");
            } catch (JSONException e) {
                // On a bad value the default of true is kept and the switch still runs.
                e.printStackTrace();
            }
        }

        // Each case value is repeated in its provider's getType, so adding or changing a type
        // means updating both places.
        switch (type) {
            // A FragmentAction wraps this provider; its tag is the simple name of the class it
            // creates, and that tag is what FragmentDisplayer receives.
            case 4:
                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        // Returns the case value 4, which FragmentAction's show passes on through
                        // its adapter's getType.
                        return 4;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new SmsFragment();
                    }

                    @Override
                    public String getTag() {
                        // getSimpleName gives the bare class name without a package, so the tag
                        // here is the string SmsFragment.
                        return SmsFragment.class.getSimpleName();
                    }
                });
            // Built the same way as case 4: a FragmentAction with no bundle, so VoiceFragment
            // receives only request_code and, through the four-argument show, pre_request_code.
            case 40:
                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        return 40;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new VoiceFragment();
                    }

                    @Override
                    public String getTag() {
                        return VoiceFragment.class.getSimpleName();
                    }
                });

            // PwdFragment likewise receives only the request codes; a caller's bundle is ignored
            // for this type.
            case 18:
                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        return 18;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new PwdFragment();
                    }

                    @Override
                    public String getTag() {
                        return PwdFragment.class.getSimpleName();
                    }
                });
            // A DialogAction, so show first removes any fragment tagged SliderDialogFragment
            // before adding or replacing with a new one.
            case 71:
                return new DialogAction(new FragmentProvider<BaseDialogFragment>() {

                    @Override
                    public int getType() {
                        return 71;
                    }

                    @Override
                    public BaseDialogFragment createFragment() {
                        // A new instance per createFragment call, so the fragment DialogAction
                        // removes is never the one it is about to add.
                        return new SliderDialogFragment();
                    }

                    @Override
                    public String getTag() {
                        return SliderDialogFragment.class.getSimpleName();
                    }
                });
            // Also a DialogAction; its tag CaptchaDialogFragment differs from the slider tag, so
            // its remove step does not touch the slider dialog.
            case 1:
                return new DialogAction(new FragmentProvider<BaseDialogFragment>() {

                    @Override
                    public int getType() {
                        return 1;
                    }

                    @Override
                    public BaseDialogFragment createFragment() {
                        return new CaptchaDialogFragment();
                    }

                    @Override
                    public String getTag() {
                        return CaptchaDialogFragment.class.getSimpleName();
                    }
                });
            // Third and last dialog type; every other handler in this switch is a FragmentAction.
            case 103:
                return new DialogAction(new FragmentProvider<BaseDialogFragment>() {

                    @Override
                    public int getType() {
                        return 103;
                    }

                    @Override
                    public BaseDialogFragment createFragment() {
                        return new NineDiagramDialogFragment();
                    }

                    @Override
                    public String getTag() {
                        return NineDiagramDialogFragment.class.getSimpleName();
                    }
                });
            // Cases 89, 110, 111, 100 and 87 each build a different fragment class but follow one
            // pattern: no extra arguments and the class's simple name as tag.
            case 89:
                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        return 89;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new CompleteBirthdayFragment();
                    }

                    @Override
                    public String getTag() {
                        return CompleteBirthdayFragment.class.getSimpleName();
                    }
                });
            case 110:
                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        return 110;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new CompleteIDCardFragment();
                    }

                    @Override
                    public String getTag() {
                        return CompleteIDCardFragment.class.getSimpleName();
                    }
                });
            // Case order has no effect on the result because every case returns.
            case 111:
                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        return 111;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new CompleteBankCardFragment();
                    }

                    @Override
                    public String getTag() {
                        return CompleteBankCardFragment.class.getSimpleName();
                    }
                });
            case 100:
                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        return 100;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new CompleteNameFragment();
                    }

                    @Override
                    public String getTag() {
                        return CompleteNameFragment.class.getSimpleName();
                    }
                });
            case 87:
                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        return 87;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new CompletePhoneFragment();
                    }

                    @Override
                    public String getTag() {
                        return CompletePhoneFragment.class.getSimpleName();
                    }
                });
            // Integer.MAX_VALUE equals 2147483647; with the literals 2147483646, 2147483644 and
            // 2147483642 further down, all case labels stay distinct, as the switch requires.
            case Integer.MAX_VALUE:
                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        // getType must return the same value as the case label; here that is
                        // Integer.MAX_VALUE itself.
                        return Integer.MAX_VALUE;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new ConfirmListFragment();
                    }

                    @Override
                    public String getTag() {
                        return ConfirmListFragment.class.getSimpleName();
                    }
                });
            // Cases 97, 69 and 79 follow the same no-argument FragmentAction pattern.
            case 97:
                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        return 97;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new MerchantTradeNumber();
                    }

                    @Override
                    public String getTag() {
                        return MerchantTradeNumber.class.getSimpleName();
                    }

                });
            case 69:
                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        return 69;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new HistoryBoughtFragment();
                    }

                    @Override
                    public String getTag() {
                        return HistoryBoughtFragment.class.getSimpleName();
                    }

                });
            case 79:
                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        return 79;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new HistoryAddressFragment();
                    }

                    @Override
                    public String getTag() {
                        return HistoryAddressFragment.class.getSimpleName();
                    }

                });

            // Written as a literal, one below Integer.MAX_VALUE.
            case 2147483646:
                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        return 2147483646;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new CustomerServicesFragment();
                    }

                    @Override
                    public String getTag() {
                        return CustomerServicesFragment.class.getSimpleName();
                    }

                });
            // Five below Integer.MAX_VALUE; 2147483644, between the two, is the web view case.
            case 2147483642:
                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        return 2147483642;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new InfoErrorFragment();
                    }

                    @Override
                    public String getTag() {
                        return InfoErrorFragment.class.getSimpleName();
                    }

                });
            // Both branches report type 108 and use FaceDetectionFragment's simple name as tag;
            // only the created class depends on showYodaFaceGuide. Example: a config of
            // {"ignoreFaceGuide": true} skips this block and returns the handler below.
            case 108:
                if (showYodaFaceGuide) {
                    return new FragmentAction(new FragmentProvider<BaseFragment>() {

                        @Override
                        public int getType() {
                            return 108;
                        }

                        @Override
                        public BaseFragment createFragment() {
                            // Created only when ignoreFaceGuide is absent, false or unreadable,
                            // which includes having no config at all.
                            return new FaceDetectionFragment();
                        }

                        @Override
                        public String getTag() {
                            return FaceDetectionFragment.class.getSimpleName();
                        }

                    });
                }

                // Reached only when ignoreFaceGuide was read as true.
                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        return 108;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new FaceDetectionLoginFragment();
                    }

                    @Override
                    public String getTag() {
                        // Not FaceDetectionLoginFragment's own name: both 108 variants share this
                        // tag, so a lookup by tag finds whichever one was shown.
                        return FaceDetectionFragment.class.getSimpleName();
                    }

                });
            // Same two-way choice as 108, with FaceDetectionFragment2 as the guide variant and
            // FaceDetectionLoginFragment2 otherwise.
            case 109:
                if (showYodaFaceGuide) {
                    return new FragmentAction(new FragmentProvider<BaseFragment>() {

                        @Override
                        public int getType() {
                            return 109;
                        }

                        @Override
                        public BaseFragment createFragment() {
                            return new FaceDetectionFragment2();
                        }

                        @Override
                        public String getTag() {
                            return FaceDetectionFragment2.class.getSimpleName();
                        }

                    });
                }

                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        return 109;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new FaceDetectionLoginFragment2();
                    }

                    @Override
                    public String getTag() {
                        // As in case 108, the fallback reuses the guide variant's tag,
                        // FaceDetectionFragment2.
                        return FaceDetectionFragment2.class.getSimpleName();
                    }

                });

            // Only this case passes the caller's bundle on. FragmentAction adds "request_code" to a
            // copy, so the caller's bundle is not changed.
            case 2147483644:
                // With bundle null, for example through the one-argument overload, this behaves
                // like every other FragmentAction case.
                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        return 2147483644;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new YodaWebViewFragment();
                    }

                    @Override
                    public String getTag() {
                        return YodaWebViewFragment.class.getSimpleName();
                    }

                }, bundle);
            // Cases 122 and 106 again pass no bundle, even when the caller supplied one.
            case 122:
                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        return 122;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new ThirdPartyVerifyFragment();
                    }

                    @Override
                    public String getTag() {
                        return ThirdPartyVerifyFragment.class.getSimpleName();
                    }

                });
            case 106:
                return new FragmentAction(new FragmentProvider<BaseFragment>() {

                    @Override
                    public int getType() {
                        return 106;
                    }

                    @Override
                    public BaseFragment createFragment() {
                        return new VoicePrintVerifyFragment();
                    }

                    @Override
                    public String getTag() {
                        return VoicePrintVerifyFragment.class.getSimpleName();
                    }

                });
            // Any type not listed, such as 0 or 2, yields null; calling show on that result
            // without a null check throws NullPointerException.
            default:
                return null;
        }
    }
}
