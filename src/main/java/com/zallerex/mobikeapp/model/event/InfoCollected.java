/*
 * Carries one public, mutable type field, which the no-argument constructor sets to PWD.
 */
package com.zallerex.mobikeapp.model.event;

public class InfoCollected {

    public InfoCollectedType type;

    public InfoCollected() {
        this.type = InfoCollectedType.PWD;
    }

    public InfoCollected(InfoCollectedType type) {
        this.type = type;
    }

    public enum InfoCollectedType {
        PWD,
        EMAIL,
    }
}
