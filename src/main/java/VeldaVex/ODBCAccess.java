/*
 * Opens a connection through the JDBC-ODBC bridge, placing the stored path after DBQ in the
 * connection string; a missing driver or a refused connection prints a message and yields null, so
 * callers must check the result.
 */
package VeldaVex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ODBCAccess extends BBDDConPassword {

	private String ruta;

	public ODBCAccess(String ruta, String usuario, String password) {
		super(usuario, password);
		this.ruta = ruta;
	}

	public Connection connectBBDD() {
		try {
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
			// The path is appended as given, with no quoting or escaping.
			String myDB = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb, *.accdb)}; DBQ=" + ruta;

			Connection conn = DriverManager.getConnection(myDB, usuario, password);
			return conn;
		} catch (ClassNotFoundException e) {
			System.out.println("No se ha podido cargar el Driver JDBC-ODBC");
			return null;
		} catch (SQLException e) {
			System.out.println("No se ha podido cargar la base de datos");
			return null;
		}
	}
}
