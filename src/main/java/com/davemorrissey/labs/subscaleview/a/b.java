package com.davemorrissey.labs.subscaleview.a;

/**
 * Creates new objects on demand; see {@link a} for the reflective implementation.
 */
public interface b {
	/**
	 * @return a new object.
	 */
	Object a() throws IllegalAccessException, InstantiationException;
}
