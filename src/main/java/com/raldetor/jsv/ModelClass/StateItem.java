package com.raldetor.jsv.ModelClass;

/**
 * One state of the state list.
 */
public class StateItem {

    private String title;

    public StateItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
