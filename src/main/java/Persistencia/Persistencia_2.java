package Persistencia;

import VeldaVex.Access;
import VeldaVex.BBDD;
import VeldaVex.MySQL;
import VeldaVex.ODBC;
import VeldaVex.ODBCAccess;
import VeldaVex.ODBCOracle;
import VeldaVex.ODBCParadox;
import VeldaVex.ODBCSQLServer;
import VeldaVex.ODBCdBase;
import VeldaVex.Oracle;
import VeldaVex.Paradox;
import VeldaVex.PostgreSQL;
import VeldaVex.SQLServer;
import VeldaVex.SQLite;
import VeldaVex.dBase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reads and writes rows of the Argumento, Campo, Clase, Directorio, Hijo, Nodo, Regla, SubRegla
 * and Variable tables. It uses the connection of whichever BBDD was loaded last. All SQL is built
 * by string concatenation. Text values go through convertirParaSentenciaSQL on the way in and
 * obtenerDeSentenciaSQL on the way out.
 */
public class Persistencia_2 {
	
	// ARGUMENTOS DE CLASE
	
	private BBDD baseDeDatos;
	private Connection conexion;
	/**
	 * Set only by connectBBDD and disconnectBBDD, so it reports the last of those calls, not
	 * whether the connection is still usable.
	 */
	private boolean conectado;
	
	// CONSTRUCCION
	
	public Persistencia_2 ()
	{
		// This only selects the Access file through ODBC with empty user and password; nothing is
		// opened until connectBBDD. Any cargar... call made afterwards replaces this choice.
		cargarODBCAccess ("./BBDD.mdb", "", "");
	}
	
	// METODOS PUBLICOS
	
	/*
	 * Intenta establecer la conexion con la base de datos.
	 * Devuelve si lo consiguio.
	 */	
	public boolean connectBBDD ()
	{
		// Uses whichever BBDD the last cargar... call set; a cargar... call on its own neither
		// closes the current conexion nor opens a new one.
		conexion = baseDeDatos.connectBBDD ();
		conectado = conexion != null;
		return conectado;
	}
	
	/*
	 * Cierra la conexion con la base de datos si esta abierta
	 */
	public void disconnectBBDD ()
	{
		try
		{
			// Before any connectBBDD, conexion is null; the exception this raises is caught below,
			// so the call does nothing.
			if ( !conexion.isClosed () ) 
			{
				conexion.close ();
				// Left unchanged when the connection was already closed or when close throws.
				conectado = false;
			}
		}
		catch (Exception e){}
	}
	
	/*
	 * Elimina el contenido de todas las tablas de la base de datos
	 */
	public boolean borrarBBDD ()
	{
		// Each DELETE runs on its own. If one throws, the tables listed before it stay emptied and
		// the method returns false.
		try
		{
			Statement sentencia = conexion.createStatement ( );
			
			String sql = "DELETE FROM Argumento";
			sentencia.execute (sql);
			
			sql = "DELETE FROM Campo";
			sentencia.execute (sql);
			
			sql = "DELETE FROM Clase";
			sentencia.execute (sql);
			
			sql = "DELETE FROM Directorio";
			sentencia.execute (sql);
			
			sql = "DELETE FROM Hijo";
			sentencia.execute (sql);

			sql = "DELETE FROM Nodo";
			sentencia.execute (sql);
			
			sql = "DELETE FROM Regla";
			sentencia.execute (sql);
			
			sql = "DELETE FROM SubRegla";
			sentencia.execute (sql);
			
			sql = "DELETE FROM Variable";
			sentencia.execute (sql);
			
			sentencia.close ( );
			
			return true;
		}
		catch (SQLException e)
		{
			System.out.println (e);
		}
		return false;
	}
	
	/*
	 * Devuelve si esta conectado con la base de datos
	 */
	public boolean isConnected ()
	{	
		return conectado;
	}
	
	/*
	 * Pone como base de datos la base de datos de access con el nombre indicado
	 */
	public void cargarAccess (String ruta)
	{	
		baseDeDatos = new Access (ruta);
		
	}
	
	/*
	 * Pone como base de datos la base de datos de dBase con la ruta indicado
	 */
	public void cargardBase (String ruta)
	{	
		baseDeDatos = new dBase (ruta);
	}
	
	/*
	 * Pone como base de datos una base de datos MySQL
	 */
	public void cargarMySQL (String servidor, int puerto, String nombreDataBase, String usuario, String password)
	{
		baseDeDatos = new MySQL (servidor, puerto, nombreDataBase, usuario, password);
	}
	
	/*
	 * Pone como base de datos una base de datos Oracle
	 */
	public void cargarOracle (String servidor, int puerto, String nombreDataBase, String usuario, String password)
	{
		baseDeDatos = new Oracle (servidor, puerto, nombreDataBase, usuario, password);
	}
	
	/*
	 * Pone como base de datos la base de datos de Paradox con la ruta indicada
	 */
	public void cargarParadox (String ruta)
	{	
		baseDeDatos = new Paradox (ruta);
	}
	
	/*
	 * Pone como base de datos una base de datos PostgreSQL
	 */
	public void cargarPostgreSQL (String servidor, int puerto, String nombreDataBase, String usuario, String password)
	{
		baseDeDatos = new PostgreSQL (servidor, puerto, nombreDataBase, usuario, password);
	}
	
