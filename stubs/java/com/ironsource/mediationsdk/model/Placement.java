/*
 * Stand-in for IronSource's ad placement: its name.
 */
package com.ironsource.mediationsdk.model;

public class Placement {
    public final String name;

    public Placement(String name) {
        this.name = name;
    }
}
