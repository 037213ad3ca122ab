package com.lansatro.hezuba.constants;

/**
 * The form values of the first publish screens, handed from step 1 to step 3.
 */
public class StaticValue {

    public static String STATIC_CITY_ID;
    public static String STATIC_DISTRICTID;
    public static String STATIC_MARK_ID;
    public static String STATIC_ADDR;
    public static String STATIC_LONGITUDE;
    public static String STATIC_LATITUDE;
    public static String STATIC_HOUSE_ID;
    public static String STATIC_ROOM_ID;
    public static String STATIC_MONEY;
    public static String STATIC_MOVE_HOME_DATE;
    public static String STATIC_GENDER;
}
