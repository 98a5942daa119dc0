/*
 * Holds the signed-in user's profile and settings as a process-wide singleton, mirroring values
 * between in-memory fields and the private SharedPreferences file "user_info". Setters write the
 * field and the file together, and several post EventBus events so listeners can react. Getters
 * for cached fields load lazily from the file while the field is empty or null. Mobile number, RSA
 * code and SSO info are read through the account service rather than stored here. It also
 * validates 18-character ID numbers by check character and by the birth date embedded in them.
 */
package com.zallerex.mobikeapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.zallerex.android.app.AppContext;
import com.zallerex.common.util.RsaUtils;
import com.zallerex.mobikeapp.api.InstanceHolderB;
import com.zallerex.mobikeapp.data.BannerInfo;
import com.zallerex.mobikeapp.data.CountryEnum;
import com.zallerex.mobikeapp.data.CurrencyEnum;
import com.zallerex.mobikeapp.data.LoginInfo;
import com.zallerex.mobikeapp.data.SsoInfo;
import com.zallerex.mobikeapp.model.event.CountedEvent;
import com.zallerex.mobikeapp.model.event.CountryChangedEvent;
import com.zallerex.mobikeapp.model.event.PasswordEmailChangeEvent;
import com.zallerex.mobikeapp.model.event.UserAvatarPathUpdatedEvent;
import com.zallerex.mobikeapp.model.utils.AppPreferences;

import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

@Deprecated
public class UserPreferences {
    /**
     * Created eagerly at class load; every caller shares this one instance and its cached fields.
     */
    private static UserPreferences INSTANCE = new UserPreferences();
    private String username, verifyComment, avatar;
    private int gender;
    private String idCode;
    public boolean hasFlag;
    /**
     * -1 means not yet loaded. getRegisterProgress reads the stored value only while the field
     * still holds -1.
     */
    private int registerProgress = -1;
    private int creditLevel;
    private CountryEnum country;
    private CurrencyEnum currency;

    /**
     * Stored as "miniAge" when consent is reset, and returned as its default when none was stored.
     */
    private final int defaultMarker = -1;

    private UserPreferences() {
        // Starts at 1, while loadFromPreferences and clearUserData use -1 when nothing is stored.
        creditLevel = 1;
    }

    public static UserPreferences getInstance() {
        return INSTANCE;
    }

    /** Check digits, indexed by the checksum modulo 11. */
    private static final char[] CHECK_CHARS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /** Value weights, used when calculating the checksum. */
    private static final int[] CHECK_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * Lower bound for an acceptable birth date; a parsed date must fall strictly after it.
     */
    private static final Date MIN_BIRTH_DATE = new Date(-2209017600000l);

