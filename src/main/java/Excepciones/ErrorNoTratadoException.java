/*
 * Checked exception that wraps unexpected strategy failures, carrying the cause's toString() text.
 */
package Excepciones;

public class ErrorNoTratadoException extends Exception {

	public ErrorNoTratadoException(String mensaje) {
		super(mensaje);
	}
}
