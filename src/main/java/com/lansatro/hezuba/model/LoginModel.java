/*
 * Wraps one LoginValueModel in value next to the BaseJsonModel fields, with a getter, setter and a
 * toString that prints it.
 */
package com.lansatro.hezuba.model;

/**
 * 登陆返回json数据对象
 */
public class LoginModel extends BaseJsonModel{
    private LoginValueModel value;

    public LoginValueModel getValue() {
        return value;
    }

    public void setValue(LoginValueModel value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "LoginModel{" +
                ", ValueModel=" + value +
                '}';
    }
}
