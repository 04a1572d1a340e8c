package cn.draridex.e3.policy.model;

import java.io.Serializable;

/**
 * Form bean of E3PolicyAction for a QX_DICTIONARY row.
 */
public class Dictionary implements Serializable {

	/**
	 * With no properties, no form field can be set on it.
	 */
	private static final long serialVersionUID = 1L;
}
