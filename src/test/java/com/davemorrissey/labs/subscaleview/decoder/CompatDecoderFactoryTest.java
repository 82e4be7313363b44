/*
 * Builds the factory over StringBuilder, which has a public no-argument constructor, and calls
 * make twice. The result has the given type and the two results are different objects, so the
 * factory neither caches nor shares an instance.
 */
package com.davemorrissey.labs.subscaleview.decoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * The reflective factory makes a new object of its class on each call.
 */
@RunWith(RobolectricTestRunner.class)
public class CompatDecoderFactoryTest {

    @Test
    public void createsNewInstanceEachCall() throws Exception {
        DecoderFactory factory = new CompatDecoderFactory(StringBuilder.class);
        Object first = factory.make();
        assertTrue(first instanceof StringBuilder);
        assertNotSame(first, factory.make());
    }
}
