package com.amap.api.maps.model;

/**
 * Stand-in for the AMap 3D map's (com.amap.api.maps) indoor building type; only extended.
 */
public class IndoorBuildingInfo {
}
