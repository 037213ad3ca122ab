/*
 * A table row keyed by id through ORMLite. Only name has a getter here; toString prints both
 * columns.
 */
package com.lansatro.hezuba.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Dictionary item (id, name). Rows are stored in the tb_constellation table.
 */
@DatabaseTable(tableName = "tb_constellation")
public class ConstellationValueModel {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String name;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ConstellationValueModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
