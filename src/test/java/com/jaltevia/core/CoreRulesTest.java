/*
 * Checks the pure helpers against fixed inputs. AES with a 16-character key round-trips through
 * Base64 of whole 16-byte blocks. The Base64 decoder takes standard text with any padding and
 * answers malformed text with null. The key sorter reorders object keys at every depth but leaves
 * arrays alone, and ids keep their millisecond time above bit 22.
 */
package com.jaltevia.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the codecs, the key sorter and the id generator that the requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void aesEncryptsToBase64OfWholeBlocksAndDecryptsOnlyWithTheSameKey() {
        String key = "0123456789abcdef";
        String plain = "{\"uid\":\"42\",\"name\":\"Ærø\"}";
        String cipher = AesCipher.encrypt(key, plain);
        // The MIME decoder also skips line breaks, so the check holds however the cipher text is
        // wrapped; a length divisible by 16 shows the output is padded to whole AES blocks.
        assertEquals(0, Base64.getMimeDecoder().decode(cipher).length % 16);
        // Encryption is deterministic: the same key and text give the same cipher text both times.
        assertEquals(cipher, AesCipher.encrypt(key, plain));
        assertEquals(plain, AesCipher.decrypt(key, cipher));

        // The assertion only requires that a different 16-character key does not recover the text;
        // the result may be garbled text or null.
        assertNotEquals(plain, AesCipher.decrypt("fedcba9876543210", cipher));
        // A key of the wrong length ("short key" has 9 characters) gives null rather than an
        // exception.
        assertNull(AesCipher.encrypt("short key", plain));
        assertNull(AesCipher.decrypt(key, "not base64 at all!"));
    }

    @Test
    public void base64DecodesStandardTextWithAnyPadding() {
        // The fixed seed makes the random bytes the same on every run. Lengths 0 to 39 cover every
        // remainder modulo 3, so the encodings end with no '=', one '=' or two.
        Random random = new Random(5);
        for (int n = 0; n < 40; n++) {
            byte[] data = new byte[n];
            random.nextBytes(data);
            assertArrayEquals(data, Base64Codec.decode(Base64.getEncoder().encodeToString(data)));
        }
        // The line break is skipped, so "TW\nFu" decodes like "TWFu", the three bytes of "Man".
        assertEquals("Man", new String(Base64Codec.decode("TW\nFu"), StandardCharsets.US_ASCII));
        assertEquals("Ma", new String(Base64Codec.decode("TWE="), StandardCharsets.US_ASCII));
        assertEquals("M", new String(Base64Codec.decode("TQ=="), StandardCharsets.US_ASCII));
    }

    @Test
    public void base64RefusesMalformedText() {
        assertNull(Base64Codec.decode("TWF"));      // not a whole group
        assertNull(Base64Codec.decode("TW*u"));     // not a base64 character
        assertNull(Base64Codec.decode("TR=="));     // bits left over after the last byte
        // Here 'F' leaves nonzero bits after the second byte; the valid form of "Ma" is "TWE=".
        assertNull(Base64Codec.decode("TWF="));
        // Padding is accepted only at the end of a group, so '=' in second place is refused.
        assertNull(Base64Codec.decode("T=Fu"));
        assertNull(Base64Codec.decode(null));
    }

    @Test
    public void jsonKeysAreSortedCaseSensitivelyAtEveryDepthAndArraysKeepTheirOrder() {
        JsonElement json = JsonParser.parseString(
                "{\"b\":1,\"a\":{\"z\":[{\"y\":1,\"x\":2},3,1],\"B\":0},\"C\":null}");
        JsonKeySorter.sortJsonKeys(json);
        // Upper-case keys sort before lower-case ones ("C" before "a" before "b", "B" before "z"),
        // as in char-code order. The object inside the array is sorted, but the array keeps
        // [object, 3, 1]. Sorting changes the passed element in place.
        assertEquals("{\"C\":null,\"a\":{\"B\":0,\"z\":[{\"x\":2,\"y\":1},3,1]},\"b\":1}", json.toString());
    }

    @Test
    public void specialCharactersAreDeletedFromText() {
        // Braces, quotes, colon, comma, brackets, '&', '=', '<' and '>' are deleted, while
        // letters, digits and '-' stay.
        assertEquals("code-500-a1b", JsonKeySorter.stripSpecialChars("code-500-{\"a\":1,'b'}[]&=<>"));
        assertNull(JsonKeySorter.stripSpecialChars(null));
    }

    @Test
    public void idsCarryTheirTimeAboveTheRandomParts() {
        IdGenerator generator = new IdGenerator();
        long before = System.currentTimeMillis();
        long previous = 0;
        for (int i = 0; i < 200; i++) {
            long id = generator.nextId();
            // An unsigned shift by 22 gives the time, so the low 22 bits hold the other parts.
            long time = id >>> 22;
            assertTrue(time >= before && time <= System.currentTimeMillis());
            // The five-bit fields at bits 12 and 17 must both stay below 31, that is, never all
            // ones.
            assertTrue(((id >> 12) & 31) < 31 && ((id >> 17) & 31) < 31);
            // Across 200 consecutive ids from one generator, the time part never goes backwards.
            assertTrue(time >= (previous >>> 22));
            previous = id;
        }
    }
}
