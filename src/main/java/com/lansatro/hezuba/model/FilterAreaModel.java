package com.lansatro.hezuba.model;

/**
 * A province, city or district of the local area database (code, name, type, parent code).
 */
public class FilterAreaModel {

    private String code;
    private String name;
    private String type;
    private String pcode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    @Override
    public String toString() {
        return name;
    }
}
