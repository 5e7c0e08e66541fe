/*
 * Generic holder for one list of items, used as a response's data.
 */
package com.ralderex.dqc.entity;

import java.util.ArrayList;

public class ListT<T> {
	public ArrayList<T> list;
}
