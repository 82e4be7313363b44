package com.davemorrissey.labs.subscaleview.a;

/**
 * Generic {@link b} that uses Java reflection to create a new instance from a class object. Classes
 * that don't have a visible nullary constructor should not be used with this factory.
 */
public final class a implements b {
	/**
	 * The class to create.
	 */
	private Class a;

	/**
	 * @param a the class to create using reflection.
	 */
	public a(Class a) {
		this.a = a;
	}

	@Override
	public Object a() throws IllegalAccessException, InstantiationException {
		// Class.newInstance passes on any exception the constructor throws, checked ones included,
		// without wrapping them.
		return a.newInstance();
	}
}
