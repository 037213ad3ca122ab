package com.lansatro.hezuba.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user tag from the tag dictionary. Rows are stored in the tb_tag_value table; sex_id is the
 * gender the tag applies to. isSelected is screen state only and is not stored.
 */
@DatabaseTable(tableName = "tb_tag_value")
public class TagValueModel {

    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField
    private int sex_id;

    private boolean isSelected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex_id() {
        return sex_id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String toString() {
        return "TagValueModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", sex_id=" + sex_id +
                ", isSelected=" + isSelected +
                '}';
    }
}
