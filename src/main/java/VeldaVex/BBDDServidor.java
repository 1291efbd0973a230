package VeldaVex;

public abstract class BBDDServidor extends BBDD {

	protected String servidor;
	protected int puerto;
	protected String nombreDataBase;

	protected BBDDServidor(String servidor, int puerto, String nombreDataBase) {
		this.servidor = servidor;
		this.puerto = puerto;
		this.nombreDataBase = nombreDataBase;
	}

	/**
	 * Port is left out only for "localhost", giving "localhost/ventas"; "db", 3306, "ventas"
	 * gives "db:3306/ventas".
	 */
	protected String getRuta() {
		if (servidor.equals("localhost")) {
			return servidor + "/" + nombreDataBase;
		} else {
			return servidor + ":" + puerto + "/" + nombreDataBase;
		}
	}
}
