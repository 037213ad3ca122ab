/*
 * Maps a city record to the ORMLite table tb_city_name, keyed by a string id, with a name and an
 * optional link to a ProvinceCityValueModel row.
 */
package com.lansatro.hezuba.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_city_name")
public class CityNameModel {

    /**
     * id = true makes this string the primary key, so it has to be set by the caller before the
     * row is created and must be unique.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String name;

    /**
     * Stored as a foreign key column; foreignAutoRefresh makes ORMLite load the referenced object
     * when this row is read, and canBeNull allows rows with no parent.
     */
    @DatabaseField(canBeNull = true,foreign = true, foreignAutoRefresh = true)
    private ProvinceCityValueModel provinceCityValueModel;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ProvinceCityValueModel getProvinceCityValueModel() {
        return provinceCityValueModel;
    }

    public void setProvinceCityValueModel(ProvinceCityValueModel provinceCityValueModel) {
        this.provinceCityValueModel = provinceCityValueModel;
    }

    @Override
    public String toString() {
        return "CityNameModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", provinceCityValueModel=" + provinceCityValueModel +
                '}';
    }
}
