/*
 * One ring category, serialized inside a RingClassList's cached file.
 */
package com.fenraNo.util;

import java.io.Serializable;

public class RingClass implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ringClassUrl;
	public String ringClassName;
	public String ringNumber;
}
