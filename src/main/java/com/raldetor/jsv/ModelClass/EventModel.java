/*
 * Holds one event in two shapes. The six-argument constructor sets createdby and leaves city and
 * like_cnt null. The seven-argument one sets city and like_cnt and leaves createdby null, so
 * getCreatedby returns null for an event built that way.
 */
package com.raldetor.jsv.ModelClass;

/**
 * One event: the list builds it with the text shown under "createdby", the detail screen with the
 * city and the like count.
 */
public class EventModel {

    private int event_id;
    private String heading, description, city, date, ethumb, like_cnt, createdby;

    /**
     * Argument order: id, heading, description, date, thumbnail, createdby.
     */
    public EventModel(int event_id, String heading, String description, String date, String ethumb,
                      String createdby) {
        this.event_id = event_id;
        this.heading = heading;
        this.description = description;
        this.date = date;
        this.ethumb = ethumb;
        this.createdby = createdby;
    }

    /**
     * city comes before date here. Since all of these are Strings, mixing up the two constructors'
     * orders silently swaps values.
     */
    public EventModel(int event_id, String heading, String description, String city, String date, String ethumb,
                      String like_cnt) {
        this.event_id = event_id;
        this.heading = heading;
        this.description = description;
        this.city = city;
        this.date = date;
        this.ethumb = ethumb;
        this.like_cnt = like_cnt;
    }

    public int getEvent_id() {
        return event_id;
    }

    public String getHeading() {
        return heading;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getEthumb() {
        return ethumb;
    }

    public String getCreatedby() {
        return createdby;
    }
}
