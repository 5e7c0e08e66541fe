/*
 * Response envelope whose data wraps a typed list of items.
 */
package com.ralderex.dqc.entity;

public class BaseListEntity<T> extends BaseEntity {
	public ListT<T> data;
}
