package com.raldetor.jsv.ModelClass;

/**
 * One home-screen card: its name, a count and the drawable shown on it.
 */
public class JsvItemModel {

    private String name;
    private int numOfSongs;
    private int thumbnail;

    public JsvItemModel(String name, int numOfSongs, int thumbnail) {
        this.name = name;
        this.numOfSongs = numOfSongs;
        this.thumbnail = thumbnail;
    }

    public String getName() {
        return name;
    }

    public int getNumOfSongs() {
        return numOfSongs;
    }

    public int getThumbnail() {
        return thumbnail;
    }
}
