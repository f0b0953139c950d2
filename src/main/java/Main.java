import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It shows the main menu, whose entries open the two box forms and the settings.
 */
public class Main extends MIDlet implements CommandListener {
    public Display display;
    public List mainMenu;
    public String domain = "example";
    public String countryCode = "ru";
    public CurrentItem currentItem = new CurrentItem(this);

    // The id of the /ops line that applyCountry last found.
    String countryId = "";

    private Displayable[] screens;

    protected void startApp() {
        if (display != null) {
            return;
        }
        display = Display.getDisplay(this);
        applyCountry(countryCode);
        currentItem.apply();

        mainMenu = new List(null, List.IMPLICIT);
        SettingsForm settings = new SettingsForm(this);
        settings.setPrevious(mainMenu);
        screens = new Displayable[] { new JokeBoxForm(this), new HappyBoxForm(this), settings };
        for (int i = 0; i < screens.length; i++) {
            mainMenu.append(screens[i].getTitle(), null);
        }
        mainMenu.setCommandListener(this);
        display.setCurrent(mainMenu);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable d) {
        if (d == mainMenu && c == List.SELECT_COMMAND) {
            display.setCurrent(screens[mainMenu.getSelectedIndex()]);
        }
    }

    // The image, or null where it cannot be loaded.
    public Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    // The resource's text, read as UTF-8; empty where it cannot be read.
    public String readResource(String path) {
        try {
            InputStream in = getClass().getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                out.write(b);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Keeps the id of the /ops line "name:code:id" whose code is the one given.
    public void applyCountry(String code) {
        String ops = readResource("/ops");
        int start = 0;
        while (start < ops.length()) {
            int end = ops.indexOf('\n', start);
            if (end < 0) {
                end = ops.length();
            }
            String line = ops.substring(start, end).trim();
            int first = line.indexOf(':');
            int second = line.indexOf(':', first + 1);
            if (first >= 0 && second > first && line.substring(first + 1, second).equals(code)) {
                countryId = line.substring(second + 1);
            }
            start = end + 1;
        }
    }
}
