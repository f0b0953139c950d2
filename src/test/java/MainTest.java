/*
 * Runs Main headless in MicroEmulator and checks its menu, the two box forms' download URLs and
 * the settings form's country choice. startMidlet builds a context that records every
 * platformRequest URL in requests, then starts the MIDlet once for the whole class. All tests
 * share the static main and requests. Each helper therefore returns to the main menu before it
 * selects an entry, and download sets currentItem, presses OK and reads the newest recorded URL.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts Main in MicroEmulator as its headless launcher does, with a context that records the
 * platform requests, and works the screens through the emulator's own command dispatch.
 */
public class MainTest {
    /**
     * Entries are only ever appended, never cleared, so download reads the last one.
     */
    private static final java.util.List<String> requests = new ArrayList<String>();
    private static Main main;
    private static Displayable shownAtStart;

    @BeforeClass
    public static void startMidlet() throws Exception {
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }

            // Resources are resolved against the running MIDlet's class, so Main.readResource
            // finds /ops on the test classpath.
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                requests.add(url);
                return false;
            }
        };
        Common emulator = new Common(context);
        // With the system class loader the MIDlet is loaded as the same Main class, which the cast
        // below needs.
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system", "Main")),
            new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
            J2SEDevice.class);
        emulator.initMIDlet(true);
        main = (Main) MIDletBridge.getCurrentMIDlet();
        // This is captured before any test changes the screen, so the first test can check what
        // startApp showed.
        shownAtStart = awaitCurrent(main.mainMenu);
    }

    // Display.setCurrent takes effect on the emulator's event thread.
    private static Displayable awaitCurrent(Displayable expected) throws InterruptedException {
        // This polls 200 times at 10 ms, about two seconds. It returns whatever is current even on
        // timeout, leaving the caller's assertion to catch the failure.
        for (int i = 0; i < 200 && main.display.getCurrent() != expected; i++) {
            Thread.sleep(10);
        }
        return main.display.getCurrent();
    }

    private static Displayable open(int entry) throws InterruptedException {
        // A previous test may have left any screen current, so the menu is shown first.
        main.display.setCurrent(main.mainMenu);
        awaitCurrent(main.mainMenu);
        main.mainMenu.setSelectedIndex(entry, true);
        // Dispatching through the emulator's display access delivers the command to
        // Main.commandAction as a device key would. Main then shows screens[entry]: 0 Joke-BOX, 1
        // Happy-BOX, 2 settings.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(List.SELECT_COMMAND, main.mainMenu);
        Displayable screen = main.display.getCurrent();
        // The switch happens on the event thread, so this waits until the menu is no longer
        // current.
        for (int i = 0; i < 200 && screen == main.mainMenu; i++) {
            Thread.sleep(10);
            screen = main.display.getCurrent();
        }
        return screen;
    }

    // Presses the screen's command of the given type, as its soft key does.
    private static void press(Displayable screen, int type) throws Exception {
        // getCommands is not public on Displayable, so reflection reaches the screen's command
        // list. Only the first command of the type is pressed.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        for (Object c : (Vector<?>) getCommands.invoke(screen)) {
            if (((Command) c).getCommandType() == type) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) c, screen);
                return;
            }
        }
        throw new AssertionError("no command of type " + type);
    }

    private static String download(int entry, String id, int index, String extra) throws Exception {
        // The form builds its request from these fields when OK is pressed.
        main.currentItem.jokeId = id;
        main.currentItem.jokeIndex = index;
        main.currentItem.extra = extra;
        press(open(entry), Command.OK);
        return requests.get(requests.size() - 1);
    }

    @Test
    public void startShowsMenuThatOpensEachScreen() throws Exception {
        assertSame(main.mainMenu, shownAtStart);
        assertTrue(open(0) instanceof JokeBoxForm);
        assertTrue(open(1) instanceof HappyBoxForm);
        assertTrue(open(2) instanceof SettingsForm);
        // The order of the titles follows the screens array in startApp.
        assertEquals(Arrays.asList("Joke-BOX", "Happy-BOX", "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438"),
            Arrays.asList(main.mainMenu.getString(0), main.mainMenu.getString(1), main.mainMenu.getString(2)));
    }

    private void checkBox(int entry, String page) throws Exception {
        // With id "7", index 3 and extra "x" the URL ends "?id=7.3", with no "&a=1" because extra
        // is not empty.
        assertEquals("http://" + main.domain + ".ru/" + page + "?id=7.3", download(entry, "7", 3, "x"));
        Displayable form = open(entry);
        press(form, Command.BACK);
        assertSame(main.mainMenu, awaitCurrent(main.mainMenu));
    }

    @Test
    public void jokeBoxDownloadsItemAndGoesBack() throws Exception {
        checkBox(0, "jbox_jad.php");
    }

    @Test
    public void happyBoxDownloadsItemAndGoesBack() throws Exception {
        checkBox(1, "hbox_jad.php");
    }

    @Test
    public void settingsPreselectsCountryAndSavesAnother() throws Exception {
        Form settings = (Form) open(2);
        ChoiceGroup countries = (ChoiceGroup) settings.get(0);
        // The choice group lists 13 countries, and "ru" from startApp is preselected.
        assertEquals(13, countries.size());
        assertEquals("\u0420\u043e\u0441\u0441\u0438\u044f", countries.getString(countries.getSelectedIndex()));

        // Entry 1 has code "ua", whose /ops line gives id "2". OK stores the code, refreshes
        // currentItem and returns to the menu.
        countries.setSelectedIndex(1, true);
        press(settings, Command.OK);
        assertEquals("ua", main.countryCode);
        assertEquals("2", main.currentItem.jokeId);
        assertSame(main.mainMenu, awaitCurrent(main.mainMenu));

        // Reselecting entry 0 restores "ru" and id "1", the state startApp set.
        countries.setSelectedIndex(0, true);
        press(settings, Command.OK);
        assertEquals("ru", main.countryCode);
        assertEquals("1", main.currentItem.jokeId);
    }

    @Test
    public void downloadAddsAOnlyForEmptyExtraAndIdOtherThanOne() throws Exception {
        // "&a=1" is added only when extra is empty and id is not "1": "7" with "" adds it, while
        // "1" with "" and "7" with "x" do not.
        assertTrue(download(0, "7", 0, "").endsWith("?id=7.0&a=1"));
        assertTrue(download(1, "7", 0, "").endsWith("?id=7.0&a=1"));
        assertTrue(download(0, "1", 0, "").endsWith("?id=1.0"));
        assertTrue(download(0, "7", 0, "x").endsWith("?id=7.0"));
    }

    @Test
    public void countryMissingFromOpsKeepsId() {
        // "kz" sets countryId to "3". "xx" matches no /ops line, so the id is left as it was and
        // apply copies "3".
        main.applyCountry("kz");
        main.applyCountry("xx");
        main.currentItem.apply();
        assertEquals("3", main.currentItem.jokeId);
    }
}
