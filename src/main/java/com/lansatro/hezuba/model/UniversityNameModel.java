/*
 * Maps one college to a tb_university_name row through ORMLite, with a foreign column that links
 * it to its province. setUniversityValueModel sets that link; it has to be set before the college
 * is stored for the province's myCollege collection to find it.
 */
package com.lansatro.hezuba.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A college. Rows are stored in the tb_university_name table, each pointing at its province.
 */
@DatabaseTable(tableName = "tb_university_name")
public class UniversityNameModel {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String name;

    /**
     * foreignAutoRefresh makes ORMLite load the whole province row whenever a college is read;
     * canBeNull lets a college be stored with no province.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private UniversityProvinceValueModel universityValueModel;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setUniversityValueModel(UniversityProvinceValueModel universityValueModel) {
        this.universityValueModel = universityValueModel;
    }

    @Override
    public String toString() {
        return "UniversityNameModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
