/*
 * Sets sound and vibration through OPTIONS and checks GameScreen.volume, each sound's
 * VolumeControl level and the first byte of the JDB record. It then exits and restarts to see the
 * settings read back. The tests run in name order on one phone.
 */
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

// OPTIONS saved in RMS, EXIT, and the settings read back at the next start.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsAndExitTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * Reads the level that sounds[sound] is playing at, through its VolumeControl.
     */
    static int level(int sound) {
        return ((VolumeControl) GameScreen.sounds[sound].getControl("VolumeControl")).getLevel();
    }

    @Test
    public void a_soundOffStopsEverySoundAndLowSetsTheLevel() throws Exception {
        Phone.choose(1);
        assertArrayEquals(new String[]{"SOUND", "VIBRATION", "BACK"}, Phone.menu());
        Phone.choose(0);
        // The sound list opens on the current setting, which is 2 (MEDIUM); PauseTest's choice of
        // 3 (HIGH) gives volume 100.
        assertEquals(2, Phone.cursor()); // on the current setting, MEDIUM
        assertEquals(Player.STARTED, GameScreen.sounds[0].getState());
        // OFF sets the volume to 0, stops sounds 0 to 2, and leaves 0 in the low two bits of the
        // saved byte.
        Phone.choose(0);
        assertEquals(0, GameScreen.volume);
        for (int i = 0; i < 3; i++) {
            assertNotEquals(Player.STARTED, GameScreen.sounds[i].getState());
        }
        assertEquals(0, Phone.record("JDB", 1)[0] & 3);
        // Choosing item 1 (LOW) sets 33 on GameScreen and on each sound's control.
        Phone.choose(0);
        Phone.choose(1);
        assertEquals(33, GameScreen.volume);
        assertEquals(33, level(1));
        assertEquals(33, level(2));
        Phone.choose(1);
        assertEquals(0, Phone.cursor()); // vibration is ON
        Phone.choose(1);
        // With LOW (1) and vibration off, the saved byte is exactly 1, so vibration off adds no
        // bits.
        assertEquals(1, Phone.record("JDB", 1)[0]); // LOW, vibration off
        Phone.choose(2);
        assertEquals("START", Phone.menu()[0]);
    }

    @Test
    public void b_exitAsksAndNoGoesBack() throws Exception {
        // EXIT is item 5; it asks NO or YES first, and NO returns to the main menu.
        Phone.choose(5);
        assertArrayEquals(new String[]{"NO", "YES"}, Phone.menu());
        Phone.choose(0);
        assertEquals("START", Phone.menu()[0]);
    }

    @Test
    public void c_exitYesStopsTheSoundsAndEndsTheMidlet() throws Exception {
        Phone.exit();
        // After YES, gameTimer is null and no sound is left playing.
        assertNull(Phone.field(Phone.screen, "gameTimer"));
        for (int i = 0; i < 3; i++) {
            assertNotEquals(Player.STARTED, GameScreen.sounds[i].getState());
        }
    }

    @Test
    public void d_theNextStartReadsTheSettingsBack() throws Exception {
        // The new start reads the JDB record back: volume 33, vibration off, and 33 set on the
        // sound controls.
        Phone.restart();
        assertEquals(33, GameScreen.volume);
        assertFalse((Boolean) Phone.field(Phone.screen, "vibrationOn"));
        assertEquals(33, level(1));
    }
}
