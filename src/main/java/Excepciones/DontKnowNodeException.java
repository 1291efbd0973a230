/*
 * Checked exception from the strategy's next node; MainGUI shows the unknown-node warning.
 */
package Excepciones;

public class DontKnowNodeException extends Exception {

	public DontKnowNodeException(String mensaje) {
		super(mensaje);
	}
}