	/*
	 * Pone como base de datos una base de datos con el driver JDBC para SQLite
	 */
	public void cargarSQLite (String ruta)
	{
		baseDeDatos = new SQLite (ruta);
	}
	
	/*
	 * Pone como base de datos una base de datos SQLServer
	 */
	public void cargarSQLServer (String servidor, int puerto, String nombreDataBase, String usuario, String password)
	{
		baseDeDatos = new SQLServer (servidor, puerto, nombreDataBase, usuario, password);
	}
	
	/*
	 * Pone como base de datos uns base de datos de ODBC con el nombre DNS
	 */
	public void cargarODBC (String nombreDNS, String usuario, String password)
	{
		baseDeDatos = new ODBC (nombreDNS, usuario, password);
	}
	
	/*
	 * Pone como base de datos una base de datos con el driver ODBC para Access
	 */
	public void cargarODBCAccess (String ruta, String usuario, String password)
	{
		baseDeDatos = new ODBCAccess (ruta, usuario, password);
	}
	
	/*
	 * Pone como base de datos una base de datos con el driver ODBC para dBase
	 */
	public void cargarODBCdBase (String ruta, String usuario, String password)
	{
		baseDeDatos = new ODBCdBase (ruta, usuario, password);
	}
	
	/*
	 * Pone como base de datos una base de datos con el driver ODBC para Oracle
	 */
	public void cargarODBCOracle (String ruta, String usuario, String password)
	{
		baseDeDatos = new ODBCOracle (ruta, usuario, password);
	}
	
	/*
	 * Pone como base de datos una base de datos con el driver ODBC para Paradox
	 */
	public void cargarODBCParadox (String ruta, String usuario, String password)
	{
		baseDeDatos = new ODBCParadox (ruta, usuario, password);
	}
	
	/*
	 * Pone como base de datos una base de datos con el driver ODBC para SQLServer
	 */
	public void cargarODBCSQLServer (String ruta, String usuario, String password)
	{
		baseDeDatos = new ODBCSQLServer (ruta, usuario, password);
	}
		
	/*
	 * Obtiene la informacion del nodo con el numero indicado
	 */
	public Hashtable <String, Object> obtenerNodo (long numeroNodo)
	{
		String sql;	
		Statement sentencia;
		ResultSet resultado;
		Hashtable <String, Object> informacion = null;
		
		try
		{
			// Inner join: a node whose Clase, ClaseDeclarador or Directorio id has no matching row
			// is not found, and null is returned.
			sql = "SELECT N.*, C.Nombre as NombreClase, C2.Nombre as NombreClaseDeclarador, D.Nombre as NombreDirectorio FROM Nodo N, Clase C, Clase C2, Directorio D"
				+ " WHERE N.NumeroNodo = "
				+ numeroNodo
				+ " AND N.Clase = C.Id AND N.ClaseDeclarador = C2.Id AND N.Directorio = D.Id";
			
			sentencia = conexion.createStatement ();
			resultado = sentencia.executeQuery (sql);
			
			if ( resultado.next () )
			{
				// Returned as null when no row matches. The keys differ from the column names
				// (LineaEnLaClase from LineaEnClase, IdRegla from Regla). They also differ from
				// what insertarNodo reads (NombreClaseDeclarador here, ClaseDeclarador there), so
				// this table cannot be passed back to insertarNodo as is.
				informacion = new Hashtable <String, Object> ();
				
				informacion.put ("NombreClase", obtenerDeSentenciaSQL (resultado.getString ("NombreClase")));
				informacion.put ("LineaEnLaClase", resultado.getInt ("LineaEnClase"));
				informacion.put ("NombreMetodo", obtenerDeSentenciaSQL (resultado.getString ("NombreMetodo")));
				informacion.put ("NombreClaseDeclarador", obtenerDeSentenciaSQL (resultado.getString ("NombreClaseDeclarador")));
				informacion.put ("NumeroObjetoLlamador", resultado.getLong ("ObjetoLlamador"));
				informacion.put ("NumeroValorDeRetorno", resultado.getLong ("ValorRetorno"));
				informacion.put ("Lineas", resultado.getString ("LineasCodigo"));
				informacion.put ("Directorio", obtenerDeSentenciaSQL (resultado.getString ("NombreDirectorio")));
				informacion.put ("NumeroNodosSubArbol", resultado.getLong ("NumeroNodosSubArbol"));
				informacion.put ("NumeroNodosSubArbolSinDepurar", resultado.getLong ("NumeroNodosSubArbolSinDepurar"));
				informacion.put ("Estado", resultado.getInt ("Estado"));
				informacion.put ("Depurado", resultado.getBoolean ("Depurado"));
				informacion.put ("NumeroPadre", resultado.getLong ("Padre"));
				informacion.put ("NumeroHijos", resultado.getInt ("NumeroHijos"));
				informacion.put ("Profundidad", resultado.getInt ("Profundidad"));
				informacion.put ("NumeroRules", resultado.getLong ("NumeroRules"));
				informacion.put ("NumeroRulesSinDepurar", resultado.getLong ("NumeroRulesSinDepurar"));
				informacion.put ("IdRegla", resultado.getInt ("Regla"));
			}
			
			sentencia.close ();
			
			return informacion;
		}
		catch (Exception e) 
		{
			System.out.print ("Error al obtener la informacion del nodo " + numeroNodo + " de la base de datos");
		}
		
		// If a column read fails after the table was created, the partly filled table is returned
		// here rather than null.
		return informacion;
	}
	
