package com.lansatro.hezuba.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An id/name item (city, house type...). Rows are stored in the tb_common table. It is also
 * parsed as a plain envelope, so it carries errorCode through BaseJsonModel (not a column).
 */
@DatabaseTable(tableName = "tb_common")
public class CommonModel extends BaseJsonModel {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "CommonModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
