/*
 * Holds one team member's five strings, set together in the constructor and read only through
 * getters; Team fills one from each reply row and copies every field into the DispTeamDetail
 * extras.
 */
package com.raldetor.jsv.ModelClass;

/**
 * One team member.
 */
public class TeamDetailsModel {

    private String name, designation, mobile, desc, img;

    public TeamDetailsModel(String name, String designation, String mobile, String desc, String img) {
        this.name = name;
        this.designation = designation;
        this.mobile = mobile;
        this.desc = desc;
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public String getDesignation() {
        return designation;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }
}
