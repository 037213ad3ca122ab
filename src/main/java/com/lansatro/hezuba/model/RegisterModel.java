package com.lansatro.hezuba.model;

/**
 * Boolean envelope; value: the account was created (or the profile updated, see UpdateInfoModel).
 */
public class RegisterModel extends SuccessBooleanModel {

}
