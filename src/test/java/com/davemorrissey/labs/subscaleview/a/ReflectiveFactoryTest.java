package com.davemorrissey.labs.subscaleview.a;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * The reflective factory makes a new object of its class on each call.
 */
@RunWith(RobolectricTestRunner.class)
public class ReflectiveFactoryTest {

    @Test
    public void createsNewInstanceEachCall() throws Exception {
        b factory = new a(StringBuilder.class);
        Object first = factory.a();
        assertTrue(first instanceof StringBuilder);
        assertNotSame(first, factory.a());
    }
}
