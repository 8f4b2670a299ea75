/*
 * Carries either shape in one class. The four-argument constructor fills the first field group,
 * the eight-argument one fills the second, and every field of the skipped group stays null.
 * Callers must read only the getters that match how the object was built; getName on a facility
 * from a list returns null.
 */
package com.raldetor.jsv.ModelClass;

/**
 * One facility: either a facility type of the home grid (id, cnt, name, facility_image) or a
 * facility of a list (id, name_of_facility, name_of_institution, city, leader and image).
 */
public class FacilityModel {

    /**
     * Set by the four-argument constructor, used for facility types; cnt is passed on to
     * FacilityDataActivity as a String.
     */
    private String id, cnt, name, facility_image;
    /**
     * Set only by the eight-argument constructor.
     */
    private String name_of_facility, name_of_institution, city, vihar_Tleader_fname, vihar_Tleader_lname,
            vihar_Tleader_mob, img_facility;

    /**
     * Argument order matches ConstantVarriable's list keys: id, cnt, name, facility_image.
     */
    public FacilityModel(String id, String cnt, String name, String facility_image) {
        this.id = id;
        this.cnt = cnt;
        this.name = name;
        this.facility_image = facility_image;
    }

    public FacilityModel(String id, String name_of_facility, String name_of_institution, String city,
                         String vihar_Tleader_fname, String vihar_Tleader_lname, String vihar_Tleader_mob,
                         String img_facility) {
        this.id = id;
        this.name_of_facility = name_of_facility;
        this.name_of_institution = name_of_institution;
        this.city = city;
        this.vihar_Tleader_fname = vihar_Tleader_fname;
        this.vihar_Tleader_lname = vihar_Tleader_lname;
        this.vihar_Tleader_mob = vihar_Tleader_mob;
        this.img_facility = img_facility;
    }

    public String getId() {
        return id;
    }

    public String getCnt() {
        return cnt;
    }

    public String getName() {
        return name;
    }

    public String getFacility_image() {
        return facility_image;
    }

    public String getName_of_facility() {
        return name_of_facility;
    }

    public String getName_of_institution() {
        return name_of_institution;
    }

    public String getCity() {
        return city;
    }

    public String getVihar_Tleader_fname() {
        return vihar_Tleader_fname;
    }

    public String getVihar_Tleader_lname() {
        return vihar_Tleader_lname;
    }

    public String getVihar_Tleader_mob() {
        return vihar_Tleader_mob;
    }

    public String getImg_facility() {
        return img_facility;
    }
}