	/*
	 * Devuelve una lista con los numeros de nodos que son hijos del nodo indicado
	 */
	public ArrayList <Long> obtenerHijosNodo (long numeroNodo)
	{
		String sql;	
		Statement sentencia;
		ResultSet resultado;
		ArrayList <Long> informacion = null;
		
		try
		{
			sql = "SELECT NumeroNodoHijo FROM Hijo"
				+ " WHERE NumeroNodoPadre = "
				+ numeroNodo;
			
			sentencia = conexion.createStatement ();
			resultado = sentencia.executeQuery (sql);
			// Created after the query runs: a node without children gives an empty list, while a
			// failed query gives null.
			informacion = new ArrayList <Long> ();
			
			while ( resultado.next () ) informacion.add ( resultado.getLong ("NumeroNodoHijo") );
			
			sentencia.close ();
			
			return informacion;
		}
		catch (Exception e) 
		{
			System.out.print ("Error al obtener cuales son los hijos del nodo " + numeroNodo + " en la base de datos");
		}
		
		return informacion;
	}
		
	/*
	 * Obtiene la informacion de la variable con el numero indicado
	 */
	public Hashtable <String, Object> obtenerVariable (long numeroVariable)
	{
		String sql;	
		Statement sentencia;
		ResultSet resultado;
		Hashtable <String, Object> informacion = null;
		
		try
		{
			sql = "SELECT * FROM Variable"
				+ " WHERE Id = "
				+ numeroVariable;
			
			sentencia = conexion.createStatement ();
			resultado = sentencia.executeQuery (sql);
			
			if ( resultado.next () )
			{
				informacion = new Hashtable <String, Object> ();
				
				informacion.put ("Nombre", obtenerDeSentenciaSQL (resultado.getString ("Nombre")));
				informacion.put ("Tipo", obtenerDeSentenciaSQL (resultado.getString ("Tipo")));
				informacion.put ("Valor", obtenerDeSentenciaSQL (resultado.getString ("Valor")));
				informacion.put ("Modificada", resultado.getBoolean ("Modificada"));
				informacion.put ("Primitiva", resultado.getBoolean ("Primitiva"));
				informacion.put ("Array", resultado.getBoolean ("Array"));
				informacion.put ("IdValorAnterior", resultado.getLong ("ValorAnterior"));
			}
			
			sentencia.close ();
			
			return informacion;
		}
		catch (Exception e) 
		{
			System.out.print ("Error al obtener la variable " + numeroVariable + " de la base de datos");
		}
		
		return informacion;
	}

	/*
	 * Devuelve una lista con los campos correspondientes a la variable indicada
	 */
	public ArrayList <Long> obtenerCampos (long numeroVariable)
	{
		String sql;	
		Statement sentencia;
		ResultSet resultado;
		ArrayList <Long> informacion = null;
		
		try
		{
			sql = "SELECT * FROM Campo"
				+ " WHERE Variable = "
				+ numeroVariable;
			
			sentencia = conexion.createStatement ();
			resultado = sentencia.executeQuery (sql);
			
			// Unlike obtenerHijosNodo, no matching rows gives null rather than an empty list.
			if ( resultado.next () )
			{
				informacion = new ArrayList <Long> ();
				
				do
				{
					informacion.add ( resultado.getLong ("Campo") );
					
				}while (resultado.next () );
			}
			
			sentencia.close ();
			
			return informacion;
		}
		catch (Exception e) 
		{
			System.out.print ("Error al obtener los campos de la variable " + numeroVariable + " de la base de datos");
		}
		
		return informacion;
	}
	
	/*
	 * Obtiene los argumentos del nodo indicado
	 */
	public ArrayList <Long> obtenerArgumentos (long numeroNodo)
	{
		String sql;	
		Statement sentencia;
		ResultSet resultado;
		ArrayList <Long> informacion = null;
		
		try
		{
			sql = "SELECT * FROM Argumento"
				+ " WHERE Nodo = "
				+ numeroNodo
				+ " ORDER BY NumeroArgumento";
			
			sentencia = conexion.createStatement ();
			resultado = sentencia.executeQuery (sql);
			
			// As in obtenerCampos, a node without arguments gives null. The list order follows
			// NumeroArgumento.
			if ( resultado.next () )
			{
				informacion = new ArrayList <Long> ();
				
				do
				{
					informacion.add ( resultado.getLong ("Variable") );
					
				}while (resultado.next () );
			}
			
			sentencia.close ();
			
			return informacion;
		}
		catch (Exception e) 
		{
			System.out.print ("Error al obtener los argumentos del nodo " + numeroNodo + " de la base de datos");
		}
		
		return informacion;
	}
	
