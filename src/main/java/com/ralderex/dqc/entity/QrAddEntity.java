/*
 * Response envelope whose data is one QrInfo relative record.
 */
package com.ralderex.dqc.entity;

/**
 * 亲友添加
 * 
 */
public class QrAddEntity extends BaseEntity {
	public QrInfo data;
}
