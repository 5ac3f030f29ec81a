/*
 * Mutable ShareContent carrying only a text string, which is null until setText is called.
 */
package unnamed;

public class ShareTextContent implements ShareContent {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
