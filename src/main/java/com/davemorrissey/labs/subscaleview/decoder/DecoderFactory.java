package com.davemorrissey.labs.subscaleview.decoder;

/**
 * Creates new objects on demand; see {@link CompatDecoderFactory} for the reflective implementation.
 */
public interface DecoderFactory {
	/**
	 * @return a new object.
	 */
	Object make() throws IllegalAccessException, InstantiationException;
}
