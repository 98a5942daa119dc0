/*
 * Wraps the "defaultPrefer" SharedPreferences file in typed getters and setters for account
 * amounts, unsettled order data, saved addresses and feature flags. One instance is built eagerly
 * when the class loads, using the context from AppContext, and is reached through getInstance.
 * Each setter opens its own editor through PreferencesBase and applies it, so an immediate read
 * sees the new value in memory while the write to disk happens asynchronously. Addresses are
 * stored as Java-serialized strings through SerializationUtils, in one of two slots chosen by the
 * address's position, 1 or 2.
 */
package com.zallerex.mobikeapp.model.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zallerex.android.app.AppContext;
import com.zallerex.mobikeapp.api.ApiManager;
import com.zallerex.mobikeapp.data.MUserMemberInfo;
import com.zallerex.mobikeapp.model.data.CommonlyAddress;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * SharedPreferences
 */

@Deprecated
public class AppPreferences extends PreferencesBase {

    private SettingsPreferences settings;
    /**
     * Created during class initialization, so AppContext.getContext() must already return a usable
     * context the first time AppPreferences is touched.
     */
    private static AppPreferences instance = new AppPreferences(AppContext.getContext());

    private AppPreferences(final Context ctx) {
        super("defaultPrefer", ctx);
        // Opens the separate "settings_prefs" file in private mode alongside this one.
        settings = new SettingsPreferences(ctx);
    }

    public static AppPreferences getInstance(){
        return instance;
    }

    public String getNickName() {
        return getString("nickName", "");
    }

    public Integer getRequestedDeposit() {
        // Falls back to 29900 when no value has been stored under this key.
        return getInt("requested_deposit", 29900);
    }

    public void setDeposit(int deposit) {
        putInt("deposit", deposit).apply();
    }

    public int getDeposit() {
        return getInt("deposit", 0);
    }

    public int getBalance() {
        return getInt("balance", 0);
    }

    public int getThirdAccountBalance() {
        return getInt("third_account_balance", 0);
    }

    public boolean isThirdAccountCreated() {
        return getBoolean("third_account_created", false);
    }

    public boolean isThirdAccountAvailable() {
        return getBoolean("third_account_available", false);
    }

    public void setBalance(int balance) {
        putInt("balance", balance).apply();
    }

    public void setThirdAccountBalance(int balance) {
        putInt("third_account_balance", balance).apply();
    }

    public void setThirdAccountCreated(boolean isCreated) {
        putBoolean("third_account_created", isCreated).apply();
    }

    public void setThirdAccountAvailable(boolean isAvailable) {
        putBoolean("third_account_available", isAvailable).apply();
    }

    public int getUserUnsettleOrderAmount() {
        return getInt("user_unsettle_order_amount", 0);
    }

    public void setUserUnsettleOrderAmount(int amount) {
        putInt("user_unsettle_order_amount", amount).apply();
    }

    public String getUserUnsettleOrderId() {
        return getString("user_unsettle_order_id", "");
    }

    public void setUserUnsettleOrderId(String id) {
        putString("user_unsettle_order_id", id).apply();
    }


    public int getUserUnsettleBusinessId() {
        return getInt("user_unsettle_business_id", 0);
    }

    public void setUserUnsettleBusinessId(int id) {
        putInt("user_unsettle_business_id", id).apply();
    }

