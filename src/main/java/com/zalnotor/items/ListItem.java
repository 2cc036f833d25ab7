package com.zalnotor.items;

import java.util.List;

/**
 * A group of the meanings list: its part of speech (the key) and its rows.
 */
public class ListItem {

    private String key;
    private boolean firstTime;
    private List<List<String>> vals;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public List<List<String>> getVals() {
        return vals;
    }

    public void setVals(List<List<String>> vals) {
        this.vals = vals;
    }
}
