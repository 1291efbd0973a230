/*
 * Tests Interfaz_2 against the sample program, which is compiled into a fresh temporary folder and
 * traced for each test. The tests answer nodes and check when a wrong node is reported, follow a
 * strategy to its end, move cache windows, walk the variable shortcut through arguments, fields
 * and old values, read settings from config.cfg, and switch the language of an open form. Tests
 * that change config.cfg or static Cache defaults put them back afterwards.
 */
package Interfaz;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import Estrategias.Estrategia;
import Excepciones.AllNodesRigthException;
import Presentacion.Configuracion;
import RalvaRio.Cache;
import RalvaRio.Method;

class Interfaz_2Test {

	/**
	 * JUnit gives each test its own folder, so every test compiles and traces the sample from
	 * scratch.
	 */
	@TempDir
	Path programa;

	private Interfaz_2 trazarEjemplo() throws Exception {
		Interfaz_2 interfaz = new Interfaz_2();
		interfaz.ejecutarPrograma(ProgramaDeEjemplo.compilar(programa));
		return interfaz;
	}

	/**
	 * setSelectedNodeState answers for the selected node, so the node is selected first. It
	 * returns -1 while no wrong node is settled, and otherwise the number of the wrong node.
	 */
	private long responder(Interfaz_2 interfaz, long numeroNodo, int estado) throws Exception {
		interfaz.setSelectedNode(numeroNodo);
		return interfaz.setSelectedNodeState(estado);
	}

	// Tree of the sample: 1 main, 5 transferir with children 6 comision (the bug), 7 and 8 ingresar
	@Test
	void elNodoErroneoSeDaCuandoSusHijosSonCorrectos() throws Exception {
		Interfaz_2 interfaz = trazarEjemplo();
		// The count fixes the shape of the trace that the node numbers used below rely on.
		assertEquals(10, interfaz.getNodesCount());
		// None of these answers settles anything: node 5 is WRONG but still has a child that is
		// not answered RIGHT, and a DONTKNOW answer on 6 decides nothing.
		assertEquals(-1, responder(interfaz, 5, Method.WRONG));
		assertEquals(-1, responder(interfaz, 6, Method.DONTKNOW));
		assertEquals(-1, responder(interfaz, 7, Method.RIGHT));
		// TRUSTED counts like RIGHT for the parent: once 6 turns RIGHT below, 5 is reported even
		// though 8 was never answered RIGHT.
		assertEquals(-1, responder(interfaz, 8, Method.TRUSTED));
		// the last child answered right makes its WRONG parent the wrong node
		assertEquals(5, responder(interfaz, 6, Method.RIGHT));
		// a WRONG node without children is the wrong node at once
		assertEquals(6, responder(interfaz, 6, Method.WRONG));
		// The result is also left in the node shortcut, so its state can be read without selecting
		// the node again.
		assertEquals(Method.WRONG, interfaz.getNodeShortCutState());
	}

	@Test
	void laEstrategiaLlevaAlNodoErroneoOALosTodosCorrectos() throws Exception {
		Interfaz_2 interfaz = trazarEjemplo();
		interfaz.setStrategyType(Estrategia.divideQueryShapiro);
		// The first question is transferir (5), not main, so the search goes straight into the
		// subtree.
		assertEquals(5, interfaz.getNextStrategyNode());
		assertEquals(-1, responder(interfaz, 5, Method.WRONG));
		assertEquals(6, interfaz.getNextStrategyNode());
		assertEquals(6, responder(interfaz, 6, Method.WRONG));

		// the root, taken as WRONG for the search, is never the wrong node
		assertEquals(-1, responder(interfaz, 1, Method.RIGHT));
		// With the root answered RIGHT, the strategy has no WRONG node to search under and throws
		// instead of returning a number.
		assertThrows(AllNodesRigthException.class, interfaz::getNextStrategyNode);
	}

	@Test
	void seleccionarUnNodoTrasDescargarLaVentanaDePresentacionNoSeCuelga() throws Exception {
		Interfaz_2 interfaz = trazarEjemplo();
		interfaz.setLogicNodeCacheDepth(3);
		// The presentation window is kept shallower than the logic cache; the step below depends
		// on that difference.
		interfaz.setPresentationNodeCacheDepth(2);
		// the window moves up to main, still loaded under the root
		interfaz.setSelectedNode(5);
		assertEquals(1, interfaz.getPresentationNodeCacheNodeNumber());
		// the root alone stays loaded: main, where the window stands, is no longer
		interfaz.setLogicNodeCacheDepth(1);
		// The preemptive timeout turns a hang into a failing test instead of a build that never
		// ends.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> interfaz.setSelectedNode(1));
		assertEquals(1, interfaz.getPresentationNodeCacheNodeNumber());
	}

