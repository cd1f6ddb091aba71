/*
 * Unchecked exception carrying only a message, thrown on request-processing failures.
 */
package foo.bar.tetctf;

public class TetCtfException extends RuntimeException {

	public TetCtfException(final String message) {
		super(message);
	}
}
