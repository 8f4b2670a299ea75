/*
 * Holds one knowledge entry; the constructor fills the four public fields, which the list screen
 * and its adapter read directly.
 */
package com.raldetor.jsv;

public class JainModel {

    public int jainid;
    public String jaintitle;
    public String jaininfo;
    public String date;


    public JainModel(int jainid,String jaintitle, String jaininfo,String date) {

        this.jainid = jainid;
        this.jaintitle = jaintitle;
        this.jaininfo = jaininfo;
        this.date = date;
    }
}
