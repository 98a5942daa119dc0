/*
 * Holds integer registration progress codes and a check that groups the three
 * identity-verification stages.
 */
package com.zallerex.mobikeapp.data;

public final class RegisterProgress {
    public static final RegisterProgress INSTANCE = new RegisterProgress();

    public static final int AllOver = 0;
    public static final int PendingDeposit = 2;
    public static final int PendingIdVerify = 3;
    public static final int IdVerifyInProgress = 4;
    public static final int IdVerifyReject = 5;

    private RegisterProgress() {
    }

    /**
     * True only for 3, 4 or 5. For example, 2 (pending deposit) or 0 gives false, as does any
     * unlisted value such as 1.
     */
    public static final boolean isIdNotReadyProgress(int progress) {
        return progress == PendingIdVerify || progress == IdVerifyInProgress || progress == IdVerifyReject;
    }
}
