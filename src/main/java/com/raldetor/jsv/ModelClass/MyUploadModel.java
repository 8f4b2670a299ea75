package com.raldetor.jsv.ModelClass;

/**
 * One route taken: the name, the first name and the mobile number.
 */
public class MyUploadModel {

    private String name, fname, mobile;

    public MyUploadModel(String name, String fname, String mobile) {
        this.name = name;
        this.fname = fname;
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public String getFname() {
        return fname;
    }

    public String getMobile() {
        return mobile;
    }
}
