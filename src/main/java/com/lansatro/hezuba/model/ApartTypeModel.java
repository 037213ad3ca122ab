package com.lansatro.hezuba.model;

/**
 * An apartment banner item: picture url and its type (apartment, lottery, url).
 */
public class ApartTypeModel {

    private String pic;
    private String type;

    public String getPic() {
        return pic;
    }

    public String getType() {
        return type;
    }
}