	/*
	 * Obtiene las sub-reglas del nodo indicado
	 */
	public ArrayList <Hashtable <String, Object>> obtenerSubReglas (long numeroNodo)
	{
		String sql;	
		Statement sentencia;
		ResultSet resultado;
		Hashtable <String, Object> informacionSubRegla = null;
		// Created before the try, so this method never returns null: no rows and a failed query
		// both give an empty list.
		ArrayList <Hashtable <String, Object>> informacionSubReglas = new ArrayList <Hashtable <String, Object>> ();
		
		try
		{
			sql = "SELECT R.Signatura, SR.Depurado FROM SubRegla SR, Regla R"
				+ " WHERE SR.Nodo = " + numeroNodo
				+ " AND SR.Regla = R.Id";
			
			sentencia = conexion.createStatement();
			resultado = sentencia.executeQuery (sql);
			
			while ( resultado.next () )
			{
				informacionSubRegla = new Hashtable <String, Object> ();
				
				informacionSubRegla.put ("Signatura", obtenerDeSentenciaSQL (resultado.getString ("Signatura")));
				informacionSubRegla.put ("Depurado", resultado.getBoolean ("Depurado"));
				
				informacionSubReglas.add (informacionSubRegla);
			}
			
			sentencia.close ();
			
			return informacionSubReglas;
		}
		catch (Exception e)
		{
			System.out.println ("Error al obtener las sub-reglas del nodo " + numeroNodo + " de la base de datos");
		}
		
		return informacionSubReglas;
	}
	
	/*
	 * Obtiene la informacion de la regla con el numero indicado
	 */
	public Hashtable <String, Object> obtenerRegla (int numeroRegla)
	{
		String sql;	
		Statement sentencia;
		ResultSet resultado;
		Hashtable <String, Object> informacion = null;
		
		try
		{
			sql = "SELECT * FROM Regla"
				+ " WHERE Id = "
				+ numeroRegla;
			
			sentencia = conexion.createStatement ();
			resultado = sentencia.executeQuery (sql);
			
			if ( resultado.next () )
			{
				informacion = new Hashtable <String, Object> ();
				
				informacion.put ("Signatura", obtenerDeSentenciaSQL (resultado.getString ("Signatura")));
				// RespuestasCorrectas comes back as a decoded String while RespuestasIncorrectas
				// comes back as an int, although insertarRegla reads both as Integer.
				informacion.put ("RespuestasCorrectas", obtenerDeSentenciaSQL (resultado.getString ("RespuestasCorrectas")));
				informacion.put ("RespuestasIncorrectas", resultado.getInt ("RespuestasIncorrectas"));
			}
			
			sentencia.close ();
			
			return informacion;
		}
		catch (Exception e) 
		{
			System.out.print ("Error al obtener la regla " + numeroRegla + " de la base de datos");
		}
		
		return informacion;
	}
	
	/*
	 * Obtiene los nodos con la signatura de regla indicada
	 */
	public ArrayList <Hashtable <String, Object>> obtenerNodosIguales (String signatura)
	{
		String sql;	
		Statement sentencia;
		ResultSet resultado;
		Hashtable <String, Object> informacionNodo = null;
		ArrayList <Hashtable <String, Object>> informacionNodos = new ArrayList <Hashtable <String, Object>> ();
		
		try
		{
			sql = "SELECT NumeroNodo, NumeroNodosSubArbol FROM Nodo"
				+ " WHERE Signatura = '"
				+ convertirParaSentenciaSQL (signatura)
				+ "'";
			
			sentencia = conexion.createStatement();
			resultado = sentencia.executeQuery (sql);
			
			while ( resultado.next () )
			{
				informacionNodo = new Hashtable <String, Object> ();
				
				informacionNodo.put ("NumeroNodo", resultado.getLong ("NumeroNodo"));
				informacionNodo.put ("NumeroNodosSubArbol", resultado.getLong ("NumeroNodosSubArbol"));
				
				informacionNodos.add (informacionNodo);
			}
			
			sentencia.close ();
			
			return informacionNodos;
		}
		catch (Exception e) 
		{
			System.out.print ("Error al obtener los nodos con la signatura " + signatura + " de la base de datos");
		}
		
		return informacionNodos;
	}
	
