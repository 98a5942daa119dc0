/*
 * Immutable pair of a visibility flag and a long amount, with equals and hashCode over both fields
 * so instances compare by value.
 */
package com.zallerex.mobikeapp.wallet;

public final class RedPackEntranceData {
   private final boolean visible;
   private final long amount;

   public final boolean getVisible() {
      return this.visible;
   }

   public final long getAmount() {
      return this.amount;
   }

   public RedPackEntranceData(boolean visible, long amount) {
      this.visible = visible;
      this.amount = amount;
   }

   public String toString() {
      return "RedPackEntranceData(isVisible=" + this.visible + ", amount=" + this.amount + ")";
   }

   @Override
   public int hashCode() {
      int visibleHash = this.visible ? 1 : 0;

      visibleHash *= 31;
      long amountValue = this.amount;
      // Combines 31 times the flag with the amount folded to 32 bits by XOR of its halves; visible
      // with amount 5 gives 31 + 5 = 36.
      return visibleHash + (int)(amountValue ^ amountValue >>> 32);
   }

   @Override
   public boolean equals(Object other) {
      // True for the same reference; otherwise both flag and amount must match, and null or
      // another type gives false.
      if(this != other) {
         if(other instanceof RedPackEntranceData) {
            RedPackEntranceData data = (RedPackEntranceData)other;
            if(this.visible == data.visible) {
               boolean sameAmount;
               if(this.amount == data.amount) {
                  sameAmount = true;
               } else {
                  sameAmount = false;
               }

               if(sameAmount) {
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
