package ui;

/**
 * Pairs an owner with a label; both fields are package-private.
 */
public class PendingCommand {
	core.Owner owner;
	String label;
}
