package com.lansatro.hezuba.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * A province with its colleges. Rows are stored in the tb_university_province table. college is
 * the list parsed from JSON; myCollege holds the UniversityNameModel rows that point at it.
 */
@DatabaseTable(tableName = "tb_university_province")
public class UniversityProvinceValueModel {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String name;

    private ArrayList<UniversityNameModel> college;

    @ForeignCollectionField
    private ForeignCollection<UniversityNameModel> myCollege;

    public String getName() {
        return name;
    }

    public ArrayList<UniversityNameModel> getCollege() {
        return college;
    }

    public ForeignCollection<UniversityNameModel> getMyCollege() {
        return myCollege;
    }

    @Override
    public String toString() {
        return "UniversityProvinceValueModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