	/*
	 * Inserta un nodo en la base de datos con su informacion
	 */
	public boolean insertarNodo (long numeroNodo, Hashtable <String, Object> informacionNodo)
	{
		String sql;
		Statement sentencia = null;
		ResultSet resultado;
		
		try
		{
			// The number and boolean casts below unbox. A missing key or a value of another type
			// throws, and the method prints the message and returns false.
			String nombreClase = (String) informacionNodo.get ("NombreClase");
			nombreClase = convertirParaSentenciaSQL (nombreClase);
			
			int lineaEnLaClase = (Integer) informacionNodo.get ("LineaEnLaClase");
			
			String nombreMetodo = (String) informacionNodo.get ("NombreMetodo");
			nombreMetodo = convertirParaSentenciaSQL (nombreMetodo);
			
			String claseDeclarador = (String) informacionNodo.get ("ClaseDeclarador");
			claseDeclarador = convertirParaSentenciaSQL (claseDeclarador);
			
			String signatura = (String) informacionNodo.get ("Signatura");
			signatura = convertirParaSentenciaSQL (signatura);
			
			long objetoLlamador = (Long) informacionNodo.get ("NumeroObjetoLlamador");
			long valorDeRetorno = (Long) informacionNodo.get ("NumeroValorDeRetorno");
			
			String lineasDeCodigo = (String) informacionNodo.get ("Lineas");
			lineasDeCodigo = convertirParaSentenciaSQL (lineasDeCodigo);
			
			String directorio = (String) informacionNodo.get ("Directorio");
			directorio = convertirParaSentenciaSQL (directorio);
			
			long numeroNodosSubArbol = (Long) informacionNodo.get ("NumeroNodosSubArbol");
			long numeroNodosSubArbolSinDepurar = (Long) informacionNodo.get ("NumeroNodosSubArbolSinDepurar");
			int estado = (Integer) informacionNodo.get ("Estado");
			boolean depurado = (Boolean) informacionNodo.get ("Depurado");
			long padre = (Long) informacionNodo.get ("NumeroPadre");
			int numeroHijos = (Integer) informacionNodo.get ("NumeroHijos");
			int profundidad = (Integer) informacionNodo.get ("Profundidad");
			long numeroRules = (Long) informacionNodo.get ("NumeroRules");
			long numeroRulesSinDepurar = (Long) informacionNodo.get ("NumeroRulesSinDepurar");			
			
			// One Statement serves all queries below. Running the next query closes the previous
			// ResultSet, so each value is read before the next query runs.
			sentencia = conexion.createStatement ();
			
			//Obtener del id de la clase
			sql = "SELECT Id FROM Clase"
				+ " WHERE Nombre = '"
				+ nombreClase
				+ "'";
			
			resultado = sentencia.executeQuery (sql);
			int idClase;
			
			if ( resultado.next () )
			{
				idClase = resultado.getInt ("Id");
			}
			else
			{
				//Obtiene el numero total (ademas del elemento a insertar
				sql = "SELECT Count(Id) as Num FROM Clase";
				resultado = sentencia.executeQuery (sql);
				resultado.next ();
				// A new Clase id is the row count plus one, e.g. 3 rows give id 4. This matches
				// the existing ids only while they stay 1..n without gaps.
				idClase = resultado.getInt ("Num") + 1;
				
				// These inserts are not grouped with the Nodo insert, so if a later step fails,
				// the new Clase and Directorio rows remain.
				sql = "INSERT INTO Clase VALUES("
					+ idClase + ", '"
					+ nombreClase + "')";
				
				sentencia.execute (sql);
			}
			
			//Obtener el id de la clase del declarador
			sql = "SELECT Id FROM Clase"
				+ " WHERE Nombre = '"
				+ claseDeclarador
				+ "'";
			
			resultado = sentencia.executeQuery (sql);
			int idClaseDeclarador;
			
			if ( resultado.next () )
			{
				idClaseDeclarador = resultado.getInt ("Id");
			}
			else
			{
				//Obtiene el numero total (ademas del elemento a insertar
				sql = "SELECT Count(Id) as Num FROM Clase";
				resultado = sentencia.executeQuery (sql);
				resultado.next ();
				// Same count-plus-one rule as for the class above.
				idClaseDeclarador = resultado.getInt ("Num") + 1;
				
				sql = "INSERT INTO Clase VALUES("
					+ idClaseDeclarador + ", '"
					+ claseDeclarador + "')";
				
				sentencia.execute (sql);
			}
			
			//Obtener el id del directorio
			sql = "SELECT Id FROM Directorio"
				+ " WHERE Nombre = '"
				+ directorio
				+ "'";
			
			resultado = sentencia.executeQuery (sql);
			int idDirectorio;
			
			if ( resultado.next () )
			{
				idDirectorio = resultado.getInt ("Id");
			}
			else
			{
				//Obtiene el numero total (ademas del elemento a insertar
				sql = "SELECT Count(Id) as Num FROM Directorio";
				resultado = sentencia.executeQuery (sql);
				resultado.next ();
				// Same count-plus-one rule, applied to Directorio.
				idDirectorio = resultado.getInt ("Num") + 1;
				
				sql = "INSERT INTO Directorio VALUES("
					+ idDirectorio + ", '"
					+ directorio + "')";
				
				sentencia.execute (sql);
			}
			
			//Obtiene el id de la regla;
			int idRegla;
			sql = "SELECT Id FROM Regla "
				+ "WHERE Signatura = '"
				+ signatura + "'";
			
			resultado = sentencia.executeQuery (sql);
			
			// A signature with no Regla row stores -1, so insertarRegla has to run before this for
			// the node to reference its rule.
			if ( resultado.next () ) idRegla = resultado.getInt ("Id");
			else idRegla = -1;
			
			// There is no column list, so the values must follow the column order of the Nodo
			// table. Booleans are written as the literals true and false.
			sql = "INSERT INTO Nodo VALUES("
				+ numeroNodo + ", "
				+ idClase + ", "
				+ lineaEnLaClase + ", '"
				+ nombreMetodo + "', "
				+ idClaseDeclarador + ", '"
				+ signatura + "', "
				+ objetoLlamador + ", "
				+ valorDeRetorno + ", '"
				+ lineasDeCodigo + "', "
				+ idDirectorio + ", "
				+ numeroNodosSubArbol + ", "
				+ numeroNodosSubArbolSinDepurar + ", "
				+ estado + ", "
				+ depurado + ", "
				+ padre + ", "
				+ numeroHijos + ", "
				+ profundidad + ", "
				+ numeroRules + ", "
				+ numeroRulesSinDepurar + ", "
				+ idRegla + ")";
			
			sentencia.execute (sql);
			sentencia.close ();
			
			return true;
		}
		catch (Exception e)
		{
			System.out.println ("Error al insertar el nodo " + numeroNodo + " en la base de datos");
			try { if ( sentencia != null ) sentencia.close (); } catch (SQLException e2) {}
			return false;
		}
	}
	
