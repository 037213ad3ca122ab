/*
 * Maps one profession dictionary entry to a tb_profession row through ORMLite; only name and
 * toString are exposed.
 */
package com.lansatro.hezuba.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Dictionary item (id, name). Rows are stored in the tb_profession table.
 */
@DatabaseTable(tableName = "tb_profession")
public class ProfessionValueModel {

    /**
     * id = true makes the string id the primary key, so one row exists per id.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String name;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ProfessionValueModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