	@Test
	void elAtajoDeVariableLeeArgumentoCampoYValorAnterior() throws Exception {
		Interfaz_2 interfaz = trazarEjemplo();
		// The shortcut is a cursor separate from the selected node, so reading node 7 does not
		// change the selection.
		interfaz.setNodeShortCut(7);
		assertEquals("ingresar", interfaz.getNodeShortCutName());
		interfaz.moveArgumentVariableShortCut(0);
		assertTrue(interfaz.isVariableShortCutPrimitive());
		// Argument 0 of this call to ingresar is the primitive value -240.
		assertEquals("-240", interfaz.getVariableShortCutValue());

		interfaz.setVariableShortCutVariable(Method.CallerObject);
		assertEquals("Cuenta", interfaz.getVariableShortCutType());
		// The caller object is pushed so that moving into its field can be undone later by
		// getVariableShortCutFromStack.
		interfaz.pushVariableShortCutToStack();
		interfaz.moveFieldVariableShortCut(1);
		assertEquals("saldo", interfaz.getVariableShortCutName());
		// Field 1 of the Cuenta object is saldo: 260 after the call, marked modified, with 500 as
		// its value before the call.
		assertEquals("260", interfaz.getVariableShortCutValue());
		assertTrue(interfaz.isVariableShortCutModified());
		interfaz.setVariableShortCutFromOldValue();
		assertEquals("500", interfaz.getVariableShortCutValue());
		interfaz.getVariableShortCutFromStack();
		// Back on the caller object, whose two fields show that the stack restored the object and
		// not the field.
		assertEquals(2, interfaz.getVariableShortCutFieldsSize());

		interfaz.setVariableShortCutVariable(Method.ReturnValue);
		// The shortcut can still be moved to the return value after the stack has been popped.
		assertTrue(interfaz.isVariableShortCutNull());
	}

	@Test
	void losAjustesSeLeenDeConfigCfg() throws Exception {
		Path config = Path.of("./config.cfg");
		// The existing file and the static Cache defaults are saved first, because building
		// Interfaz_2 reads this file and the finally block puts back both the file and those
		// statics.
		String guardado = Files.exists(config) ? Files.readString(config) : null;
		int presentacion = Cache.distanciaNodosCachePresentacionPredeterminada;
		int logica = Cache.distanciaNodosCacheLogicaPredeterminada;
		try {
			// Each setting is a label, a colon and a number, one per line.
			Files.writeString(config, "Profundidad nodos presentacion:2\nProfundidad nodos logica:4\nUltimos archivos abiertos visibles:7\n");
			Interfaz_2 interfaz = new Interfaz_2();
			assertEquals(2, interfaz.getPresentationNodeCacheDepth());
			assertEquals(4, interfaz.getLogicNodeCacheDepth());
			assertEquals(7, interfaz.getLastOpenedFilesVisibles());
		} finally {
			Cache.distanciaNodosCachePresentacionPredeterminada = presentacion;
			Cache.distanciaNodosCacheLogicaPredeterminada = logica;
			// A file that was missing before the test is deleted, so the test leaves no config.cfg
			// behind.
			if (guardado != null)
				Files.writeString(config, guardado);
			else
				Files.delete(config);
		}
	}

	@Test
	void cambiarElIdiomaCambiaLosTextosDeLosFormularios() {
		Interfaz_2 interfaz = new Interfaz_2();
		Display display = Display.getDefault();
		Shell padre = new Shell(display);
		try {
			List<Shell> antes = List.of(display.getShells());
			// The new dialog is found as the one shell that was not open before, because the
			// Configuracion object does not expose its shell.
			new Configuracion(display, padre, interfaz);
			Shell dialogo = Stream.of(display.getShells()).filter(shell -> !antes.contains(shell)).findFirst().get();
			assertEquals("Espanyol", interfaz.getIdioma());
			assertEquals("Configuración", dialogo.getText());

			// Changing the language retitles the dialog that is already open, not only forms built
			// later.
			interfaz.cargarIdioma("English");
			assertEquals("English", interfaz.getIdioma());
			assertEquals("Settings", dialogo.getText());
			assertEquals("Valid", interfaz.getTextoIdioma("VentanaDelArbolDeDepuracion", "Valido"));

			// an unknown language changes nothing; a closed form is left out
			interfaz.cargarIdioma("Klingon");
			assertEquals("English", interfaz.getIdioma());
			// The disposed dialog must be skipped when the language is loaded again; the assertion
			// after it shows that the load still finished.
			dialogo.dispose();
			interfaz.cargarIdioma("Espanyol");
			assertEquals("Guardar cambios", interfaz.getTextoIdioma("Configuracion", "GuardarCambios"));
		} finally {
			padre.dispose();
		}
	}
}
