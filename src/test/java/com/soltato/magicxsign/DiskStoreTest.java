/*
 * Tests DiskStore on a temporary folder. GPKI certificate and key pairs written under a user name
 * must be counted per user, read, updated, and deleted without touching another user's files.
 * prepareForDelete must overwrite a key file with zeros.
 */
package com.soltato.magicxsign;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

public class DiskStoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void gpkiPairsAreFiledByNameAndDeletedAlone() throws Exception {
        DiskStore ds = new DiskStore();
        ds.load(2, 3, 1, tmp.getRoot().getPath());
        assertTrue(ds.writeGpkiCert("kim001", 3, 1, new byte[] { 1 }, new byte[] { 2 }));
        // A second pair for the same user adds to that user's entry rather than creating a new
        // one, so the count below is two users.
        assertTrue(ds.writeGpkiCert("kim001", 3, 2, new byte[] { 3 }, new byte[] { 4 }));
        assertTrue(ds.writeGpkiCert("lee002", 3, 1, new byte[] { 5 }, new byte[] { 6 }));
        File dir = new File(tmp.getRoot(), DiskStore.GPKI_DIR);
        // Kind 1 is filed as name_sig and kind 2 as name_env, each as a .cer and a .key file, as
        // the final listing also shows.
        assertTrue(new File(dir, "kim001_env.key").isFile());
        assertEquals(2, ds.getCertCount());
        assertArrayEquals(new byte[] { 3 }, ds.readCert(0, 2));
        assertArrayEquals(new byte[] { 6 }, ds.readPriKey(1, 1));
        assertTrue(ds.updateKey(1, 1, new byte[] { 7 }));
        assertArrayEquals(new byte[] { 7 }, ds.readPriKey(1, 1));
        // Deleting entry 0 removes both of kim001's pairs and leaves only lee002's sig files.
        assertTrue(ds.deleteCert(0));
        assertEquals(1, ds.getCertCount());
        assertEquals(new TreeSet<>(Arrays.asList("lee002_sig.cer", "lee002_sig.key")), new TreeSet<>(Arrays.asList(dir.list())));
    }

    @Test
    public void prepareForDeleteZeroesTheKeyBytes() throws Exception {
        File f = tmp.newFile("signPri.key");
        byte[] key = new byte[64];
        Arrays.fill(key, (byte) 0x5A);
        Files.write(f.toPath(), key);
        DiskStore.prepareForDelete(null, f);
        // All 64 bytes must read back as zero, and a null first argument is accepted.
        assertArrayEquals(new byte[64], Files.readAllBytes(f.toPath()));
    }
}
