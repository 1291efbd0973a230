/*
 * Tests Persistencia_2 on a new SQLite file made for each test from the /BBDD.sql schema.
 * guardarArbol writes a small tree through the insert methods: two rules, a root with two children
 * that share a signature, three variables linked as field and previous value, two arguments and
 * sub-rules. The tests read it back, update node ranges and sub-rules, empty every table, and
 * store text that holds quotes and backslashes. filas counts rows on its own connection, separate
 * from the one that persistencia opens.
 */
package Persistencia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Persistencia_2Test {

	@TempDir
	Path carpeta;

	private Persistencia_2 persistencia;
	private String ruta;

	@BeforeEach
	void crearBaseDeDatos() throws Exception {
		// The database file lives in the test's temporary folder, so each test starts from empty
		// tables.
		ruta = new File(carpeta.toFile(), "BBDD.db").getPath();
		try (InputStream esquema = getClass().getResourceAsStream("/BBDD.sql");
				Connection conexion = DriverManager.getConnection("jdbc:sqlite:" + ruta);
				Statement sentencia = conexion.createStatement()) {
			// The script is split at every semicolon, so no statement in it may hold a semicolon
			// inside a literal.
			for (String sql : new String(esquema.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
				// "--.*" removes only up to the end of each line, because "." does not match a
				// newline; a chunk that holds nothing but comments or blank lines is skipped.
				if (!sql.replaceAll("--.*", "").isBlank()) sentencia.execute(sql);
			}
		}
		persistencia = new Persistencia_2();
		// The path is set before connecting, and connectBBDD reports success as a boolean.
		persistencia.cargarSQLite(ruta);
		assertTrue(persistencia.connectBBDD());
	}

	/**
	 * Builds the key-value map that insertarNodo reads. Only the class, parent and signature
	 * change between calls; the caller object 7 and return value 9 are fixed variable numbers.
	 */
	private Hashtable<String, Object> nodo(String clase, long padre, String signatura) {
		Hashtable<String, Object> n = new Hashtable<>();
		n.put("NombreClase", clase);
		n.put("LineaEnLaClase", 12);
		n.put("NombreMetodo", "calcular");
		n.put("ClaseDeclarador", "Base");
		n.put("Signatura", signatura);
		n.put("NumeroObjetoLlamador", 7L);
		n.put("NumeroValorDeRetorno", 9L);
		n.put("Lineas", "11 12 13");
		n.put("Directorio", "/src/ejemplo");
		n.put("NumeroNodosSubArbol", 3L);
		n.put("NumeroNodosSubArbolSinDepurar", 3L);
		n.put("Estado", 0);
		n.put("Depurado", false);
		n.put("NumeroPadre", padre);
		n.put("NumeroHijos", 2);
		n.put("Profundidad", 1);
		n.put("NumeroRules", 2L);
		n.put("NumeroRulesSinDepurar", 2L);
		return n;
	}

	/**
	 * An anterior value of -1 means "no previous value": Modificada is true only when it is zero
	 * or more.
	 */
	private Hashtable<String, Object> variable(String nombre, String valor, long anterior) {
		Hashtable<String, Object> v = new Hashtable<>();
		v.put("Nombre", nombre);
		v.put("Tipo", "int");
		v.put("Valor", valor);
		v.put("Modificada", anterior >= 0);
		v.put("Primitiva", true);
		v.put("Array", false);
		v.put("ValorAnterior", anterior);
		return v;
	}

	private Hashtable<String, Object> regla(String signatura) {
		Hashtable<String, Object> r = new Hashtable<>();
		r.put("Signatura", signatura);
		r.put("RespuestasCorrectas", 1);
		r.put("RespuestasIncorrectas", 2);
		return r;
	}

	/**
	 * A separate connection counts the rows, so the check does not go through the class under
	 * test.
	 */
	private int filas(String tabla) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + ruta);
				ResultSet r = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + tabla)) {
			return r.getInt(1);
		}
	}

	private void guardarArbol() {
		// Rules get ids 0 and 1; a second rule with the signature "Lista.sumar" is refused, so
		// each signature keeps one rule.
		assertTrue(persistencia.insertarRegla(0, regla("Lista.calcular")));
		assertTrue(persistencia.insertarRegla(1, regla("Lista.sumar")));
		assertFalse(persistencia.insertarRegla(2, regla("Lista.sumar")));
		// Node 0 is the root, with parent -1; nodes 1 and 2 differ only in class but share the
		// signature "Lista.sumar", which gives the case obtenerNodosIguales is checked against.
		assertTrue(persistencia.insertarNodo(0, nodo("Lista", -1, "Lista.calcular")));
		assertTrue(persistencia.insertarNodo(1, nodo("Lista", 0, "Lista.sumar")));
		assertTrue(persistencia.insertarNodo(2, nodo("Otra", 0, "Lista.sumar")));
		assertTrue(persistencia.insertarHijo(0, 1));
		assertTrue(persistencia.insertarHijo(0, 2));
		assertTrue(persistencia.insertarVariable(7, variable("this", "Lista", -1)));
		// Variable 8 is the value of total after the call and points to 10 as its previous value;
		// the call at 542 makes 8 a field of the this object 7.
		assertTrue(persistencia.insertarVariable(8, variable("total", "3", 10)));
		assertTrue(persistencia.insertarVariable(10, variable("total", "1", -1)));
		assertTrue(persistencia.insertarCampo(7, 8));
		assertTrue(persistencia.insertarArgumento(0, 1, 10));
		// Arguments are stored out of order, position 1 first, so reading them back tests the
		// ordering by position.
		assertTrue(persistencia.insertarArgumento(0, 0, 8));
		assertTrue(persistencia.insertarSubRegla(0, "Lista.calcular", false));
		assertTrue(persistencia.insertarSubRegla(0, "Lista.sumar", false));
		assertTrue(persistencia.insertarSubRegla(1, "Lista.sumar", false));
		// A sub-rule whose signature has no rule is refused.
		assertFalse(persistencia.insertarSubRegla(1, "sin regla", false));
	}

	@Test
	void unNodoGuardadoSeLeeComoSeEscribio() {
		guardarArbol();
		Hashtable<String, Object> leido = persistencia.obtenerNodo(2);
		assertEquals("Otra", leido.get("NombreClase"));
		// The declaring class comes back under NombreClaseDeclarador, not under ClaseDeclarador,
		// the key it was written with.
		assertEquals("Base", leido.get("NombreClaseDeclarador"));
		assertEquals("/src/ejemplo", leido.get("Directorio"));
		assertEquals("11 12 13", leido.get("Lineas"));
		assertEquals(12, leido.get("LineaEnLaClase"));
		assertEquals(0L, leido.get("NumeroPadre"));
		assertEquals(2L, leido.get("NumeroRules"));
		// The node is linked to the rule of its signature: "Lista.sumar" has rule id 1.
		assertEquals(1, leido.get("IdRegla"));
		assertEquals(false, leido.get("Depurado"));
		// A node number that was never stored gives null.
		assertNull(persistencia.obtenerNodo(5));

		assertEquals(java.util.List.of(1L, 2L), persistencia.obtenerHijosNodo(0));
		// 8 comes first because it is position 0, even though it was inserted after 10.
		assertEquals(java.util.List.of(8L, 10L), persistencia.obtenerArgumentos(0));
		assertEquals(java.util.List.of(8L), persistencia.obtenerCampos(7));
		// A variable without fields gives null, not an empty list.
		assertNull(persistencia.obtenerCampos(8));
		Hashtable<String, Object> total = persistencia.obtenerVariable(8);
		assertEquals("3", total.get("Valor"));
		assertEquals(true, total.get("Modificada"));
		assertEquals(10L, total.get("IdValorAnterior"));
		assertTrue(persistencia.existeVariable(10));
		assertFalse(persistencia.existeVariable(11));

		ArrayList<Hashtable<String, Object>> subReglas = persistencia.obtenerSubReglas(0);
		assertEquals(2, subReglas.size());
		assertEquals("Lista.sumar", subReglas.get(1).get("Signatura"));
		// Nodes are matched on signature alone, so nodes 1 and 2 count as equal even though their
		// classes differ.
		assertEquals(2, persistencia.obtenerNodosIguales("Lista.sumar").size());
	}

	@Test
	void lasActualizacionesCambianSoloSusFilas() {
		guardarArbol();
		Hashtable<String, Object> cambios = nodo("Lista", 0, "Lista.sumar");
		cambios.put("NumeroNodosSubArbolSinDepurar", 0L);
		cambios.put("Estado", 2);
		cambios.put("Depurado", true);
		cambios.put("NumeroRulesSinDepurar", 0L);
		persistencia.actualizarNodo(1, cambios);
		assertEquals(2, persistencia.obtenerNodo(1).get("Estado"));
		assertEquals(true, persistencia.obtenerNodo(1).get("Depurado"));
		// Node 2 keeps its state, so the update touched row 1 only.
		assertEquals(0, persistencia.obtenerNodo(2).get("Estado"));

		// The range covers numbers from 1 up to but not including 3, so nodes 1 and 2 get state 1
		// with their unresolved counts set to 0, and node 0 keeps state 0 and count 3.
		persistencia.actualizarEstadoNodos(1, 3, 1);
		assertEquals(0, persistencia.obtenerNodo(0).get("Estado"));
		assertEquals(3L, persistencia.obtenerNodo(0).get("NumeroNodosSubArbolSinDepurar"));
		assertEquals(1, persistencia.obtenerNodo(2).get("Estado"));
		assertEquals(0L, persistencia.obtenerNodo(2).get("NumeroNodosSubArbolSinDepurar"));
		assertEquals(0L, persistencia.obtenerNodo(2).get("NumeroRulesSinDepurar"));

		// The range from 2 up to 3 covers only node 2. State 0 resets its unresolved counts to the
		// totals, 3 nodes and 2 rules, and node 1 keeps the state 1 it got above.
		persistencia.actualizarEstadoNodos(2, 3, 0);
		assertEquals(0, persistencia.obtenerNodo(2).get("Estado"));
		assertEquals(3L, persistencia.obtenerNodo(2).get("NumeroNodosSubArbolSinDepurar"));
		assertEquals(2L, persistencia.obtenerNodo(2).get("NumeroRulesSinDepurar"));
		assertEquals(1, persistencia.obtenerNodo(1).get("Estado"));

		// Only node 1's sub-rules are marked, following the same end-exclusive range.
		persistencia.actualizarDepuradosSubReglasNodos(1, 2, true);
		assertEquals(true, persistencia.obtenerSubReglas(1).get(0).get("Depurado"));
		assertEquals(false, persistencia.obtenerSubReglas(0).get(0).get("Depurado"));
		// A single sub-rule is chosen by node and signature, so node 0's other sub-rule stays
		// false.
		persistencia.actualizarSubRegla(0, "Lista.calcular", true);
		assertEquals(true, persistencia.obtenerSubReglas(0).get(0).get("Depurado"));
		assertEquals(false, persistencia.obtenerSubReglas(0).get(1).get("Depurado"));
	}

	@Test
	void borrarBBDDVaciaTodasLasTablas() throws Exception {
		guardarArbol();
		assertTrue(persistencia.borrarBBDD());
		// Every table of the schema is checked, including Clase and Directorio, which no method
		// here writes to by name.
		for (String tabla : new String[] {"Argumento", "Campo", "Clase", "Directorio", "Hijo", "Nodo", "Regla",
				"SubRegla", "Variable"}) {
			assertEquals(0, filas(tabla), tabla);
		}
	}

	@Test
	void unTextoConApostrofoYBarraInvertidaVuelveComoEra() {
		// An apostrophe and backslashes would break or change a SQL literal built by pasting
		// strings together, so they must come back unchanged.
		String texto = "it's C:\\temp\\a";
		assertTrue(persistencia.insertarVariable(1, variable("s", texto, -1)));
		assertEquals(texto, persistencia.obtenerVariable(1).get("Valor"));
		Hashtable<String, Object> n = nodo("Clase'1", -1, "f('a')");
		n.put("Directorio", "C:\\src\\it's");
		assertTrue(persistencia.insertarNodo(0, n));
		assertEquals("C:\\src\\it's", persistencia.obtenerNodo(0).get("Directorio"));
		assertEquals("Clase'1", persistencia.obtenerNodo(0).get("NombreClase"));
	}
}
