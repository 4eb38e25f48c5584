/*
 * Holds option text with a boxed enabled flag, false by default.
 */
package ui;

public class TextOption {

	public String text;
	public Boolean enabled = false;
	
}
