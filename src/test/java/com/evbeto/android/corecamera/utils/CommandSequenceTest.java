/*
 * Builds one CommandSequence from a semicolon-separated string, applies it twice onto fresh
 * LegacyCameraParameters (once with a value map, once with null) and reads back which entries
 * landed.
 */
package com.evbeto.android.corecamera.utils;

import com.evbeto.android.camera.legacy.LegacyCameraParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A model file's command text: only "parameter=value" entries are kept, applied in order, and
 * "[?keyword]" values come from the caller's map or are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandSequenceTest {

    @Test
    public void commandsAreParsedAndPlaceholdersFilledFromTheMap() {
        CommandSequence commands = new CommandSequence("iso=100;a=b=c;;x=;shutter=[?ss];focus=[?mf];iso=200");
        // Of the seven segments only iso=100, shutter=[?ss], focus=[?mf] and iso=200 count;
        // "a=b=c", the empty segment and "x=" are dropped, as the null checks below confirm.
        assertEquals(4, commands.size());

        LegacyCameraParameters filled = new LegacyCameraParameters();
        Map<String, String> values = new HashMap<String, String>();
        values.put("ss", "33333");
        commands.apply(filled, values);
        // Both iso entries are applied in order, so the later 200 overwrites 100.
        assertEquals("200", filled.get("iso"));
        assertEquals("33333", filled.get("shutter"));
        // The map has no "mf", so the focus entry is skipped rather than set to an empty value.
        assertNull(filled.get("focus"));
        assertNull(filled.get("a"));
        assertNull(filled.get("x"));

        LegacyCameraParameters withoutMap = new LegacyCameraParameters();
        commands.apply(withoutMap, null);
        assertEquals("200", withoutMap.get("iso"));
        assertNull(withoutMap.get("shutter"));
        // With a null map every placeholder entry is skipped, leaving iso as the only key.
        assertEquals("iso=200", withoutMap.flatten());
    }
}
