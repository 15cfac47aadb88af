package aio.yftx.library;

/**
 * A row of text that can be checked.
 */
public class CommonContent {

    private String content;
    protected boolean checked;

    public CommonContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public boolean isChecked() {
        return checked;
    }
}
