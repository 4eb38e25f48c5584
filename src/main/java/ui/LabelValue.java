/*
 * Pairs a name with an integer count; the constructor copies the name.
 */
package ui;

public class LabelValue {

    public String name;
    public int count;

    public LabelValue(String name, int count) {
        this.name = new String(name);
        this.count = count;
    }
}
