/*
 * Opens a MySQL connection by loading the driver class, then passing the host path and the stored
 * credentials to DriverManager; on either failure it prints a message and returns null.
 */
package VeldaVex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class MySQL extends BBDDServidorConPassword {

	public MySQL(String servidor, int puerto, String nombreDataBase, String usuario, String password) {
		super(servidor, puerto, nombreDataBase, usuario, password);
	}

	public Connection connectBBDD() {
		try {
			// Loading the class registers the driver before the URL is resolved.
			Class.forName("org.gjt.mm.mysql.Driver");
			String myDB = "jdbc:mysql://" + getRuta();
			
			Connection conn = DriverManager.getConnection(myDB, usuario, password);
			return conn;
		} catch (ClassNotFoundException e) {
			System.out.println("No se ha podido cargar el Driver JDBC-MySQL");
			return null;
		} catch (SQLException e) {
			System.out.println("No se ha podido cargar la base de datos");
			return null;
		}
	}
}
