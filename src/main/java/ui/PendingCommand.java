/*
 * Pairs a libGDX sound with a text label; holds data only.
 */
package ui;

public class PendingCommand {
	com.badlogic.gdx.audio.Sound owner;
	String label;
}
