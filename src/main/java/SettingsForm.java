/*
 * Presents an exclusive country choice built from the labels present in the /ops resource and
 * preselects the entry matching main.countryCode. On save it maps the chosen position back to a
 * code, stores it in Main, applies it and returns to the screen given through setPrevious. Each
 * per-country index field records the position its label got in the ChoiceGroup, and the
 * constructor and commandAction both translate between codes and positions through these fields.
 * Lookup chains stop at the first match, so the order of their branches decides which code wins
 * when two fields hold the same position.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class SettingsForm extends Form implements CommandListener {
    private Command saveCommand;
    public Main main;
    private Displayable previous;
    private ChoiceGroup countryChoice;
    /**
     * Position selected in countryChoice, set at construction and refreshed from the group on each
     * save.
     */
    private int selectedCountry;

    /**
     * Positions of each country in countryChoice; a country whose label is absent from /ops is
     * never appended and keeps the default 0.
     */
    private int ruIndex, uaIndex, byIndex, geIndex, kzIndex, kgIndex, tjIndex, azIndex, amIndex, eeIndex, ltIndex, lvIndex,
                ilIndex;

    SettingsForm(Main main) {
        super("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");
        this.main = main;

        countryChoice = new ChoiceGroup("\u0412\u0430\u0448\u0430 \u0441\u0442\u0440\u0430\u043d\u0430:", ChoiceGroup.EXCLUSIVE);

        // Only the countries listed as "name:" in the /ops resource are offered
        String s = main.readResource("/ops");
        // indexOf returns -1 for a missing label, so only labels followed by a colon somewhere in
        // the text are added, in this fixed order; ChoiceGroup.append returns the new entry's
        // position, so if only the first and third labels appear, ruIndex is 0 and kzIndex is 1.
        if (s.indexOf("\u0420\u043e\u0441\u0441\u0438\u044f:") >= 0)
            ruIndex = countryChoice.append("\u0420\u043e\u0441\u0441\u0438\u044f", null);
        if (s.indexOf("\u0423\u043a\u0440\u0430\u0438\u043d\u0430:") >= 0)
            uaIndex = countryChoice.append("\u0423\u043a\u0440\u0430\u0438\u043d\u0430", null);
        if (s.indexOf("\u041a\u0430\u0437\u0430\u0445\u0441\u0442\u0430\u043d:") >= 0)
            kzIndex = countryChoice.append("\u041a\u0430\u0437\u0430\u0445\u0441\u0442\u0430\u043d", null);
        if (s.indexOf("\u0410\u0437\u0435\u0440\u0431\u0430\u0439\u0434\u0436\u0430\u043d:") >= 0)
            azIndex = countryChoice.append("\u0410\u0437\u0435\u0440\u0431\u0430\u0439\u0434\u0436\u0430\u043d", null);
        if (s.indexOf("\u0410\u0440\u043c\u0435\u043d\u0438\u044f:") >= 0)
            amIndex = countryChoice.append("\u0410\u0440\u043c\u0435\u043d\u0438\u044f", null);
        if (s.indexOf("\u0411\u0435\u043b\u0430\u0440\u0443\u0441\u044c:") >= 0)
            byIndex = countryChoice.append("\u0411\u0435\u043b\u0430\u0440\u0443\u0441\u044c", null);
        if (s.indexOf("\u0413\u0440\u0443\u0437\u0438\u044f:") >= 0)
            geIndex = countryChoice.append("\u0413\u0440\u0443\u0437\u0438\u044f", null);
        if (s.indexOf("\u041a\u0438\u0440\u0433\u0438\u0437\u0438\u044f:") >= 0)
            kgIndex = countryChoice.append("\u041a\u0438\u0440\u0433\u0438\u0437\u0438\u044f", null);
        if (s.indexOf("\u0422\u0430\u0434\u0436\u0438\u043a\u0438\u0441\u0442\u0430\u043d:") >= 0)
            tjIndex = countryChoice.append("\u0422\u0430\u0434\u0436\u0438\u043a\u0438\u0441\u0442\u0430\u043d", null);
        if (s.indexOf("\u042d\u0441\u0442\u043e\u043d\u0438\u044f:") >= 0)
            eeIndex = countryChoice.append("\u042d\u0441\u0442\u043e\u043d\u0438\u044f", null);
        if (s.indexOf("\u041b\u0438\u0442\u0432\u0430:") >= 0)
            ltIndex = countryChoice.append("\u041b\u0438\u0442\u0432\u0430", null);
        if (s.indexOf("\u041b\u0430\u0442\u0432\u0438\u044f:") >= 0)
            lvIndex = countryChoice.append("\u041b\u0430\u0442\u0432\u0438\u044f", null);
        if (s.indexOf("\u0418\u0437\u0440\u0430\u0438\u043b\u044c:") >= 0)
            ilIndex = countryChoice.append("\u0418\u0437\u0440\u0430\u0438\u043b\u044c", null);

        String code = main.countryCode;

        // ruIndex is always 0, because its label is tested first and is either appended at
        // position 0 or never appended; an unrecognised code therefore preselects position 0.
        int selectedIndex = ruIndex;
        if (code.equals("ru")) {
            selectedIndex = ruIndex;
        } else if (code.equals("ua")) {
            selectedIndex = uaIndex;
        } else if (code.equals("ua2")) {
            selectedIndex = 0;
        } else if (code.equals("by")) {
            selectedIndex = byIndex;
        } else if (code.equals("ge")) {
            selectedIndex = geIndex;
        } else if (code.equals("kz")) {
            selectedIndex = kzIndex;
        } else if (code.equals("kg")) {
            selectedIndex = kgIndex;
        } else if (code.equals("tj")) {
            selectedIndex = tjIndex;
        } else if (code.equals("az")) {
            selectedIndex = azIndex;
        } else if (code.equals("am")) {
            selectedIndex = amIndex;
        } else if (code.equals("ee")) {
            selectedIndex = eeIndex;
        } else if (code.equals("lt")) {
            selectedIndex = ltIndex;
        } else if (code.equals("lv")) {
            selectedIndex = lvIndex;
        } else if (code.equals("lv1")) {
            selectedIndex = 0;
        } else if (code.equals("lv2")) {
            selectedIndex = 0;
        } else if (code.equals("il")) {
            selectedIndex = ilIndex;
        }
        // setSelectedIndex throws IndexOutOfBoundsException for a position outside the group, so
        // /ops must name at least one of the listed countries; the chosen position is also cached
        // in selectedCountry.
        countryChoice.setSelectedIndex(selectedCountry = selectedIndex, true);
        append(countryChoice);
        this.saveCommand =
            new Command("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", Command.OK, 1);
        addCommand(this.saveCommand);
        setCommandListener(this);
    }

    /**
     * Must be called before the user saves, because commandAction hands this Displayable to
     * setCurrent when it finishes.
     */
    public final void setPrevious(Displayable previous) {
        this.previous = previous;
    }

    public final void commandAction(Command c, Displayable d) {
        if (d == this && c == this.saveCommand) {

            // The chain below compares the position against the fields in a fixed order and takes
            // the first match; since ruIndex is always 0, position 0 yields "ru".
            this.selectedCountry = countryChoice.getSelectedIndex();

            // Each appended entry's position is held in one of the index fields, so for any valid
            // selection some branch overwrites this starting value.
            String code = "ru";

            if (selectedCountry == ruIndex) {
                code = "ru";
            } else if (selectedCountry == uaIndex) {
                code = "ua";
            } else if (selectedCountry == 0) {
                code = "ua2";
            } else if (selectedCountry == byIndex) {
                code = "by";
            } else if (selectedCountry == geIndex) {
                code = "ge";
            } else if (selectedCountry == kzIndex) {
                code = "kz";
            } else if (selectedCountry == kgIndex) {
                code = "kg";
            } else if (selectedCountry == tjIndex) {
                code = "tj";
            } else if (selectedCountry == azIndex) {
                code = "az";
            } else if (selectedCountry == amIndex) {
                code = "am";
            } else if (selectedCountry == eeIndex) {
                code = "ee";
            } else if (selectedCountry == ltIndex) {
                code = "lt";
            } else if (selectedCountry == lvIndex) {
                code = "lv";
            } else if (selectedCountry == 0) {
                code = "lv1";
            } else if (selectedCountry == 0) {
                code = "lv2";
            } else if (selectedCountry == ilIndex) {
                code = "il";
            }
            // The code is stored in Main before it is applied, and the current item is refreshed
            // only after the country has been applied, just before the display goes back to the
            // screen set by setPrevious.
            main.countryCode = code;
            main.applyCountry(main.countryCode);
            main.currentItem.apply();

            main.display.setCurrent(previous);
        }
    }
}