	/*
	 * Inserta en la base de datos en el nodo indicado, la variable que es su argumento con el numero de argumento indicado
	 */
	public boolean insertarArgumento (long numeroNodo, int numeroArgumento, long numeroVariable)
	{
		String sql;
		Statement sentencia;
		
		try
		{
			// Unlike insertarVariable and insertarCampo, there is no existence check; a repeated
			// call attempts a second identical row.
			sql = "INSERT INTO Argumento VALUES("
				+ numeroNodo
				+ ", " + numeroArgumento + ", "
				+ numeroVariable + ")";

			sentencia = conexion.createStatement ();
			sentencia.execute (sql);
			sentencia.close ();
			
			return true;
		}
		catch (Exception e) 
		{
			System.out.println ("Error al insertar la variable " + numeroVariable + " que es el argumento " + numeroArgumento + " del nodo " + numeroNodo + " en la base de datos");
			return false;
		}
	}
	
	/*
	 * Inserta en la base de datos una variable con su informacion, si no existe ya
	 */
	public boolean insertarVariable (long numeroVariable, Hashtable <String, Object> informacionVariable)
	{
		String sql;
		Statement sentencia;
		ResultSet resultado;
		
		sql = "SELECT Id FROM Variable "
				+ "WHERE Id = " + numeroVariable;
		
		try
		{
			sentencia = conexion.createStatement ();
			resultado = sentencia.executeQuery (sql);
			
			// An existing Id leaves that row untouched and the method still returns true.
			if ( !resultado.next () )
			{
				String nombre = (String) informacionVariable.get ("Nombre");
				nombre = convertirParaSentenciaSQL (nombre);
				
				String tipo = (String) informacionVariable.get ("Tipo");
				tipo = convertirParaSentenciaSQL (tipo);
				
				String valor = (String) informacionVariable.get ("Valor");
				valor = convertirParaSentenciaSQL (valor);
				
				boolean modificada = (Boolean) informacionVariable.get ("Modificada");
				boolean primitiva = (Boolean) informacionVariable.get ("Primitiva");
				boolean array = (Boolean) informacionVariable.get ("Array");
				// Read under ValorAnterior, while obtenerVariable returns this value as
				// IdValorAnterior.
				long valorAnterior = (Long) informacionVariable.get ("ValorAnterior");
				
				sql = "INSERT INTO Variable VALUES("
					+ numeroVariable + ", '"
					+ nombre + "', '"
					+ tipo + "', '"
					+ valor + "', "
					+ modificada + ", "
					+ primitiva + ", "
					+ array + ", "
					+ valorAnterior + ")";
				
				sentencia.execute (sql);
			}
			
			sentencia.close ();
			
			return true;
		}
		catch (Exception e) 
		{
			System.out.println ("Error al insertar la variable " + numeroVariable + " en la base de datos");
			// sql holds whichever statement was built last, the SELECT or the INSERT.
			System.out.println (sql);
			System.out.println (e);
			return false;
		}
	}

	/*
	 * Inserta en la base de datos el campo indicado de la variable indicada, si no existe ya
	 */
	public boolean insertarCampo (long numeroVariable, long numeroVariableCampo)
	{
		String sql;
		Statement sentencia;
		ResultSet resultado;
		
		try
		{
			sql = "SELECT Variable FROM Campo "
					+ "WHERE Variable = " + numeroVariable
					+ " AND Campo = " + numeroVariableCampo;
			
			sentencia = conexion.createStatement ();
			resultado = sentencia.executeQuery (sql);
			
			// Repeated calls with the same pair insert once and return true each time.
			if ( !resultado.next () )
			{
				sql = "INSERT INTO Campo VALUES("
					+ numeroVariable
					+ ", " + numeroVariableCampo + ")";
				
				sentencia.execute (sql);
			}
			
			sentencia.close ();
			
			return true;
		}
		catch (Exception e) 
		{
			System.out.println ("Error al insertar el campo " + numeroVariableCampo + " de la variable " + numeroVariable + " en la base de datos");
			return false;
		}
	}
	
	/*
	 * Inserta en la base de datos en el nodo indicado, su hijo indicado
	 */
	public boolean insertarHijo (long numeroNodo, long numeroNodoHijo)
	{
		String sql;
		Statement sentencia;
		
		try
		{
			// No check for an existing pair before inserting.
			sql = "INSERT INTO Hijo VALUES("
				+ numeroNodo
				+ ", " + numeroNodoHijo	+ ")";
			
			sentencia = conexion.createStatement ();
			sentencia.execute (sql);
			sentencia.close ();
			
			return true;
		}
		catch (Exception e) 
		{
			System.out.println ("Error al insertar el nodo " + numeroNodoHijo + " como hijo del nodo " + numeroNodo + " en la base de datos");
			return false;
		}
	}
	
