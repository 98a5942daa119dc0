/*
 * Immutable value holder pairing an enabled flag and an int state with a long balance; equals and
 * hashCode compare all three fields, so equal instances are interchangeable as map keys or set
 * members.
 */
package com.zallerex.mobikeapp.wallet;

public final class MocarDepositData {
   private final boolean enabled;
   private final int state;
   private final long balance;

   public final boolean getEnabled() {
      return this.enabled;
   }

   public final int getState() {
      return this.state;
   }

   public final long getBalance() {
      return this.balance;
   }

   public MocarDepositData(boolean enabled, int state, long balance) {
      this.enabled = enabled;
      this.state = state;
      this.balance = balance;
   }

   public String toString() {
      return "MocarDepositData(isEnabled=" + this.enabled + ", state=" + this.state + ", balance=" + this.balance + ")";
   }

   @Override
   public int hashCode() {
      int enabledHash = this.enabled ? 1 : 0;

      int result = enabledHash * 31 + this.state;
      long balanceValue = this.balance;
      // Folds the 64-bit balance to 32 bits by XOR-ing its high half onto its low half, as
      // Long.hashCode does; for balance 1L << 32 that gives 1.
      result = result * 31 + (int)(balanceValue ^ balanceValue >>> 32);
      return result;
   }

   @Override
   public boolean equals(Object other) {
      // The same reference returns true at once; otherwise null or another type falls through to
      // false, and all three fields must match.
      if(this != other) {
         if(other instanceof MocarDepositData) {
            MocarDepositData data = (MocarDepositData)other;
            if(this.enabled == data.enabled && this.state == data.state) {
               boolean sameBalance;
               if(this.balance == data.balance) {
                  sameBalance = true;
               } else {
                  sameBalance = false;
               }

               if(sameBalance) {
                  return true;
               }
            }
         }

         return false;
      } else {
         return true;
      }
   }
}
