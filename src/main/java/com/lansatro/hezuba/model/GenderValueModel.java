package com.lansatro.hezuba.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Dictionary item (id, name). Rows are stored in the tb_gender table.
 */
@DatabaseTable(tableName = "tb_gender")
public class GenderValueModel {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String name;

    @Override
    public String toString() {
        return "GenderValueModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
