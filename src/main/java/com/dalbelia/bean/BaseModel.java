/*
 * Common Serializable root type for the models; the adapters bound their type parameter T by it.
 */
package com.dalbelia.bean;

import java.io.Serializable;

public class BaseModel implements Serializable{
	private static final long serialVersionUID = 1L;	
}
