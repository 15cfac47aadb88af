package aio.yftx.library;

/**
 * A reminder choice: its name is the row text, and selecting it checks the row.
 */
public class RemindOption extends CommonContent {

    private int days;
    private String value;

    public RemindOption(int days, String name, String value) {
        super(name);
        this.days = days;
        this.value = value;
    }

    public RemindOption(int days, String name) {
        this(days, name, null);
    }

    public int getDays() {
        return days;
    }

    public String getValue() {
        return value;
    }

    public void setSelected(boolean selected) {
        checked = selected;
    }
}
