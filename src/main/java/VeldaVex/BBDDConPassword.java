/*
 * Stores the user name and password that subclasses pass to the driver when connecting.
 */
package VeldaVex;

public abstract class BBDDConPassword extends BBDD {

	protected String usuario, password;

	protected BBDDConPassword(String usuario, String password) {
		this.usuario = usuario;
		this.password = password;
	}
}
