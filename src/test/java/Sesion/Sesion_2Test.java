/*
 * Checks that Interfaz_2 saves a session holding node answers, the selected node, the debugger
 * mode and the strategy. Another instance restores it only after tracing the same program with the
 * same options; against a tree of only transferir's calls, loading returns false and changes
 * nothing. Saving returns false when the file cannot be opened or cannot be written.
 */
package Sesion;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import Estrategias.Estrategia;
import Interfaz.Interfaz_2;
import Interfaz.ProgramaDeEjemplo;
import RalvaRio.Method;

class Sesion_2Test {

	@TempDir
	Path carpeta;

	private int estado(Interfaz_2 interfaz, long numeroNodo) {
		// Moves the short cut, not the selected node.
		interfaz.setNodeShortCut(numeroNodo);
		return interfaz.getNodeShortCutState();
	}

	@Test
	void unaSesionVuelveSoloAUnArbolDelMismoPrograma() throws Exception {
		String[] datos = ProgramaDeEjemplo.compilar(carpeta);
		String sesion = carpeta.resolve("sesion.jdd").toString();
		Interfaz_2 interfaz = new Interfaz_2();
		interfaz.ejecutarPrograma(datos);
		interfaz.setSelectedNode(7);
		interfaz.setSelectedNodeState(Method.RIGHT);
		interfaz.setSelectedNode(5);
		interfaz.setSelectedNodeState(Method.WRONG);
		interfaz.setDebuggerMode(0);
		interfaz.setStrategyType(Estrategia.heaviestFirst);
		assertTrue(interfaz.guardarSesion(sesion));

		Interfaz_2 otra = new Interfaz_2();
		otra.ejecutarPrograma(datos);
		assertEquals(Method.NORMAL, estado(otra, 5));
		assertTrue(otra.cargarSesion(sesion));
		assertEquals(Method.WRONG, estado(otra, 5));
		assertEquals(Method.RIGHT, estado(otra, 7));
		assertEquals(Method.NORMAL, estado(otra, 6));
		// Node 5 was the last node selected, so it comes back as the selection.
		assertEquals(5, otra.getSelectedNodeNumber());
		assertEquals(0, otra.getDebuggerMode());
		assertEquals(Estrategia.heaviestFirst, otra.getStrategyType());

		// only transferir and its calls: another tree
		otra.ejecutarPrograma(new String[] { datos[0], datos[1], "", "", "false", "Banco", "transferir" });
		// The session is refused for this tree, and node states stay as they were.
		assertFalse(otra.cargarSesion(sesion));
		assertEquals(Method.NORMAL, estado(otra, 1));
	}

	@Test
	void unaSesionQueNoSeEscribeEnteraNoSeDaPorGuardada() throws Exception {
		Interfaz_2 interfaz = new Interfaz_2();
		interfaz.ejecutarPrograma(ProgramaDeEjemplo.compilar(carpeta));
		// a folder that does not exist: the file cannot be opened
		assertFalse(interfaz.guardarSesion(carpeta.resolve("falta").resolve("sesion.jdd").toString()));
		// a full disk: the file opens, but writing it fails
		Assumptions.assumeTrue(new File("/dev/full").exists());
		assertFalse(interfaz.guardarSesion("/dev/full"));
	}
}
