/*
 * Boots to the menu with music off, turns the carousel one step right from item 0 so that it wraps
 * round to its last item, 4, and opens that item. The test then checks that the emulator no longer
 * runs this MIDlet and that the music player ended up disabled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void lastMenuItemEndsTheMidlet() throws Exception {
        Phone.bootToMenu(false);
        Phone.press(Phone.RIGHT);
        Phone.waitForTheTurn();
        assertEquals(4, Phone.get(MainCanvas.menu, "currentItem"));
        Phone.press(Phone.FIRE);
        assertNotSame("the MIDlet is gone", SantaDashMidlet.instance, MIDletBridge.getCurrentMIDlet());
        assertFalse((Boolean) Phone.get(SantaDashMidlet.musicPlayer, "enabled"));
    }
}
