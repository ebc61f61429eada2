/*
 * Checks that Utils.toHexString gives the standard lowercase SHA-1 digest of "abc". Bytes 0 and
 * 0xFF must keep their leading zero.
 */
package com.dradatro.android.webservice.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class UtilsTest {

    @Test
    public void toHexStringGivesTheLowerCaseHexOfASha1() throws Exception {
        byte[] sha1 = MessageDigest.getInstance("SHA1").digest("abc".getBytes(StandardCharsets.UTF_8));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Utils.toHexString(sha1));
        assertEquals("00ff", Utils.toHexString(new byte[]{0, (byte) 0xff}));
    }
}
