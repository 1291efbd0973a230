/*
 * Checked exception from the strategy, with the node short cut on the wrong node.
 */
package Excepciones;

public class ErrorFoundException extends Exception {

	public ErrorFoundException(String mensaje) {
		super(mensaje);
	}
}
