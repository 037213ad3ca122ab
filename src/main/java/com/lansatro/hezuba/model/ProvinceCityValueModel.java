package com.lansatro.hezuba.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * A province with its cities. Rows are stored in the tb_province_city table. city is the list
 * parsed from JSON; myCity holds the CityNameModel rows that point at this province.
 */
@DatabaseTable(tableName = "tb_province_city")
public class ProvinceCityValueModel {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String name;

    private ArrayList<CityNameModel> city;

    @ForeignCollectionField
    private ForeignCollection<CityNameModel> myCity;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CityNameModel> getCity() {
        return city;
    }

    public ForeignCollection<CityNameModel> getMyCity() {
        return myCity;
    }

    @Override
    public String toString() {
        return "ProvinceCityValueModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
