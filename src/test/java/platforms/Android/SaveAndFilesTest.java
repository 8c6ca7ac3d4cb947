/*
 * Checks what survives a restart. Values put in Globals before requestExit must be back after the
 * activity is destroyed and launched again, while a missing or truncated save.dat must leave
 * clockOffsets and totals all zero and the game still running. The last two tests exercise
 * FileStorage on its own: overwrite, empty file, double delete and null for absent files. They
 * also compare SolonGame.readAssetBytes with the file in src/main/assets.
 */
package platforms.Android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.GameScreen;
import app.core.Globals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lasting state across a restart, FileStorage, and assets. */
@RunWith(RobolectricTestRunner.class)
public class SaveAndFilesTest {
    /**
     * Takes the running activity through pause, stop and destroy before launching again, so each
     * restart begins after a full teardown of the previous one.
     */
    private static void restart() throws Exception {
        Fresh.controller.pause().stop().destroy();
        Fresh.launch();
    }

    @Test
    public void stateSavedOnExitComesBackAfterARestart() throws Exception {
        Fresh.launch();
        Globals.clockOffsets[2] = 11;
        Globals.totals[15] = -3;
        GameScreen.getInstance().requestExit();
        // Zeroed after the exit so the equality checks after restart pass only if 11 and -3 come
        // back from the save rather than from memory.
        Globals.clockOffsets[2] = 0;
        Globals.totals[15] = 0;

        restart();
        int[] offsets = new int[16], totals = new int[16];
        offsets[2] = 11;
        totals[15] = -3;
        assertArrayEquals(offsets, Globals.clockOffsets);
        assertArrayEquals(totals, Globals.totals);
    }

    @Test
    public void missingOrDamagedSaveLeavesTheInitialState() throws Exception {
        // Set before launch so the all-zero check below shows that launching without save.dat
        // clears it rather than keeping 9.
        Globals.clockOffsets[0] = 9;
        Fresh.launch();
        assertFalse(FileStorage.fileExists("save.dat"));
        assertArrayEquals(new int[16], Globals.clockOffsets);

        // One byte short of a whole save, every value 0x01010101 were it read.
        byte[] damaged = new byte[32 * 4 - 1];
        Arrays.fill(damaged, (byte) 1);
        FileStorage.writeFile("save.dat", damaged);
        restart();
        assertArrayEquals(new int[16], Globals.clockOffsets);
        assertArrayEquals(new int[16], Globals.totals);
        // Running after the rejected save checks that the game still reaches and stays in state 0.
        Fresh.run(100);
        assertEquals(0, GameScreen.getInstance().currentState);
    }

    @Test
    public void fileStorageWritesReadsDeletesAndTests() throws Exception {
        FileStorage.setContext(RuntimeEnvironment.getApplication());
        assertFalse(FileStorage.fileExists("f"));
        assertNull(FileStorage.readFile("f"));

        FileStorage.writeFile("f", new byte[] { 1, 2, 3 });
        FileStorage.writeFile("f", new byte[] { 4, 5 });
        assertTrue(FileStorage.fileExists("f"));
        assertArrayEquals(new byte[] { 4, 5 }, FileStorage.readFile("f"));

        FileStorage.writeFile("empty", new byte[0]);
        assertArrayEquals(new byte[0], FileStorage.readFile("empty"));

        FileStorage.deleteFile("f");
        // The second delete meets an absent file and must not throw.
        FileStorage.deleteFile("f");
        assertFalse(FileStorage.fileExists("f"));
        assertNull(FileStorage.readFile("f"));
    }

    @Test
    public void readAssetBytesDropsALeadingSlash() throws Exception {
        Fresh.launch();
        byte[] shipped = Files.readAllBytes(Paths.get("src/main/assets/data.txt"));
        assertArrayEquals(shipped, SolonGame.readAssetBytes("data.txt"));
        assertArrayEquals(shipped, SolonGame.readAssetBytes("/data.txt"));
    }
}
