/*
 * Common response fields: a ret status code and a msg text shown to the user.
 */
package com.ralderex.dqc.entity;

public class BaseEntity {
	public String ret;
	public String msg;

	public BaseEntity() {
		super();
	}
}
