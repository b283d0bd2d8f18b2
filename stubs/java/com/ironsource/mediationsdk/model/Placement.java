package com.ironsource.mediationsdk.model;

/**
 * Stand-in for IronSource's ad placement: its name.
 */
public class Placement {
    public final String name;

    public Placement(String name) {
        this.name = name;
    }
}
