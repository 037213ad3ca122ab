package com.lansatro.hezuba.model;

/**
 * A place: a listing's location name, or the city found by locating the device.
 */
public class LocationModel {

    private String id;
    private String name;
    private String city;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String toString() {
        return "LocationModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}
