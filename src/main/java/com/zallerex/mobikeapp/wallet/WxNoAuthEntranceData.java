/*
 * Immutable pair of visible and open flags, compared and hashed by value.
 */
package com.zallerex.mobikeapp.wallet;

public final class WxNoAuthEntranceData {
    private final boolean visible;
    private final boolean open;

    public final boolean getVisible() {
        return this.visible;
    }

    public final boolean getOpen() {
        return this.open;
    }

    public WxNoAuthEntranceData(boolean visible, boolean open) {
        this.visible = visible;
        this.open = open;
    }

    @Override
    public String toString() {
        return "WxNoAuthEntranceData(isVisible=" + this.visible + ", isOpen=" + this.open + ")";
    }

    @Override
    public int hashCode() {
        int visibleHash = this.visible ? 1 : 0;

        int result = visibleHash * 31;
        // The four flag combinations hash to 0, 1, 31 and 32, so no two distinct values collide.
        return result + (this.open ? 1 : 0);
    }

    @Override
    public boolean equals(Object other) {
        // The same reference is equal; otherwise the other object must be this type with both
        // flags matching, so null returns false.
        if(this != other) {
            if(other instanceof WxNoAuthEntranceData) {
                WxNoAuthEntranceData data = (WxNoAuthEntranceData)other;
                if(this.visible == data.visible && this.open == data.open) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
