package Estrategias;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import Excepciones.AllNodesRigthException;
import Excepciones.DontKnowNodeException;
import Excepciones.ErrorFoundException;
import Interfaz.Interfaz_2;
import RalvaRio.ArbolDePrueba;
import RalvaRio.ArbolDeEjecucion;
import RalvaRio.Method;

class EstrategiaTest {

	static void responder(ArbolDeEjecucion arbol, long numeroNodo, int estado) {
		arbol.setNodeShortCut(numeroNodo);
		arbol.setNodeShortCutState(estado);
	}

	@Test
	void eachStrategyAsksItsOwnNextNode() throws Exception {
		// Under the wrong main (1): f (2 nodes, 2 rules), d (7 nodes, 2 rules), a (3 nodes, 3
		// rules) and h (1 node). Under otros (15), answered calls give the rules f 1 right, a 1
		// wrong, h 1 right and 2 wrong. The WRONG main stays in its own count: 14 nodes, so
		// Shapiro's half is 7, d's 7 is not above it, and d (4) is the candidate nearest the half.
		ArbolDeEjecucion arbol = ArbolDePrueba.guardarYAbrir(
				new int[] { 0, 1, 2, 1, 4, 5, 5, 5, 4, 4, 1, 11, 11, 1, 0, 15, 15, 15, 15, 15 },
				new String[] { "main", "f", "g", "d", "e", "e", "e", "e", "e", "e", "a", "b", "c", "h", "otros", "f", "a", "h", "h", "h" });
		responder(arbol, 16, Method.RIGHT);
		responder(arbol, 17, Method.WRONG);
		responder(arbol, 18, Method.RIGHT);
		responder(arbol, 19, Method.WRONG);
		responder(arbol, 20, Method.WRONG);
		responder(arbol, 1, Method.WRONG);
		arbol.setSelectedNode(1);
		// An entry the caller already keeps in the array is left alone
		arbol.pushNodeShortCutToArray();

		long[] esperados = { 4, 4, 11, 4, 11, 2, 3, 14, 4, 11 };
		for (int estrategia = Estrategia.divideQueryShapiro; estrategia <= Estrategia.hatDeltaBestDivision; estrategia++) {
			assertEquals(esperados[estrategia - 1], Estrategia.obtenerEstrategia(arbol, estrategia).nextNode(), "strategy " + estrategia);
			assertEquals(1, arbol.getNodeArraySize());
		}
	}

	@Test
	void theDivideStrategiesAskTheUnansweredLeafUnderAWrongNodeWithARightChild() throws Exception {
		// 1 main, 2 total (WRONG) with 3 subtotal (RIGHT, 4 under it) and 5 descuento, unanswered
		for (int tipo : new int[] { Estrategia.divideQueryShapiro, Estrategia.divideQueryHirunkitti, Estrategia.divideByRulesQuery }) {
			ArbolDePrueba.guardarYAbrir(new int[] { 0, 1, 2, 3, 2 }, new String[] { "main", "total", "subtotal", "getPrecio", "descuento" });
			Interfaz_2 interfaz = new Interfaz_2();
			interfaz.setStrategyType(tipo);
			for (long[] respuesta : new long[][] { { 1, Method.WRONG }, { 2, Method.WRONG }, { 3, Method.RIGHT } }) {
				interfaz.setSelectedNode(respuesta[0]);
				assertEquals(-1, interfaz.setSelectedNodeState((int) respuesta[1]));
			}
			assertEquals(5, interfaz.getNextStrategyNode(), "strategy " + tipo);
			interfaz.setSelectedNode(5);
			assertEquals(5, interfaz.setSelectedNodeState(Method.WRONG));
			assertThrows(ErrorFoundException.class, interfaz::getNextStrategyNode);
			assertEquals(5, interfaz.getNodeShortCutNodeNumber());
		}
	}

	@Test
	void theSearchEndsOnTheWrongNodeOnAllRightAndOnDontKnow() {
		ArbolDeEjecucion arbol = ArbolDePrueba.guardarYAbrir(new int[] { 0, 1, 1 }, new String[] { "main", "a", "b" });
		Estrategia estrategia = Estrategia.seleccionarEstrategiaParaNoStrategy(arbol);
		responder(arbol, 1, Method.WRONG);
		responder(arbol, 2, Method.RIGHT);
		responder(arbol, 3, Method.TRUSTED);
		arbol.setSelectedNode(1);
		assertThrows(ErrorFoundException.class, estrategia::nextNode);
		assertEquals(1, arbol.getNodeShortCutNodeNumber());

		responder(arbol, 3, Method.DONTKNOW);
		assertThrows(DontKnowNodeException.class, Estrategia.seleccionarEstrategiaParaNoStrategy(arbol)::nextNode);
		assertEquals(3, arbol.getNodeShortCutNodeNumber());

		responder(arbol, 0, Method.RIGHT);
		arbol.setSelectedNode(0);
		assertThrows(AllNodesRigthException.class, Estrategia.seleccionarEstrategiaParaNoStrategy(arbol)::nextNode);
	}
}
