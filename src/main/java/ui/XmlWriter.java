/*
 * Collects key="value" pairs between begin and commit, then passes the text to owner.game.save and
 * keeps it for lookups. setContext must run before commit, and begin before any put.
 */
package ui;

public class XmlWriter {

    private StringBuilder buffer;
    private String text;
    private GameScreen owner;

    public void put(String key, String value) {
        buffer.append(key + "=\"" + value + "\"");
    }

    /**
     * Looks up the first key=" in the last committed text and returns the characters up to the
     * next quote or the end of the text; an absent key yields "-1".
     */
    public String get(String key) {
        String keyOffset = new String(key + "=\"");
        int index = text.indexOf(keyOffset);
        if (index != -1) {
            int i = index + keyOffset.length();
            StringBuilder value = new StringBuilder();
            while (i < text.length() && text.charAt(i) != '\"') {
                value.append(text.charAt(i));
                i++;
            }
            return value.toString();
        }

        return "-1";
    }

    public void begin() {
        this.buffer = new StringBuilder();
    }

    public void commit() {
        String content = this.buffer.toString();
        this.text = content;

        this.owner.game.save(content);
    }

    public void setContext(GameScreen gameScreen) {
        this.owner = gameScreen;
    }

}
