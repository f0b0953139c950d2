/**
 * The item the box forms link to: its id, its index and its extra text.
 */
public final class CurrentItem {
    private Main main;

    public String jokeId = "";
    public int jokeIndex;
    public String extra = "";

    public CurrentItem(Main main) {
        this.main = main;
    }

    // Takes the id that main kept for its country.
    public void apply() {
        jokeId = main.countryId;
    }
}
