package aio.yftx.library;

/**
 * A key with its display value and a selected flag.
 */
public class KeyValue {

    private String key;
    private String value;
    private boolean selected;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /** Sets the selected flag. */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Whether it is selected. */
    public boolean isSelected() {
        return selected;
    }
}
