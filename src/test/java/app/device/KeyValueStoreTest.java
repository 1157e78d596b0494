/*
 * Runs KeyValueStore's static put, get, save, remove and delete calls against the Robolectric
 * application.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyValueStoreTest {

    @Test
    public void storeWritesReadsAndMarksKeys() {
        // The store is set up with the application before any read or write.
        KeyValueStore.init(RuntimeEnvironment.getApplication());
        KeyValueStore.putInt("i", 4);
        KeyValueStore.putLong("l", 5L);
        KeyValueStore.putString("s", "v");
        assertEquals(4, KeyValueStore.getInt("i", 0));
        assertEquals(5L, KeyValueStore.getLong("l", 0));
        assertEquals("v", KeyValueStore.getString("s", null));

        // save marks a one-time action as done: contains sees it.
        assertFalse(KeyValueStore.contains("done"));
        KeyValueStore.save("done");
        assertTrue(KeyValueStore.contains("done"));

        KeyValueStore.remove("i");
        // remove and delete both clear a key: afterwards contains is false and a get returns the
        // caller's default.
        KeyValueStore.delete("s");
        assertFalse(KeyValueStore.contains("i"));
        assertEquals("d", KeyValueStore.getString("s", "d"));

        // An empty key is not stored: the get returns its default 9 and contains stays false.
        KeyValueStore.putInt("", 1);
        assertEquals(9, KeyValueStore.getInt("", 9));
        assertFalse(KeyValueStore.contains(""));
    }
}
