/*
 * Holds one boolean flag, read through isEvalute, with equality, hashing and text based only on
 * that flag.
 */
package com.zallerex.mobikeapp.mocar.model;

public final class MocarEvaluateData {

    private boolean isEvalute;

    public final boolean isEvalute() {
        return this.isEvalute;
    }

    public boolean equals(Object other) {
        // The same reference, or another MocarEvaluateData with the same flag, breaks out to true;
        // null, other types or a different flag return false.
        equal: {
            if (this != other) {
                if (other instanceof MocarEvaluateData) {
                    MocarEvaluateData data = (MocarEvaluateData) other;
                    if (this.isEvalute == data.isEvalute) {
                        break equal;
                    }
                }

                return false;
            }
        }

        return true;
    }

    public int hashCode() {
        // Gives 1 for true and 0 for false, so equal objects hash alike.
        int result = this.isEvalute ? 1 : 0;
        return result != 0 ? 1 : result;
    }

    public String toString() {
        return "MocarEvaluateData(isEvalute=" + isEvalute + ")";
    }
}
