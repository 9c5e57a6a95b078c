package eu.telridor.android.elementaljewels.exceptions;

/**
 * Thrown when a high score is saved without a name.
 */
public class MissingNameException extends Exception {
}
