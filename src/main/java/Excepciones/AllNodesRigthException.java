/*
 * Checked exception that getNextStrategyNode raises when the strategy finds every call right.
 */
package Excepciones;

public class AllNodesRigthException extends Exception {

	public AllNodesRigthException(String mensaje) {
		super(mensaje);
	}
}
