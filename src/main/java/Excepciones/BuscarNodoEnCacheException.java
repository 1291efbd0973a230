/*
 * Checked exception whose message MainGUI shows as a warning when cache lookups fail.
 */
package Excepciones;

public class BuscarNodoEnCacheException extends Exception {

	public BuscarNodoEnCacheException(String mensaje) {
		super(mensaje);
	}
}
