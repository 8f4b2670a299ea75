/*
 * Holds one chaturmaas row, built from the list reply's chaturmaas_id, name, year and img keys.
 * All four values are set only by the constructor and kept as Strings, the id included.
 */
package com.raldetor.jsv.ModelClass;

/**
 * One row of the chaturmaas list.
 */
public class FacilityChaturmaasModel {

    private String chaturmaas_id, name, year, img;

    public FacilityChaturmaasModel(String chaturmaas_id, String name, String year, String img) {
        this.chaturmaas_id = chaturmaas_id;
        this.name = name;
        this.year = year;
        this.img = img;
    }

    public String getChaturmaas_id() {
        return chaturmaas_id;
    }

    public String getName() {
        return name;
    }

    public String getYear() {
        return year;
    }

    public String getImg() {
        return img;
    }
}
