/*
 * Adds nothing to RegisterModel, so an update request carries exactly the fields a registration
 * does.
 */
package com.lansatro.hezuba.model;

/**
 * 更新用户信息请求参数
 */

public class UpdateInfoModel extends RegisterModel {

    public UpdateInfoModel() {
    }

}
