package com.autonavi.amap.mapcore;

/**
 * Stand-in for the AMap map core's (com.autonavi.amap.mapcore) pixel point type; only a field type.
 */
public class IPoint {
}
