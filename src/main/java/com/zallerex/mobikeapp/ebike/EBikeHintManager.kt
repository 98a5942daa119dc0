/*
 * Builds an ordered list of hint checkers once at construction and exposes the one that currently
 * applies. Each read of activeChecker walks the list calling matches, which also fills the winning
 * item's display fields, so the live account and ride state are re-evaluated every time.
 */
package com.zallerex.mobikeapp.ebike

import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.app.ModalHost

open class EBikeHintManager(val provider: ModalHost) {
    /**
     * Declared before the init block so the list exists when initCheckers fills it; subclasses
     * cannot replace it but can still modify its contents.
     */
    protected var checkers: MutableList<EBikeViewItem> = ArrayList()
        private set

    init {
        initCheckers()
    }

    val activeChecker: EBikeViewItem?
        get() = findActiveChecker()

    // The first checker in list order that matches supplies the hint
    private fun findActiveChecker(): EBikeViewItem? {
        for (checker in checkers) {
            if (checker.matches(this)) {
                return checker
            }
        }
        return null
    }

    private fun initCheckers() {
        checkers.add(EBikeHintChecks.UnloginChecker())
        checkers.add(EBikeHintChecks.CountrySelectChecker())

        // Placed before the region-specific checks, so while riding or unlocking none of them is
        // consulted.
        checkers.add(EBikeHintChecks.RidingStateChecker())
        // isChinaUser() is read once at construction. A change afterwards does not rebuild the
        // list.
        if (ApiManager.getInstance().isChinaUser()) {
            checkers.add(EBikeHintChecks.IdCardChecker())
            checkers.add(EBikeHintChecks.UnpaidOrderChecker())
            checkers.add(EBikeHintChecks.FreeUserChargeChecker())
            checkers.add(EBikeHintChecks.FrozenChecker())
            checkers.add(EBikeHintChecks.StatusBarMessageChecker())

        } else {
            checkers.add(EBikeHintChecks.DepositChecker())
            checkers.add(EBikeHintChecks.RechargeChecker())
            checkers.add(EBikeHintChecks.FrozenChecker())
            checkers.add(EBikeHintChecks.TrialChecker())
            checkers.add(EBikeHintChecks.FencePenaltyChecker())
        }
    }
}