	/*
	 * Inserta en la base de datos la informacion de la regla indicada
	 */
	public boolean insertarRegla (long numeroNodo, Hashtable <String, Object> informacionRegla)
	{
		String sql;
		String signatura;
		Statement sentencia;
		ResultSet resultado;
		
		try
		{
			signatura = (String) informacionRegla.get ("Signatura");
			
			sql = "SELECT Id FROM Regla"
				+ " WHERE Signatura = '"
				+ convertirParaSentenciaSQL (signatura) + "'";

			sentencia = conexion.createStatement ();
			resultado = sentencia.executeQuery (sql);
			
			// True is returned only when a new row is inserted. An existing signature gives false
			// just as an error does, so false does not always mean failure.
			if ( !resultado.next () )
			{
				//Obtiene el numero de regla
				
				sql = "SELECT Count(*) as Numero FROM Regla";
				resultado = sentencia.executeQuery (sql);
				resultado.next ();
				
				// Regla ids are the row count without adding one, so they start at 0: 3 existing
				// rows give id 3.
				int id = resultado.getInt ("Numero");
				// These keys are read only in this branch, so they may be absent when the
				// signature already exists.
				int respuestasCorrectas = (Integer) informacionRegla.get ("RespuestasCorrectas");
				int respuestasIncorrectas = (Integer) informacionRegla.get ("RespuestasIncorrectas");
				
				sql = "INSERT INTO Regla VALUES("
					+ id + ", '"
					+ convertirParaSentenciaSQL (signatura) + "', "
					+ respuestasCorrectas + ", "
					+ respuestasIncorrectas + ")";
				
				sentencia.execute (sql);
				sentencia.close ();
				
				return true;
			}
			else
			{
				sentencia.close ();
			}
		}
		catch (Exception e) 
		{
			System.out.println ("Error al insertar la regla del nodo " + numeroNodo + " en la base de datos");
		}
		
		return false;
	}
	
	/*
	 * Inserta en la base de datos las sub-reglas de un nodo
	 */
	public boolean insertarSubRegla (long numeroNodo, String signatura, boolean depurado)
	{
		String sql;
		Statement sentencia;
		ResultSet resultado;
		
		int numeroRegla;
		
		try
		{
			//Busca el numero de regla
			sql = "SELECT Id From Regla WHERE Signatura = '"
				+ convertirParaSentenciaSQL (signatura) + "'";
			
			sentencia = conexion.createStatement ();
			resultado = sentencia.executeQuery (sql);
			
			// Without a Regla row for the signature nothing is inserted and false is returned, so
			// insertarRegla must come first.
			if ( resultado.next () )
			{
				numeroRegla = resultado.getInt ("Id");
				
				sql = "INSERT INTO SubRegla VALUES("
					+ numeroNodo + ", "
					+ numeroRegla + ", "
					+ depurado + ")";
				
				sentencia.execute (sql);
				sentencia.close ();
				
				return true;
			}
			else
			{
				sentencia.close ();
				
				return false;
			}
		}
		catch (Exception e) 
		{
			System.out.println ("Error al insertar las sub-reglas del nodo " + numeroNodo + " en la base de datos");
			return false;
		}
	}
	
	/*
	 * Actualiza en la base de datos el nodo indicado con la informacion facilitada
	 */
	public void actualizarNodo (long numeroNodo, Hashtable <String, Object> informacionNodo)
	{
		String sql;
		Statement sentencia;
		
		try
		{
			// Only these four columns are updated; other keys in the table are ignored. A missing
			// key throws on unboxing, and only the message is printed.
			long numeroNodosSubArbolSinDepurar = (Long) informacionNodo.get ("NumeroNodosSubArbolSinDepurar");
			
			int estado = (Integer) informacionNodo.get ("Estado");
			
			boolean depurado = (Boolean) informacionNodo.get ("Depurado"); 
			
			long numeroRulesSinDepurar = (Long) informacionNodo.get ("NumeroRulesSinDepurar");
				
			sentencia = conexion.createStatement ();
			
			sql = "UPDATE Nodo SET "
				+ "NumeroNodosSubArbolSinDepurar = " + numeroNodosSubArbolSinDepurar + ", "
				+ "Estado = " + estado + ", "
				+ "Depurado = " + depurado + ", "
				+ "NumeroRulesSinDepurar = " + numeroRulesSinDepurar
				+ " WHERE NumeroNodo = " + numeroNodo;
			
			sentencia.execute (sql);					
			sentencia.close ();
		}
		catch (Exception e) 
		{
			System.out.println ("Error al actualizar el nodo " + numeroNodo + " en la base de datos");
		}
	}
	
	/*
	 * Actualiza la base de datos con el valor facilitado en la regla indicada del nodo tambien indicado
	 */
	public void actualizarSubRegla (long numeroNodo, String signatura, boolean depurado)
	{
		String sql;
		Statement sentencia = null;
		ResultSet resultado;
		
		int idRegla;
		
		try
		{
			sentencia = conexion.createStatement ();
			
			//Busca el identificador de la regla
			sql = "SELECT Id FROM Regla WHERE Signatura = '"
				+ convertirParaSentenciaSQL (signatura) + "'";
			
			resultado = sentencia.executeQuery (sql);
			
			// If no rule has this signature, next() returns false and getInt throws, so nothing is
			// updated and only the message is printed.
			resultado.next ();
			idRegla = resultado.getInt ("Id");
			
			sql = "UPDATE SubRegla SET "
				+ "Depurado = " + depurado
				+ " WHERE Nodo = " + numeroNodo
				+ " AND Regla = " + idRegla;
			
			sentencia.execute (sql);
					
			sentencia.close ();
		}
		catch (Exception e) 
		{
			System.out.println ("Error al actualizar las sub-reglas del nodo " + numeroNodo + " en la base de datos");
			try { if ( sentencia != null ) sentencia.close (); } catch (SQLException e2) {}
		}
	}
	
