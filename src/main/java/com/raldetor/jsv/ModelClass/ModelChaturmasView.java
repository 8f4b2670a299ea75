/*
 * Holds one chaturmaas record. The id, location, date and year are fixed at construction, while
 * name, image and discription can be changed through setters. The id is an int here, unlike the
 * String id of FacilityChaturmaasModel.
 */
package com.raldetor.jsv.ModelClass;

/**
 * One chaturmaas record as the detail screens show it.
 */
public class ModelChaturmasView {

    private int chaturmaas_id;
    private String name, image, discription, location, date, year;

    /**
     * Argument order: id, name, image, discription, location, date, year.
     */
    public ModelChaturmasView(int chaturmaas_id, String name, String image, String discription, String location,
                              String date, String year) {
        this.chaturmaas_id = chaturmaas_id;
        this.name = name;
        this.image = image;
        this.discription = discription;
        this.location = location;
        this.date = date;
        this.year = year;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public String getLocation() {
        return location;
    }

    public String getYear() {
        return year;
    }
}
