/*
 * Mutable holder for a label, an enabled flag and a timestamp.
 */
package ui;

public class StateRecord {
    public String label;
    public boolean enabled = false;
    public long timestamp = 0;
}
