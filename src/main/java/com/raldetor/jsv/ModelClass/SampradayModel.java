/*
 * Holds one sampradaya name, set once in the constructor and read through its getter.
 */
package com.raldetor.jsv.ModelClass;

/**
 * One sampradaya of a sect.
 */
public class SampradayModel {

    private String sampradaya_name;

    public SampradayModel(String sampradaya_name) {
        this.sampradaya_name = sampradaya_name;
    }

    public String getSampradaya_name() {
        return sampradaya_name;
    }
}
