/*
 * Wraps one ZmAuthorizationModel as the value of a BaseJsonModel response, stored and returned as
 * set.
 */
package com.lansatro.hezuba.model;

public class ZmAuthJsonModel extends BaseJsonModel {
  private ZmAuthorizationModel   value;

  public ZmAuthorizationModel getValue() {
    return value;
  }

  public void setValue(ZmAuthorizationModel value) {
    this.value = value;
  }

}
