/*
 * Wraps one PersonalDetailModel under BaseJsonModel; its toString is labelled PersonalDetailModel
 * with key ValueModel, so a log line reads
 * PersonalDetailModel{ValueModel=PersonalDetailModel{...}}.
 */
package com.lansatro.hezuba.model;

public class PersonalModel extends BaseJsonModel {
    public PersonalDetailModel getValue() {
        return value;
    }

    public void setValue(PersonalDetailModel value) {
        this.value = value;
    }

    private PersonalDetailModel value;


    @Override
    public String toString() {
        return "PersonalDetailModel{" +
                "ValueModel=" + value +
                '}';
    }
}
