/*
 * Holds a fixed name that serves both as the getName identifier and as the toString text.
 */
package com.dianping.dataservice;

public abstract class NamedItem implements Identifiable {

    private String name;

    public NamedItem(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

}
