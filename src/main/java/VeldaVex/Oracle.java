/*
 * Opens a JDBC connection to an Oracle server by loading the Oracle driver, putting the
 * thin-driver prefix before the address text that getRuta() returns, and passing the inherited
 * user and password to DriverManager.
 */
package VeldaVex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class Oracle extends BBDDServidorConPassword {

	public Oracle(String servidor, int puerto, String nombreDataBase, String usuario, String password) {
		super(servidor, puerto, nombreDataBase, usuario, password);
	}

	/**
	 * Returns null, after printing a message, when the driver is missing or the connection fails.
	 */
	public Connection connectBBDD() {
		try {
			Class.forName("oracle.jdbc.OracleDriver");
			// No check is made on that text, so an empty or malformed address only shows up as the
			// SQLException caught below.
			String myDB = "jdbc:oracle:thin:@//" + getRuta();

			Connection conn = DriverManager.getConnection(myDB, usuario, password);
			return conn;
		} catch (ClassNotFoundException e) {
			System.out.println("No se ha podido cargar el Driver JDBC-Oracle");
			return null;
		} catch (SQLException e) {
			System.out.println("No se ha podido cargar la base de datos");
			return null;
		}
	}
}