    /***
     * 根据身份证号第18位校验码算法增加合法性检查，且强制输入为第2代身份证
     *
     * @param id 身份证号
     * @return 合法返回true，否则false
     */
    //验证身份证
    public boolean isValidIdCard(final String id) {
        // result becomes true only at the final birth-segment comparison. tmp carries each check's
        // outcome into the next, so any failing step leaves result false.
        boolean result = false;
        boolean tmp = (id != null);
        if (tmp && 18 == id.length()) {
            tmp = true;
        } else {
            tmp = false;
        }
        // Only the first 17 characters must be digits. The 18th is the check character and may be
        // 'X', upper case only, since it is compared with CHECK_CHARS directly.
        for (int i = 0; tmp && i < 17; ++i) {
            char c = id.charAt(i);
            if (!(tmp && c >= '0' && c <= '9')) {
                tmp = false;
            } else {
                tmp = true;
            }
        }
        // For example, seventeen '1' digits give a weighted sum of 100, and 100 % 11 = 1, so the
        // 18th character must be '0'.
        if (tmp && computeCheckDigit(id) == id.charAt(17)) {
            tmp = true;
        } else {
            tmp = false;
        }
        //检验出生日期
        try {
            // Throws when the segment is not a date or the string is shorter than 14 characters;
            // the catch below turns either case into a false result.
            Date date = parseBirthDate(id);

            if ((tmp && date != null)
                    && (tmp && date.before(new Date()))
                    && (tmp && date.after(MIN_BIRTH_DATE))) {
                tmp = true;
            } else {
                tmp = false;
            }

            // Re-formatting the parsed date and comparing strings rejects values a lenient parse
            // accepts. Month 13 or day 32, for instance, rolls over into another date and formats
            // differently.
            String idBirth = extractBirthDateSegment(id);

            String dateBirth = getDateFormat().format(date);

            if (tmp && idBirth.equals(dateBirth)) {
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /***
     * 通过身份证号码获得出生日期
     * @param id 身份证号
     * @return 出生日期，如果id是无效身份证号则会抛出异常
     */
    public Date parseBirthDate(String id) {
        try {
            SimpleDateFormat sdf = getDateFormat();
            // Parses the eight characters after the six-character prefix as yyyyMMdd. Any parse or
            // substring failure is rethrown as a RuntimeException with a fixed message.
            Date date = sdf.parse(extractBirthDateSegment(id));

            return new Date(date.getTime());
        } catch (Exception e) {
            throw new RuntimeException("身份证的出生日期无效");
        }

    }

    /***
     * 生成第二代身份证的 SimpleDateFormat格式器
     *
     * @return 生成第二代身份证的 SimpleDateFormat格式器
     */
    private SimpleDateFormat getDateFormat() {
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between callers of the singleton.
        return new SimpleDateFormat("yyyyMMdd");
    }

    private String extractBirthDateSegment(String id) {
        // Takes characters at indexes 6 to 13, the yyyyMMdd birth date; throws for ids shorter
        // than 14 characters.
        return id.substring(6, 14);
    }

    /**
     * Compute check digit.
     *
     * @param idStr 身份证前17位
     */
    private static char computeCheckDigit(final CharSequence idStr) {
        int sum = 0;

        // Adds each digit's value times its position weight. Callers must make sure the first 17
        // characters are digits, as isValidIdCard does before calling.
        for (int i = 0; i < 17; ++i) {
            sum += (idStr.charAt(i) - '0') * CHECK_WEIGHTS[i];
        }

        // The sum is non-negative here, so sum % 11 lies in 0..10 and always indexes CHECK_CHARS.
        return CHECK_CHARS[sum % 11];
    }

    public void notifyUserChanged() {
        EventBus.getDefault().post(new CountedEvent(1));
    }

    private boolean isLoggedIn() {
        return InstanceHolderB.getInstance().getAccountService().isLoggedIn();
    }

    public void setGender(Context context, int gender) {
        this.gender = gender;
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit()
                .putInt("usergender", gender)
                .apply();
    }

    public void setCreditLevel(Context context, int creditLevel) {
        this.creditLevel = creditLevel;
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit()
                .putInt("usercreditlevel", creditLevel)
                .apply();
    }

    public void setRegisterProgress(Context context, int progress) {
        this.registerProgress = progress;
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit()
                .putInt("register_progress", progress)
                .apply();
        // Posted after the field and file are written, so listeners that read the progress see the
        // new value.
        EventBus.getDefault().post(new CountedEvent(3));
    }

    /** The user's ride history privacy setting: 0 shows the history, any other value hides it. */
    public int getRidingHistoryPrivacy(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("riding_history_privacy", 0);
    }

    public int getRegisterProgress(Context context) {
        // When nothing is stored, the default is 0 for a logged-in user and -1 otherwise. The
        // result is cached so later calls skip the file.
        if (registerProgress == -1) {
            registerProgress = context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                    .getInt("register_progress", UserPreferences.getInstance().isLoggedIn() ? 0 : -1);
        }
        // The cached raw value is kept; only the returned value is adjusted.
        return resolveProgress(context, registerProgress);
    }

    public int resolveProgress(Context context, int rawProgress) {
        // An empty ID code overrides any progress with 3. For example, a stored 0 is reported as
        // 3, so isRegistrationComplete stays false until an ID code is set.
        if (TextUtils.equals("", UserPreferences.getInstance().getIdCode(context))) {
            return 3;
        }
        return rawProgress;
    }

    public boolean isRegistrationComplete(Context context) {
        return getRegisterProgress(context) == 0;
    }

    private LoginInfo getLoginInfo() {
        return InstanceHolderB.getInstance().getAccountService().getLoginInfo();
    }

    public int getGender() {
        return gender;
    }

    public String getMobileNo() {
        LoginInfo info = getLoginInfo();
        // Returns "" rather than null when no login info is available; getRsaCode does the same.
        return info == null ? "" : info.mobileNo;
    }

    public String getRsaCode() {
        LoginInfo info = getLoginInfo();
        return info == null ? "" : info.rsaCode;
    }

    public void loadFromPreferences(Context context) {
        SharedPreferences p = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Both helpers keep an already-cached value, so only gender and credit level are always
        // re-read from the file.
        country = loadCountry(context);
        currency = loadCurrency(context);
        gender = p.getInt("usergender", 0);
        // -1 when no credit level was stored.
        creditLevel = p.getInt("usercreditlevel", -1);
    }

    public void setToken(Context context, String token) {
        InstanceHolderB.getInstance().getAccountService().updateToken(token);
    }

    public String getSsoInfoJson(Context context) {
        LoginInfo info = getLoginInfo();
        try {
            // Returns null when there is no login info; a serializer IOException is rethrown
            // unchecked.
            return info == null ? null : SsoInfo.Companion.arrayAdapter().serialize(info.ssoInfoList);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void clearUserData(Context context) {
        // Each setter clears both the field and the file. setCountry posts a country-change event
        // only if the country was not already China, and setAvatar always posts an avatar event.
        setAvatar(context, "");
        setUsername(context, "");
        setVerifyComment(context, "");
        setCountry(context, CountryEnum.China.id);
        setConsent(context, false, defaultMarker);
        setCountrySelected(context, false);
        setCurrency(context, CurrencyEnum.RMB.id);

        // Stores -1 in both places, so until another value is set each getRegisterProgress call
        // re-reads the file and gets -1 back.
        setRegisterProgress(context, -1);

        String[] pres = new String[]{"requested_deposit", "nickName",
                "com.zallerex.pref.red_packet_total",
                "user_level",
                "com.zallerex.pref.monthly_pass_free_ride_count",
                "com.zallerex.pref.monthly_pass_rest_free_ride_count",
                "com.zallerex.pref.monthly_pass_banner",
                "com.zallerex.pref.monthly_pass_enable_free_user_buy",
                "com.zallerex.pref.monthly_pass_enable_renew",
                "com.zallerex.pref.pay.pending.order"};
        // These keys are removed through AppPreferences rather than through the "user_info" editor
        // used above.
        AppPreferences.getInstance().remove(pres);

        setGender(context, 0);
        setCreditLevel(context, -1);
        setConsent(context, false, defaultMarker);
        setCountrySelected(context, false);
        setDynamicStripeToken(context, "");
        setProfileEmail(context, "");
        setPasswordState(context, 0);
        BannerInfo bg = new BannerInfo("", "", "");
        UserAccountManager.a().a(bg);
    }

    public String encryptRsa(String password, PublicKey publickey) {
        // The password is encoded with the platform default charset. Base64.DEFAULT output
        // contains line breaks, so the result ends with a newline.
        return Base64.encodeToString(RsaUtils.encrypt(password.getBytes(), publickey), Base64.DEFAULT);
    }

    public void setUsername(Context context, String name) {
        // Null or empty becomes "", so the field and the stored value always match.
        name = TextUtils.isEmpty(name) ? (this.username = "") : (this.username = name);

        context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit()
                .putString("username", name)
                .apply();
    }

    public String getUsername(Context context) {
        // An empty name counts as not loaded, so a user with no name re-reads the file on every
        // call.
        if (TextUtils.isEmpty(this.username)) {
            this.username = context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                    .getString("username", "");
        }
        return this.username;
    }

    public void setVerifyComment(Context context, String verifyComment) {
        // Null is ignored and the previous value kept, whereas "" is stored.
        if (verifyComment != null) {
            this.verifyComment = verifyComment;

            SharedPreferences.Editor p =
                    context.getSharedPreferences("user_info",
                            Context.MODE_PRIVATE).edit();
            p.putString("verify_comment", verifyComment);
            p.apply();
        }
    }

    public String getVerifyComment(Context context) {
        if (TextUtils.isEmpty(this.verifyComment)) {
            this.verifyComment = context.getSharedPreferences("user_info",
                    Context.MODE_PRIVATE).getString("verify_comment", "");
        }
        return this.verifyComment;
    }

    public void setAvatar(Context context, String avatar) {
        avatar = TextUtils.isEmpty(avatar) ? (this.avatar = "") : (this.avatar = avatar);

        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("avatar", avatar).apply();

        // Posted on every call, including when the avatar is cleared.
        EventBus.getDefault().post(new UserAvatarPathUpdatedEvent());
    }

    public String getAvatar(Context context) {
        if (TextUtils.isEmpty(this.avatar)) {
            this.avatar = context.getSharedPreferences("user_info",
                    Context.MODE_PRIVATE).getString("avatar", "");
        }
        return this.avatar;
    }

    public void setCountry(Context context, int id) {
        CountryEnum currentEnum = CountryEnum.fromId(id);

        // Compared as enums, so setting the current country again writes nothing and posts no
        // event.
        if (currentEnum != this.country) {
            this.country = currentEnum;
            context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("country", id)
                    .apply();

            EventBus.getDefault().post(new CountryChangedEvent());
        }
    }

    private CountryEnum loadCountry(Context context) {

        // Reads with China as the default, and only when nothing is cached yet.
        if (country == null) {
            country = CountryEnum.
                    fromId(context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                            .getInt("country", CountryEnum.China.id));
        }
        return country;
    }

    public CountryEnum getCountry() {
        // Same lazy load as loadCountry, but through the application context, so it needs no
        // Context argument.
        if (country == null) {
            country = CountryEnum.
                    fromId(AppContext.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                            .getInt("country", CountryEnum.China.id));
        }
        return country;
    }

    public boolean isChina() {
        // Reads the field without loading it, so it is false until the country has been set or
        // loaded.
        return country == CountryEnum.China;
    }

    public void setCurrency(Context context, Integer id) {
        // Null is stored as id 0, the same default the loaders use.
        if (id == null) {
            id = 0;
        }
        currency = CurrencyEnum.fromId(id);
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit()
                .putInt("currency", id)
                .apply();
    }

    private CurrencyEnum loadCurrency(Context context) {
        if (currency == null) {
            currency = CurrencyEnum
                    .fromId(context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                            .getInt("currency", 0));
        }
        return currency;
    }

    public CurrencyEnum getCurrency() {
        if (currency == null) {
            // Lazy load through the application context, with 0 as the default id.
            currency = CurrencyEnum.fromId(AppContext.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                    .getInt("currency", 0));
        }
        return currency;
    }

    public void setConsent(Context context, boolean consent, int miniAge) {
        // Both values go into one edit, so they are written together.
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putInt("miniAge", miniAge)
                .putBoolean("consentCollected", consent)
                .apply();
    }

    public void setPasswordState(Context context, int passwordState) {
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putInt("password_state", passwordState)
                .apply();
        // Posted after apply, as in setProfileEmail.
        EventBus.getDefault().post(new PasswordEmailChangeEvent());
    }

    public void setProfileEmail(Context context, String email) {
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit()
                .putString("profile_email", email)
                .apply();
        EventBus.getDefault().post(new PasswordEmailChangeEvent());
    }

    public int getPasswordState(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getInt("password_state", 0);
    }

    public String getProfileEmail(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getString("profile_email", "");
    }

    public boolean isConsentCollected(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getBoolean("consentCollected", false);
    }

    public int getMiniAge(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getInt("miniAge", defaultMarker);
    }

    public void setDynamicStripeToken(Context context, String dynamicStripeToken) {
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit()
                .putString("dynamic_stripe_token", dynamicStripeToken)
                .apply();
    }

    public String getDynamicStripeToken(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getString("dynamic_stripe_token", "");
    }

    public void setIdCode(Context context, String idCode) {
        idCode = TextUtils.isEmpty(idCode) ? (this.idCode = "") : (this.idCode = idCode);
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("idcode", idCode)
                .apply();
    }

    public String getIdCode(Context context) {
        // Only null triggers a load, so an empty code read once stays cached. setIdCode keeps the
        // field and the file in step.
        if (idCode == null) {
            idCode = context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                    .getString("idcode", "");
        }
        return idCode;
    }

    public void setCountrySelected(Context context, boolean selected) {
        // Any failure while writing is swallowed, so the flag can stay unchanged with no error
        // reported.
        try {
            context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                    .putBoolean("contry_select", selected)
                    .apply();
        } catch (Throwable t) {
            // Ignore
        }
    }

    public boolean isCountrySelected(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getBoolean("contry_select", false);
    }

    public void setHasMonthCard(Context context, int hasCard) {
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit()
                .putInt("has_month_card", hasCard)
                .apply();
    }

    public boolean hasMonthCard(Context context) {
        // Only a stored 1 counts; any other value, including the default 0, gives false.
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getInt("has_month_card", 0) == 1;
    }

    public boolean isMocarEnabled(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getBoolean("mocar_enabled", false);
    }

    public void setMocarEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("mocar_enabled", enabled)
                .apply();
    }
}
