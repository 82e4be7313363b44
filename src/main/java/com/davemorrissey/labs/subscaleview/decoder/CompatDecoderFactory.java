/*
 * Builds an object of a stored class through its no-argument constructor, a fresh instance on
 * every make call.
 */
package com.davemorrissey.labs.subscaleview.decoder;

/**
 * Generic {@link DecoderFactory} that uses Java reflection to create a new instance from a class
 * object. Classes that don't have a visible nullary constructor should not be used with this factory.
 */
public final class CompatDecoderFactory implements DecoderFactory {
	/**
	 * The class to create.
	 */
	private Class clazz;

	/**
	 * @param clazz the class to create using reflection.
	 */
	public CompatDecoderFactory(Class clazz) {
		// The class is not checked here; a null class, or one without an accessible nullary
		// constructor, fails only when make is called.
		this.clazz = clazz;
	}

	@Override
	public Object make() throws IllegalAccessException, InstantiationException {
		// Class.newInstance passes on any exception the constructor throws, checked ones included,
		// without wrapping them.
		return clazz.newInstance();
	}
}
