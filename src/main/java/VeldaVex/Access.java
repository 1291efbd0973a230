package VeldaVex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class Access extends BBDD {

	private String ruta;

	public Access(String ruta) {
		this.ruta = ruta;
	}

	/**
	 * Returns null, after printing a message, when the driver is missing or the connection fails.
	 */
	public Connection connectBBDD() {
		try {
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
			String myDB = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb, *.accdb)}; DBQ=" + ruta;

			Connection conn = DriverManager.getConnection(myDB);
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
