/*
 * Holds the preferences store name and the key names under which the user's registration details
 * are saved and read.
 */
package com.telvalor.httpswww.thirdeyeadvocacy;

public class User {

    public static String StoreKey = "THIRDEYE";
    public static String RegistrationKey = "RegistrationID";
    public static String NameKey = "Name";
    public static String EmailKey = "Email";
    public static String MobileNumberKey = "MobileNo";
    public static String DOBKey = "DOB";
    public static String PinKey = "PIN";
}
