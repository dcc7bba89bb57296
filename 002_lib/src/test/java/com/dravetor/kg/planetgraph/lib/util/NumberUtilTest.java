/*
 * Checks that extractNum reads the leading number from Arabic or Chinese numerals and returns -1
 * when there is none.
 */
package com.dravetor.kg.planetgraph.lib.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NumberUtilTest {
    @Test
    void extractsHouseNumber() {
        assertEquals(12, NumberUtil.extractNum("12A"));
        assertEquals(10, NumberUtil.extractNum("十"));
        assertEquals(123, NumberUtil.extractNum("一百二十三"));
        // A range yields only its first number, and trailing letters are ignored.
        assertEquals(1, NumberUtil.extractNum("1-3"));
        assertEquals(-1, NumberUtil.extractNum("东门"));
    }
}
