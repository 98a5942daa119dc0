/*
 * Caches the user's balance and deposit in one process-wide instance and refreshes them from
 * ApiClient. fetchAccountInfo sends the request with an AccountCallback. That callback writes a
 * successful answer into the cache, then reports success or a failure code to the caller's
 * ResultCallback. Getters return whatever was last stored, which is zero before any successful
 * fetch or setter call.
 */
package com.zallerex.mobikeapp.util;

import com.zallerex.mobikeapp.TaskCallback;
import com.zallerex.mobikeapp.TaskResponse;
import com.zallerex.mobikeapp.api.ApiClient;
import com.zallerex.mobikeapp.data.AccountDataInfo;

/**
 * 账户余额信息缓存
 */
public class AccountManager {

    /**
     * This code is reported when a request fails while AppPrefs says no one is logged in; a failed
     * request with a session reports -1 instead.
     */
    public static final int CODE_NOT_LOGGED_IN = 299;

    public enum PayApproach {
        UNKNOWN,
        ALI_PAY,
        WX_PAY
    }

    public enum PayType {
        UNKNOWN,
        RECHARGE,
        DEPOSIT,
        /** A recharge of the user's third-party account, from the wallet. */
        THIRD_ACCOUNT_RECHARGE
    }

    /**
     * A way to pay, with the name shown for it.
     */
    public static class PayMethod {
        public final PayApproach payApproach;
        public final int nameRes;

        public PayMethod(PayApproach payApproach, int nameRes) {
            this.payApproach = payApproach;
            this.nameRes = nameRes;
        }
    }

    public static class Quota {
        private int value;
        private int limit;

        public Quota(int value, int limit) {
            this.value = value;
            this.limit = limit;
        }

        public int getValue() {
            return value;
        }

        public int getLimit() {
            return limit;
        }

        public String getValueText() {
            return String.valueOf(value);
        }
    }

    public interface ResultCallback {
        void onSuccess();
        void onFailure(int code, String msg);
    }

    private int balance;
    private int deposit;
    /**
     * The instance is created eagerly when the class loads, so getInstance never returns null.
     */
    private static AccountManager instance = new AccountManager();

    private AccountManager() {

    }

    public static AccountManager getInstance() {
        return instance;
    }

    public int getDeposit() {
        return deposit;
    }

    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }

    public String getDepositText() {
        // Divides by 100 with integer division and drops the remainder: 29950 gives "299".
        return String.valueOf(deposit / 100);
    }


    public String toFloatString(int money) {
        // Converts without scaling, so 1234 gives "1234.0", unlike getDepositText, which divides
        // by 100.
        return String.valueOf((float) money);
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }


    public boolean hasDeposit() {
        // A zero or negative deposit counts as none.
        return (deposit > 0);
    }


    /**
     * A null account leaves the cached balance and deposit unchanged.
     */
    private void applyAccountInfo(AccountDataInfo.AccountInfo account) {
        if (account != null) {
            setBalance(account.balance);
            setDeposit(account.deposit);
        }
    }


    public void fetchAccountInfo(ResultCallback callback) {
        ApiClient.getInstance().requestAccountInfo(new AccountCallback(this, callback));
    }

    /**
     * Applies a successful answer to the cache, then reports to the caller's callback: a request
     * that failed without a session reports CODE_NOT_LOGGED_IN, a refused one the server's code.
     */
    static class AccountCallback implements TaskCallback<AccountDataInfo> {
        private final AccountManager manager;
        private final ResultCallback callback;

        AccountCallback(AccountManager manager, ResultCallback callback) {
            this.manager = manager;
            this.callback = callback;
        }

        @Override
        public void onTaskSuccess(TaskResponse<AccountDataInfo> task) {
            if (!task.isSuccessful()) {
                Exception error = task.getError();
                int code = AppPrefs.getInstance().isLoggedIn() ? -1 : CODE_NOT_LOGGED_IN;
                report(false, code, error == null ? null : error.getMessage());
                return;
            }
            AccountDataInfo info = task.getResult();
            // A nonzero server code is a refusal: its code and message go to the caller, and the
            // cache is not touched.
            if (info.code != 0) {
                report(false, info.code, info.message);
                return;
            }
            // The cache is updated before onSuccess runs, so the callback can read the new values.
            // A null accountInfo still reports success with the old ones.
            manager.applyAccountInfo(info.accountInfo);
            report(true, 0, null);
        }

        private void report(boolean success, int code, String message) {
            // With a null callback the cache is still updated; only the report is skipped.
            if (callback == null) {
                return;
            }
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailure(code, message);
            }
        }
    }
}