    /**
     * Passing null stores an empty string, because serialize returns "" for null, and
     * getFirstAddress later reads that back as null. A serialization failure is only printed and
     * leaves the previous value in place.
     */
    private void saveFirstAddress(CommonlyAddress address) {
        try {
            saveString("ADDRESS_FIRST", SerializationUtils.serialize(address));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as saveFirstAddress but for the second slot: null stores "", and failures are printed
     * and leave the old value.
     */
    private void saveSecondAddress(CommonlyAddress address) {
        try {
            saveString("ADDRESS_SENCOND", SerializationUtils.serialize(address));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveString(String key, String val) {
        putString(key, val).apply();
    }

    /**
     * Returns null when the slot holds an empty string or when deserialization throws an
     * IOException. Otherwise it casts the stored object to CommonlyAddress.
     */
    public CommonlyAddress getFirstAddress() {
        String value = getString("ADDRESS_FIRST", "");
        if (!TextUtils.isEmpty(value)) {
            try {
                return (CommonlyAddress) SerializationUtils.deserialize(value);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public MUserMemberInfo getMemberInfo() {
        // Unlike the other getters, this reads no preference at all. It takes the current value of
        // the API wallet's member-info subject and unwraps it with toNullable.
        return ApiManager.getInstance().getWallet().memberInfoSubject.getValue().toNullable();
    }

    public Set<String> getFailedAddresses() {
        // Returns null rather than an empty set when the key was never written.
        return getStringSet("ADDRESS_FAILED", null);
    }

    public CommonlyAddress getSecondAddress() {
        String value = getString("ADDRESS_SENCOND", "");

        if (!TextUtils.isEmpty(value)) {
            try {
                return (CommonlyAddress) SerializationUtils.deserialize(value);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null list clears both slots, while an empty list changes nothing. Null entries and
     * positions other than 1 or 2 are skipped, and a later entry for the same position overwrites
     * an earlier one. For example, [pos 2 A, pos 1 B, pos 2 C] leaves B in slot one and C in slot
     * two.
     */
    public void saveAddresses(List<CommonlyAddress> addresses) {
        if (addresses != null && !addresses.isEmpty()) {
            for (CommonlyAddress address : addresses) {
                if (address == null)
                    continue;
                switch (address.position) {
                    case 1: {
                        saveFirstAddress(address);
                        break;
                    }
                    case 2: {
                        saveSecondAddress(address);
                        break;
                    }
                }
            }
        } else if (addresses == null) {
            saveFirstAddress(null);
            saveSecondAddress(null);
        }
    }

    /**
     * The single-address form of the loop above, except that null is ignored here rather than
     * clearing any slot.
     */
    public void saveAddress(CommonlyAddress address) {
        if (address == null)
            return;
        switch (address.position) {
            case 1: {
                saveFirstAddress(address);
                break;
            }
            case 2: {
                saveSecondAddress(address);
                break;
            }
        }
    }

    public long getExpireTime() {
        return getLong("expire_time", 0);
    }

    public int getTencentCredit() {
        return getInt("tencent_credit", 0);
    }

    public void setLastVisit(int time) {
        putInt("com.zallerex.pref.login.lastvisit", time).apply();
    }

    public void setSpockEduCardShown(boolean flag) {
        putBoolean("com.zallerex.pref.spock_edu_card_is_show", flag).apply();
    }

    public boolean isSpockEduCardShown() {
        return getBoolean("com.zallerex.pref.spock_edu_card_is_show", false);
    }

    public void setNearbyUnlockEnabled(boolean flag) {
        putBoolean("com.zallerex.pref.nearby_unlock.switch", flag).apply();
    }

    public void setAutoUpdate(boolean flag) {
        putBoolean("com.zallerex.pref.auto.update", flag).apply();
    }

    public boolean isNearbyUnlockEnabled() {
        return getBoolean("com.zallerex.pref.nearby_unlock.switch", false);
    }

    public boolean isAutoUpdate() {

        // Defaults to true, whereas the other boolean flags in this class default to false.
        return getBoolean("com.zallerex.pref.auto.update", true);
    }

    /**
     * The id is appended directly to the key prefix with no separator, which gives one counter per
     * id; a null id becomes the text "null" in the key.
     */
    public void setZallerexPassPopupCount(String id, int count) {
        putInt("com.zallerex.pref.zallerex_pass_popup_count" + id, count).apply();
    }

    public int getZallerexPassPopupCount(String id) {
        // Returns -1 when no count was stored for this id, so callers can tell "never set" apart
        // from zero.
        return getInt("com.zallerex.pref.zallerex_pass_popup_count" + id, -1);
    }

}
