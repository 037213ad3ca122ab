/*
 * Holds a list of FindRoommatePicModel entries in value on top of BaseJsonModel, with plain
 * accessors and a toString that prints the list.
 */
package com.lansatro.hezuba.model;

import java.util.List;

public class FindRoomMateModel extends BaseJsonModel {

    private List<FindRoommatePicModel> value;

    public List<FindRoommatePicModel> getValue() {
        return value;
    }

    public void setValue(List<FindRoommatePicModel> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "FindRoomMateModel{" +
                "ValueModel=" + value +
                '}';
    }

}
