package com.lansatro.hezuba.model;

/**
 * Boolean envelope; value: the new marked (rented) state was stored.
 */
public class PublishMarkedModel extends SuccessBooleanModel {

}
