/*
 * Groups the e-scooter rules as nested classes, each extending a checker type from
 * EBikeHintChecks. Most add nothing and keep their parent's behavior; only RidingOrUnlockingRule
 * and NeverRule override matches.
 */
package com.zallerex.mobikeapp.escooter

import com.zallerex.mobikeapp.api.EScooterRidingApiHolder.escooterRidingApi
import com.zallerex.mobikeapp.data.EScooterRidingState
import com.zallerex.mobikeapp.ebike.EBikeHintChecks
import com.zallerex.mobikeapp.ebike.EBikeHintManager

internal class EScooterRules : EBikeHintChecks() {

    class IdleRule : UnloginChecker()

    class RideStartRule : CountrySelectChecker()

    class RidingOrUnlockingRule : RidingStateChecker() {
        override fun matches(manager: EBikeHintManager): Boolean {
            // Matches while the e-scooter riding API reports Riding or Unlocking; any other state
            // gives false.
            val ridingState = escooterRidingApi.state()
            return ridingState is EScooterRidingState.Riding || ridingState is EScooterRidingState.Unlocking
        }
    }

    class LoggedInRule : IdCardChecker()

    class LoggedInLockRule : FreeUserChargeChecker()

    class NeverRule : StatusBarMessageChecker() {
        override fun matches(manager: EBikeHintManager): Boolean {
            return false
        }
    }

    class LoggedOutRule : DepositChecker()

    class LoggedOutLockRule : RechargeChecker()

    class PenaltyRule : FrozenChecker()

    class NoPenaltyRule : TrialChecker()

    class FenceRule : FencePenaltyChecker()
}
