package com.lansatro.hezuba.model;

/**
 * An apartment list item. It carries the same fields as a collected item (id, title, pic, money,
 * address, location, neighborhood, bedroom, source...).
 */
public class ApartmentModel extends MyCollectionModel {

}
