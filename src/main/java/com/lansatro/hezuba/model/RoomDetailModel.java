/*
 * Wraps one RmDetailInfoModel as the value of a BaseJsonModel response. toString prints only that
 * value, under the label ValueModel.
 */
package com.lansatro.hezuba.model;

public class RoomDetailModel extends BaseJsonModel {
    private RmDetailInfoModel value;

    public RmDetailInfoModel getValue() {
        return value;
    }

    public void setValue(RmDetailInfoModel value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "RoomDetailModel{" +
                "ValueModel=" + value +
                '}';
    }
}
