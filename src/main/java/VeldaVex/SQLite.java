/*
 * Opens a SQLite connection from a file path alone, with no user or password, because it extends
 * the base class directly; a missing driver or connection error prints a message and returns null.
 */
package VeldaVex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class SQLite extends BBDD {

	private String ruta;

	public SQLite(String ruta) {
		this.ruta = ruta;
	}

	public Connection connectBBDD() {
		try {
			Class.forName("org.sqlite.JDBC");
			// The path follows the prefix directly: "data.db" gives "jdbc:sqlite:data.db".
			String myDB = "jdbc:sqlite:" + ruta;

			Connection conn = DriverManager.getConnection(myDB);
			return conn;
		} catch (ClassNotFoundException e) {
			System.out.println("No se ha podido cargar el Driver JDBC-Access");
			return null;
		} catch (SQLException e) {
			System.out.println("No se ha podido cargar la base de datos");
			return null;
		}
	}
}
