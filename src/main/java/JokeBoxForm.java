/*
 * Shows a fixed heading, the /jbox2.png picture if it loads, and a description, and handles its
 * own download and back commands. Download builds an http URL from main.domain and
 * main.currentItem and passes it through openUrl to the platform. Back returns the display to
 * main.mainMenu. Events from other displayables are ignored.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public final class JokeBoxForm extends Form implements CommandListener {
    private Main main;

    private Command backCommand;
    private Command downloadCommand;

    private Image boxImage;

    public JokeBoxForm(Main main) {
        super("Joke-BOX");
        this.main = main;

        // A null result leaves boxImage unset, and the constructor then appends only the two
        // texts.
        boxImage = main.loadImage("/jbox2.png");

        this.backCommand = new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 1);
        this.downloadCommand = new Command("\u0421\u043a\u0430\u0447\u0430\u0442\u044c", Command.OK, 1);

        append("\u0420\u0430\u0437\u044b\u0433\u0440\u0430\u0439 \u0434\u0440\u0443\u0433\u0430!\n");
        if (boxImage != null) {
            append(boxImage);
        }
        append("\nJoke-BOX - \u044d\u0442\u043e \u0443\u043d\u0438\u043a\u0430\u043b\u044c\u043d\u044b\u0439 \u0441\u0431\u043e\u0440\u043d\u0438\u043a \u043f\u0440\u0438\u043a\u043e\u043b\u044c\u043d\u044b\u0445 \u0441\u043c\u0441-\u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0439 \u0441 \u0444\u0443\u043d\u043a\u0446\u0438\u0435\u0439 \u0430\u043d\u043e\u043d\u0438\u043c\u043d\u043e\u0439 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438.");

        addCommand(downloadCommand);
        addCommand(backCommand);

        setCommandListener(this);
    }

    // Asks the platform to open the URL; does nothing for null
    private void openUrl(String url) {
        if (url != null) {
            try {
                main.platformRequest(url);
            } catch (Exception e) { }
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (d == this) {
            if (c == downloadCommand) {
                String url = "http://"+main.domain+".ru/jbox_jad.php?id="+
                             main.currentItem.jokeId+"."+
                             main.currentItem.jokeIndex;

                // Same rule as the other download form: &a=1 is appended only for an empty extra
                // and an id other than "1", so id "7" with an empty extra ends in "id=7.2&a=1".
                if (main.currentItem.extra.length() == 0
                    && !main.currentItem.jokeId.equals("1"))
                {
                    url += "&a=1";
                }
                openUrl(url);
                // Returning here keeps a download from also being tested against the back command.
                return;
            }
            if (c == backCommand) {
                main.display.setCurrent(main.mainMenu);
            }
        }
    }
}
