/*
 * Holds visibility and created flags with an int balance; equals and hashCode cover all three, so
 * two instances with the same values are interchangeable.
 */
package com.zallerex.mobikeapp.wallet;

public final class ThirdAccountEntranceData {
   private final boolean visible;
   private final boolean created;
   /**
    * balance is not final, but nothing in this class writes it after construction.
    */
   private int balance;

   public final boolean getVisible() {
      return this.visible;
   }

   public final boolean getCreated() {
      return this.created;
   }

   public final int getBalance() {
      return this.balance;
   }

   public ThirdAccountEntranceData(boolean visible, boolean created, int balance) {
      this.visible = visible;
      this.created = created;
      this.balance = balance;
   }

   public String toString() {
      return "ThirdAccountEntranceData(isVisible=" + this.visible + ", isCreated=" + this.created + ", balance=" + this.balance + ")";
   }

   @Override
   public int hashCode() {
      int visibleHash = this.visible ? 1 : 0;

      int result = visibleHash * 31;
      int createdHash = this.created ? 1 : 0;

      // A 31-multiplier chain over the three fields; visible, not created and balance 10 give (31
      // + 0) * 31 + 10 = 971.
      return (result + createdHash) * 31 + this.balance;
   }

   @Override
   public boolean equals(Object other) {
      // Identity returns true; otherwise the other object must be this type with all three fields
      // equal.
      if(this != other) {
         if(other instanceof ThirdAccountEntranceData) {
            ThirdAccountEntranceData data = (ThirdAccountEntranceData)other;
            if(this.visible == data.visible && this.created == data.created && this.balance == data.balance) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }
}
