/*
 * Runs Trazador on small compiled programs and checks the tree it stores: node order, parents,
 * counts, arguments, return values and field changes. The programs are compiled once into a shared
 * temporary folder. Each test then gets its own ArbolDeEjecucion, traces through trazar, and reads
 * nodes back by moving the short cut with nodo. Two tests also check that an edited source file
 * and a class missing from the class path each end within a time limit.
 */
package RalvaRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrazadorTest {

	@TempDir
	static Path programa;

	private ArbolDeEjecucion arbol;

	@BeforeAll
	static void compilarEjemplo() throws Exception {
		// Lanza throws from f(5), catches the exception in main, then calls f(1), which returns 1.
		Files.writeString(programa.resolve("Lanza.java"), "public class Lanza {\n"
				+ "	static int f(int x) { if (x > 1) throw new IllegalStateException(); return x; }\n"
				+ "	public static void main(String[] args) { try { f(5); } catch (IllegalStateException e) { } f(1); }\n}\n");
		// -g keeps debug information in the class files; every file in src/test/resources/ejemplo
		// is copied into the folder and compiled together with Lanza, and 0 from javac means all
		// of them compiled.
		List<String> argumentos = new ArrayList<String>(List.of("-g", programa.resolve("Lanza.java").toString()));
		for (File fuente : new File("src/test/resources/ejemplo").listFiles()) {
			argumentos.add(Files.copy(fuente.toPath(), programa.resolve(fuente.getName())).toString());
		}
		assertEquals(0, com.sun.tools.javac.Main.compile(argumentos.toArray(new String[0])));
	}

	@BeforeEach
	void abrirArbol() {
		arbol = new ArbolDeEjecucion();
	}

	private void trazar(String clase, String todoElArbol, String claseElegida, String metodoElegido) {
		// The arguments, in order, are: the folder and its lib subfolder joined by ';' as the
		// class path, the class file to run, two empty values, whether to keep the whole tree, and
		// the class and method chosen when that flag is false.
		new Trazador(arbol).trazar(new String[] { programa + ";" + programa.resolve("lib"), clase, "", "", todoElArbol, claseElegida, metodoElegido });
	}

	private Method nodo(long numeroNodo) {
		arbol.setNodeShortCut(numeroNodo);
		return arbol.getNodeShortCut();
	}

	private VariableNode campo(VariableNode variable, String nombre) {
		// get() throws NoSuchElementException when no field has that name, which fails the test.
		return variable.getFields().stream().filter(campo -> campo.getName().equals(nombre)).findFirst().get();
	}

	@Test
	void trazarElEjemploGuardaSusLlamadasEnPreorden() throws Exception {
		PrintStream salida = System.out;
		ByteArrayOutputStream pasada = new ByteArrayOutputStream();
		// Standard output is swapped to capture what the traced program prints, and it is restored
		// in finally even if tracing fails.
		System.setOut(new PrintStream(pasada, true));
		try {
			trazar("Principal.class", "true", "", "");
		} finally {
			System.setOut(salida);
		}
		// 500 - 200 - comision(200) = 500 - 200 - 40 leaves 260; 100 + 200 gives 300.
		assertEquals("260 300", pasada.toString().trim());

		String[] signaturas = { "Principal.main(java.lang.String[])", "Banco.<init>(integer)", "Cuenta.<init>(String, integer)",
				"Cuenta.<init>(String, integer)", "Banco.transferir(Cuenta, Cuenta, integer)", "Banco.comision(integer)",
				"Cuenta.ingresar(integer)", "Cuenta.ingresar(integer)", "Cuenta.getSaldo()", "Cuenta.getSaldo()" };
		for (int i = 0; i < signaturas.length; i++)
			assertEquals(signaturas[i], nodo(i + 1).getSignatura());
		assertEquals(11, arbol.getRootNodesCount());
		assertEquals(List.of(1L), nodo(0).getNumerosHijos());
		assertEquals(List.of(2L, 3L, 4L, 5L, 9L, 10L), nodo(1).getNumerosHijos());
		assertEquals(List.of(6L, 7L, 8L), nodo(5).getNumerosHijos());
		assertEquals(10, nodo(1).getNumeroNodosSubArbol());
		assertEquals(2, nodo(1).getProfundidad());
		// Seven rules, one per distinct method: the two Cuenta constructors share a rule, as do
		// the two ingresar calls and the two getSaldo calls.
		assertEquals(7, nodo(1).getNumeroRules());

		Method comision = nodo(6);
		assertEquals("2", campo(comision.getObjetoLlamador(), "porcentaje").getValue());
		assertEquals("200", comision.getArgumento(0).getValue());
		// 200 * 2 / 10 = 40.
		assertEquals("40", comision.getValorDeRetorno().getValue());
		assertTrue(comision.getCodigo().endsWith("\t16: \t\treturn cantidad * porcentaje / 10;\n"));

		VariableNode origen = nodo(5).getArgumento(0);
		// origen is the first argument of transferir; its saldo drops from 500 to 260 in node 7,
		// and the node keeps the old value.
		assertTrue(origen.isModified());
		assertEquals("260", campo(origen, "saldo").getValue());
		assertEquals("500", campo(origen.getOldValue(), "saldo").getValue());
		VariableNode saldo = campo(nodo(7).getObjetoLlamador(), "saldo");
		assertTrue(nodo(7).getObjetoLlamador().isModified());
		assertEquals("260", saldo.getValue());
		assertEquals("500", saldo.getOldValue().getValue());
		assertFalse(campo(nodo(7).getObjetoLlamador(), "titular").isModified());
		// ingresar is void, so no return value is stored.
		assertNull(nodo(7).getValorDeRetorno());
	}

	@Test
	void sinTodoElArbolSoloCuelganDeLaRaizLasLlamadasDelMetodoElegido() {
		trazar("Principal.class", "false", "Banco", "transferir");
		// The five nodes are the root, transferir and its three calls: comision and the two
		// ingresar calls.
		assertEquals(5, arbol.getRootNodesCount());
		assertEquals(List.of(1L), nodo(0).getNumerosHijos());
		assertEquals("Banco.transferir(Cuenta, Cuenta, integer)", nodo(1).getSignatura());
		assertEquals(List.of(2L, 3L, 4L), nodo(1).getNumerosHijos());
	}

	@Test
	void unaLlamadaAcabadaPorUnaExcepcionNoSeQuedaConLasSiguientes() {
		trazar("Lanza.class", "true", "", "");
		// f(1) is node 3, a sibling of the call that threw rather than its child.
		assertEquals(List.of(2L, 3L), nodo(1).getNumerosHijos());
		assertNull(nodo(2).getValorDeRetorno());
		assertEquals("1", nodo(3).getValorDeRetorno().getValue());
	}

	@Test
	void unFuenteAcortadoTrasTrazarloDaSuCodigoSinColgarse() throws Exception {
		trazar("Lanza.class", "true", "", "");
		// main stands on the third line, which the edited file no longer has
		Files.writeString(programa.resolve("Lanza.java"), "public class Lanza { }\n");
		// Runs in a separate thread and fails if it takes longer than ten seconds.
		String codigo = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> nodo(1).getCodigo());
		assertTrue(codigo.startsWith(programa.resolve("Lanza.java") + "\n"));
	}

	@Test
	void unaClaseQueNoEstaEnElClasspathAcabaSinColgarse() {
		trazar("Principal.class", "true", "", "");
		// The second trace replaces the first, and with the class missing only the root is left.
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> trazar("NoEsta.class", "true", "", ""));
		assertEquals(1, arbol.getRootNodesCount());
	}
}
