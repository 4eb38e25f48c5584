/*
 * Declares an empty class with no members or behaviour.
 */
package ui;

public class Placeholder {
}
