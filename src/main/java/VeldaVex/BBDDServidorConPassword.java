/*
 * Combines the stored credentials with server, port and database name, and builds the host path
 * that server-based subclasses append to their JDBC prefix.
 */
package VeldaVex;

public abstract class BBDDServidorConPassword extends BBDDConPassword {

	protected String servidor;
	protected int puerto;
	protected String nombreDataBase;

	protected BBDDServidorConPassword(String servidor, int puerto, String nombreDataBase, String usuario, String password) {
		super(usuario, password);
		this.servidor = servidor;
		this.puerto = puerto;
		this.nombreDataBase = nombreDataBase;
	}

	/**
	 * The match is exact and case-sensitive, so "LocalHost" keeps the port.
	 */
	protected String getRuta() {
		if (servidor.equals("localhost")) {
			return servidor + "/" + nombreDataBase;
		} else {
			return servidor + ":" + puerto + "/" + nombreDataBase;
		}
	}
}
