/*
 * Builds the rule list behind the e-scooter banner. The constructor fills the checkers list
 * inherited from EBikeHintManager; since the base class is initialized first, that list already
 * exists when the init block runs. Three rules are always added first. Then one of two sets is
 * added depending on api.isEScooterSupported: four rules when it is supported and five otherwise,
 * with PenaltyRule in both sets.
 */
package com.zallerex.mobikeapp.escooter

import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.ebike.EBikeHintManager
import com.zallerex.mobikeapp.escooter.EScooterRules.FenceRule
import com.zallerex.mobikeapp.escooter.EScooterRules.IdleRule
import com.zallerex.mobikeapp.escooter.EScooterRules.LoggedInLockRule
import com.zallerex.mobikeapp.escooter.EScooterRules.LoggedInRule
import com.zallerex.mobikeapp.escooter.EScooterRules.LoggedOutLockRule
import com.zallerex.mobikeapp.escooter.EScooterRules.LoggedOutRule
import com.zallerex.mobikeapp.escooter.EScooterRules.NeverRule
import com.zallerex.mobikeapp.escooter.EScooterRules.NoPenaltyRule
import com.zallerex.mobikeapp.escooter.EScooterRules.PenaltyRule
import com.zallerex.mobikeapp.escooter.EScooterRules.RideStartRule
import com.zallerex.mobikeapp.escooter.EScooterRules.RidingOrUnlockingRule

class EScooterManager(provider: ModalHost) : EBikeHintManager(provider) {
    init {
        findActiveChecker()
    }

    private fun findActiveChecker() {
        checkers.add(IdleRule())
        checkers.add(RideStartRule())
        checkers.add(RidingOrUnlockingRule())

        if (api.isEScooterSupported) {
            checkers.add(LoggedInRule())
            checkers.add(LoggedInLockRule())
            checkers.add(PenaltyRule())
            // NeverRule's matches always returns false, so this fourth rule of the supported
            // branch never matches.
            checkers.add(NeverRule())
        } else {
            checkers.add(LoggedOutRule())
            checkers.add(LoggedOutLockRule())
            checkers.add(PenaltyRule())
            checkers.add(NoPenaltyRule())
            checkers.add(FenceRule())
        }
    }
}