	/*
	 * Actualiza en la base de datos el estado de los nodos entre los dos identificadores de nodos indicados
	 */
	public void actualizarEstadoNodos (long numeroNodoInicial, long numeroNodoFinal, int estado)
	{
		String sql;
		Statement sentencia;
		
		try
		{				
			sentencia = conexion.createStatement ();
			
			// The range is half open: 10 and 15 update nodes 10 to 14. State 0 resets the pending
			// counters to the subtree and rule totals and clears Depurado; any other state sets
			// them to 0 and Depurado to true.
			if ( estado == 0 )
			{
				sql = "UPDATE Nodo SET "
					+ "NumeroNodosSubArbolSinDepurar = NumeroNodosSubArbol, "
					+ "Estado = " + estado + ", "
					+ "Depurado = false, "
					+ "NumeroRulesSinDepurar = NumeroRules"
					+ " WHERE NumeroNodo >= " + numeroNodoInicial
					+ " AND NumeroNodo < " + numeroNodoFinal;
			}
			else
			{
				sql = "UPDATE Nodo SET "
						+ "NumeroNodosSubArbolSinDepurar = 0, "
						+ "Estado = " + estado + ", "
								+ "Depurado = true, "
						+ "NumeroRulesSinDepurar = 0"
								+ " WHERE NumeroNodo >= " + numeroNodoInicial
								+ " AND NumeroNodo < " + numeroNodoFinal;
			}
			
			sentencia.execute (sql);
				
			sentencia.close ();
		}
		catch (Exception e)
		{
			System.out.println ("Error al actualizar el estado de los nodos entre el " + numeroNodoInicial
					+ " y el " + numeroNodoFinal + " en la base de datos");
		}
	}
	
	/*
	 * Actualiza en la base de datos si han sido depurados o no las sub-reglas entre los dos identificadores de nodos indicados
	 */
	public void actualizarDepuradosSubReglasNodos (long numeroNodoInicial, long numeroNodoFinal, boolean depurados)
	{
		String sql;
		Statement sentencia;
		
		try
		{				
			sentencia = conexion.createStatement ();
			// Same half-open range as actualizarEstadoNodos: Nodo from inicial up to, but not
			// including, final.
			sql = "UPDATE SubRegla SET Depurado = " + depurados
				+ " WHERE Nodo >= " + numeroNodoInicial
				+ " AND Nodo < " + numeroNodoFinal;
			
			sentencia.execute (sql);
				
			sentencia.close ();
		}
		catch (Exception e)
		{
			System.out.println ("Error al actualizar si han sido depurados las sub-reglas de los nodos entre el " + numeroNodoInicial
					+ " y el " + numeroNodoFinal + " en la base de datos");
		}
	}
	
	/*
	 * Devuelve si existe la variable con el identificador indicado en la base de datos
	 */
	public boolean existeVariable (long numeroVariable)
	{
		String sql;
		Statement sentencia;
		ResultSet resultado;
		boolean existe = false;
		
		try
		{
			sentencia = conexion.createStatement ();
			
			//Busca el identificador de la variable
			sql = "SELECT Id FROM Variable WHERE Id = " + numeroVariable;
			resultado = sentencia.executeQuery (sql);
			
			if ( resultado.next () ) existe = true;
			
			sentencia.close ();
			
			return existe;
		}
		catch (Exception e) 
		{
			System.out.println ("Error al buscar si existe la variable " + numeroVariable + " en la base de datos");
			// An error also yields false, which cannot be told apart from a missing variable.
			return existe;
		}
	}
	
	/*
	 * Adapta la cadena para incluirla en una sentencia SQL:
	 * cambia las comillas simples por acentos, quita el caracter \u0016 y duplica las barras invertidas
	 */
	private String convertirParaSentenciaSQL (String cadena)
	{
		// A null cadena throws on indexOf. Every caller runs this inside a try, so it ends up as
		// that caller's error result.
		String cadenaModificada = cadena;
		
		if ( cadenaModificada.indexOf ("'") > -1 )
		{
			// An apostrophe would end the SQL literal, so the acute accent takes its place, e.g.
			// it's is sent as it´s.
			cadenaModificada = cadenaModificada.replace ('\'', '´');
		}
		if ( cadenaModificada.indexOf ("\u0016") > -1 )
		{
			// This character is dropped and obtenerDeSentenciaSQL does not restore it.
			cadenaModificada = cadenaModificada.replace ("\u0016", "");
		}
		if ( cadenaModificada.indexOf ("\\") > -1 )
		{
			// Doubling makes engines that treat backslash as an escape in literals store a single
			// one: a\b is sent as a\\b.
			cadenaModificada = cadenaModificada.replace ("\\", "\\\\");
		}
		
		return cadenaModificada;
	}
	
	/*
	 * Deshace los cambios hechos por convertirParaSentenciaSQL en una cadena leida de la base de datos
	 */
	private String obtenerDeSentenciaSQL (String cadena)
	{
		// A null column value throws here, so callers stop reading and return whatever they had
		// built.
		String cadenaModificada = cadena;
		
		// Every acute accent becomes an apostrophe, including ones present before encoding, so a ´
		// in the original text comes back as '.
		if ( cadenaModificada.indexOf ("´") > -1 )
		{
			cadenaModificada = cadenaModificada.replace ('´', '\'');
		}
		if ( cadenaModificada.indexOf ("\\\\") > -1 )
		{
			// Only doubled backslashes are halved; a single one is returned as read.
			cadenaModificada = cadenaModificada.replace ("\\\\", "\\");
		}
		
		return cadenaModificada;
	}

}
