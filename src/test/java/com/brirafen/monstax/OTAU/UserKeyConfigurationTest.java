/*
 * Tests that UserKeyConfiguration reads two hex values from XML, given either a file path or a
 * stream. userkey0 becomes the upgrade behaviour and userkey1 the confirmation method. Loading
 * returns false for a missing file, malformed XML or a null stream.
 */
package com.brirafen.monstax.OTAU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UserKeyConfigurationTest {
    // Key first, hex value second; the second userkey1 item comes later and wins.
    private static final String XML = "<?xml version=\"1.0\"?><config>"
            + "<item key=\"userkey0\" value=\"1A\"/><item key=\"userkey1\" value=\"2\"/>"
            + "<item key=\"other\" value=\"7\"/><item key=\"UserKey1\" value=\"b\"/></config>";

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static File file(String text) throws Exception {
        File file = File.createTempFile("userkeys", ".xml");
        // Temp files are removed when the JVM exits.
        file.deleteOnExit();
        Files.writeString(file.toPath(), text);
        return file;
    }

    @Test
    public void loadFromAPathReadsBothKeysInHexLaterItemsWinning() throws Exception {
        UserKeyConfiguration config = new UserKeyConfiguration();
        assertTrue(config.load(file(XML).getPath()));
        assertEquals(0x1A, config.getUpgradeBehaviour());
        assertEquals(0xB, config.getConfirmationMethod());
    }

    @Test
    public void loadFromAStreamReadsBothKeys() {
        UserKeyConfiguration config = new UserKeyConfiguration();
        assertTrue(config.load(stream(XML)));
        assertEquals(0x1A, config.getUpgradeBehaviour());
        assertEquals(0xB, config.getConfirmationMethod());
    }

    @Test
    public void aMissingFileOrBadXmlGivesFalse() throws Exception {
        // The item element is never closed, so the XML is malformed.
        String bad = "<config><item key=\"userkey0\" value=\"1\"></config>";
        // The nanoTime suffix gives a name that does not exist in the temp directory.
        assertFalse(new UserKeyConfiguration().load(new File(System.getProperty("java.io.tmpdir"), "no-such-keys-" + System.nanoTime()).getPath()));
        assertFalse(new UserKeyConfiguration().load(file(bad).getPath()));
        assertFalse(new UserKeyConfiguration().load(stream(bad)));
        // The cast selects the stream overload, since a bare null would be ambiguous between the
        // String and InputStream versions.
        assertFalse(new UserKeyConfiguration().load((InputStream) null));
    }
}
