/*
 * Static strings shared across the app; all start empty except CHECK_ID, which starts as "0".
 */
package com.raldetor.jsv;

public class Global {

    public static String SERVER_URL ="";

    public static String NEWS_ID = "";
    public static String EDUCATION_ID = "";

    public static String CHECK_ID = "0";
}
