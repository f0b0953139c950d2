/*
 * Builds a screen with a heading, an optional picture and a description, and turns its two
 * commands into navigation. The download command composes an http URL from the shared Main state
 * (the domain and the current item's id, index and extra) and hands it to the platform. The back
 * command returns the display to main.mainMenu. The form registers itself as listener, and
 * commandAction acts only on events whose displayable is this form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public final class HappyBoxForm extends Form implements CommandListener {
    private Main main;

    private Command backCommand;
    private Command downloadCommand;

    /**
     * Completed to "hbox" in the constructor before any use, and that one value forms both the
     * image path "/hbox2.png" and the URL path segment.
     */
    private String boxName = "hb";

    private Image boxImage;

    public HappyBoxForm(Main main) {
        super("Happy-BOX");
        this.main = main;

        boxName += "ox";
        boxImage = main.loadImage("/" + boxName + "2.png");

        this.backCommand = new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 1);
        this.downloadCommand = new Command("\u0421\u043a\u0430\u0447\u0430\u0442\u044c", Command.OK, 1);

        append("\u041f\u043e\u0437\u0434\u0440\u0430\u0432\u043b\u044f\u0439 \u043e\u0440\u0438\u0433\u0438\u043d\u0430\u043b\u044c\u043d\u043e!\n");
        // When loadImage gives null the picture is skipped and only the two text items appear.
        if (boxImage != null) {
            append(boxImage);
        }
        append("\nHappy-BOX - \u044d\u0442\u043e \u0443\u043d\u0438\u043a\u0430\u043b\u044c\u043d\u044b\u0439 \u0441\u0431\u043e\u0440\u043d\u0438\u043a \u0441\u043c\u0441-\u043f\u043e\u0437\u0434\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0439 \u0441 \u0444\u0443\u043d\u043a\u0446\u0438\u0435\u0439 \u0430\u043d\u043e\u043d\u0438\u043c\u043d\u043e\u0439 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438.");

        addCommand(downloadCommand);
        addCommand(backCommand);

        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (d == this) {
            if (c == downloadCommand) {
                // With jokeId "7" and jokeIndex 2 the URL ends in "/hbox_jad.php?id=7.2".
                String url = new StringBuffer()
                    .append("http://").append(main.domain).append(".ru/")
                    .append(boxName).append("_jad.php?id=")
                    .append(main.currentItem.jokeId).append(".")
                    .append(main.currentItem.jokeIndex)
                    .toString();

                // The a=1 flag is added only when the item's extra string is empty and its id is
                // not "1"; for id "7" with an empty extra the URL ends in "id=7.2&a=1".
                if (main.currentItem.extra.length() == 0
                    && !main.currentItem.jokeId.equals("1"))
                {
                    url += "&a=1";
                }

                // Any exception from platformRequest is swallowed and the form stays on screen;
                // both paths return, so a download never reaches the back check below.
                try {
                    main.platformRequest(url);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            if (c == backCommand) {
                main.display.setCurrent(main.mainMenu);
            }
        }
    }
}
