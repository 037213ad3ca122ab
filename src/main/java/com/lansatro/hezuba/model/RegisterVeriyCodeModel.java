package com.lansatro.hezuba.model;

/**
 * Reply to the register captcha request; value is the token string.
 */
public class RegisterVeriyCodeModel extends SimpleModel {

}
