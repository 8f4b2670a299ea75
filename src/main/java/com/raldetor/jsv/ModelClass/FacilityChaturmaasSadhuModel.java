/*
 * Holds six String values set only by the constructor. The constructor takes chaturmaas_id first
 * and the facility id second, so swapping the two ids goes unnoticed by the compiler.
 */
package com.raldetor.jsv.ModelClass;

/**
 * One row of the facility chaturmaas list: the chaturmaas record, its facility and its sadhu.
 */
public class FacilityChaturmaasSadhuModel {

    /**
     * getId returns the facility id; getChaturmaas_id returns the chaturmaas one.
     */
    private String chaturmaas_id, id, sadhu_name, name, year, img_facility;

    public FacilityChaturmaasSadhuModel(String chaturmaas_id, String id, String sadhu_name, String name, String year,
                                        String img_facility) {
        this.chaturmaas_id = chaturmaas_id;
        this.id = id;
        this.sadhu_name = sadhu_name;
        this.name = name;
        this.year = year;
        this.img_facility = img_facility;
    }

    public String getChaturmaas_id() {
        return chaturmaas_id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getYear() {
        return year;
    }

    public String getImg_facility() {
        return img_facility;
    }
}
