/*
 * Adds public fields to IndoorBuildingInfo and nests a single-method callback interface that is
 * handed an instance of this class.
 */
package com.amap.api.mapcore.a;

import com.amap.api.maps.model.IndoorBuildingInfo;
import com.autonavi.amap.mapcore.IPoint;

public class a extends IndoorBuildingInfo {
    public String a;
    public String b;
    public int c;
    public String[] d;
    public int e;
    public int[] f;
    public IPoint g = null;

    public interface a_2 {
        void a(a building);
    }
}
