/*
 * Wraps one UserInfoModel as the value of a BaseJsonModel response. toString prints only that
 * value, under the label ValueModel.
 */
package com.lansatro.hezuba.model;

public class UserInfoJsonModel extends BaseJsonModel {
    private UserInfoModel value;

    public UserInfoModel getValue() {
        return value;
    }

    public void setValue(UserInfoModel value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "UserInfoJsonModel{" +
                "ValueModel=" + value +
                '}';
    }
}
