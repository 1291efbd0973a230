/*
 * Tests ArbolDeEjecucion over one stored tree, built by ArbolDePrueba from PADRES and NOMBRES and
 * reopened with cache depths of 2. The tests walk the tree through the movable short cut, load
 * nodes the cache does not hold yet, and set answers on nodes. Answers are checked in three ways:
 * the counts of nodes and rules left undebugged below a node, the state of each rule, and the
 * columns of the stored rows, which fila reads back. The last test starts from an empty database
 * file and checks that numbers for new variables are taken above the stored ones.
 */
package RalvaRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import Persistencia.Persistencia_2;

class ArbolDeEjecucionTest {

	// 1 main, 2 a and 5 d under it, 3 b and 4 c under a, 6 b under d
	static final int[] PADRES = { 0, 1, 2, 2, 1, 5 };
	static final String[] NOMBRES = { "main", "a", "b", "c", "d", "b" };

	// "node:parent:state " of every node, in pre-order, through the short cut
	static String recorrer(ArbolDeEjecucion arbol) {
		// The root reports parent -1, so the string shows both the shape of the tree and the state
		// of each node.
		String texto = arbol.getNodeShortCutNodeNumber() + ":" + arbol.getNodeShortCutFatherNumber() + ":" + arbol.getNodeShortCutState() + " ";
		for (int i = 0; i < arbol.getNodeShortCutChildCount(); i++) {
			// Each step down is paired with a step up, so the short cut is back on this node
			// before the loop asks for the next child count, and the whole walk ends where it
			// began.
			arbol.moveNodeShortCutToChildren(i);
			texto += recorrer(arbol);
			arbol.moveNodeShortCutToParent();
		}
		return texto;
	}

	/**
	 * Opens and closes its own connection on each call; values come back boxed, so counts compare
	 * as Long and flags as Boolean.
	 */
	static Object fila(ArbolDeEjecucion arbol, long numeroNodo, String clave) {
		Persistencia_2 persistencia = arbol.getPersistencia();
		persistencia.connectBBDD();
		Object valor = persistencia.obtenerNodo(numeroNodo).get(clave);
		persistencia.disconnectBBDD();
		return valor;
	}

	// "nodes/rules" not debugged under the node
	static String sinDepurar(ArbolDeEjecucion arbol, long numeroNodo) {
		// Leaves the short cut on numeroNodo.
		arbol.setNodeShortCut(numeroNodo);
		return arbol.getNodeShortCutNodesCountNotDebugged() + "/" + arbol.getNodeShortCutRulesCountNotDebugged();
	}

	@Test
	void theWalkLoadsNodesOnDemandAndGivesTheStoredTree() {
		ArbolDeEjecucion arbol = ArbolDePrueba.guardarYAbrir(PADRES, NOMBRES);
		// Seven nodes are the root plus the six of PADRES; a depth of 3 matches the chain main, a,
		// b.
		assertEquals(7, arbol.getRootNodesCount());
		assertEquals(3, arbol.getRootDepth());

		// Logic cache depth 2: the root and node 1 are loaded, node 3 is read when reached
		arbol.setNodeShortCut(1);
		assertTrue(arbol.hasNodeShortCutRealParent());
		arbol.setNodeShortCut(3);
		assertFalse(arbol.hasNodeShortCutRealParent());
		assertEquals("Prueba.b()", arbol.getNodeShortCutSignature());
		assertEquals("Declarador", arbol.getNodeShortCut().getClaseDeclarador());
		// Moving the logic cache to node 2 brings node 3's parent into memory.
		arbol.getCache().moveNodoCacheLogica(2);
		arbol.setNodeShortCut(3);
		assertTrue(arbol.hasNodeShortCutRealParent());

		arbol.setNodeShortCut(arbol.getRootNodeNumber());
		// Pre-order follows the stored order: 5 comes after 4 because d follows the whole subtree
		// of a, and every state starts at 0.
		assertEquals("0:-1:0 1:0:0 2:1:0 3:2:0 4:2:0 5:1:0 6:5:0 ", recorrer(arbol));
		assertEquals(0, arbol.getNodeShortCutNodeNumber());
		// Nothing lies above the root, so the short cut becomes null.
		arbol.moveNodeShortCutToParent();
		assertTrue(arbol.isNodeShortCutNull());

		arbol.setNodeShortCut(2);
		arbol.setNodeShortCutState(Method.TRUSTED);
		arbol.setNodeShortCut(5);
		arbol.setNodeShortCutState(Method.WRONG);
		// After reloading, the state set on node 2 shows on nodes 3 and 4 as well, while the one
		// on node 5 stays on node 5 and node 6 keeps 0.
		arbol.cargarArbol();
		arbol.setNodeShortCut(0);
		assertEquals("0:-1:0 1:0:0 2:1:4 3:2:4 4:2:4 5:1:2 6:5:0 ", recorrer(arbol));
		// Four nodes stay undebugged: the root, main, d and the b under d.
		assertEquals(4, arbol.getNodeShortCutNodesCountNotDebugged());
	}

	@Test
	void answersChangeTheCountsRulesAndRowsAndTakingThemBackRestoresThem() {
		ArbolDeEjecucion arbol = ArbolDePrueba.guardarYAbrir(PADRES, NOMBRES);
		// Node 1 counts its own six nodes, but only five rules, because the two calls of b share
		// one rule.
		assertEquals("6/5", sinDepurar(arbol, 1));

		// RIGHT debugs the subtree of a; a WRONG d stays in the counts. Left: main, d and the b under d
		arbol.setNodeShortCut(2);
		arbol.setNodeShortCutState(Method.RIGHT);
		arbol.setNodeShortCut(5);
		arbol.setNodeShortCutState(Method.WRONG);
		assertEquals("0/0", sinDepurar(arbol, 2));
		assertEquals("3/3", sinDepurar(arbol, 1));
		// From the root the node count is one higher, since it counts the root itself, but the
		// rule count stays at 3 because the root adds no rule.
		assertEquals("4/3", sinDepurar(arbol, 0));
		// Rule states read as fractions: a has one call and it is answered RIGHT, so 1.0; d has
		// one call, answered WRONG, so 1.0.
		assertEquals(1.0, arbol.obtainRuleState("Prueba.a()", ArbolDeEjecucion.RULE_RIGHT));
		assertEquals(1.0, arbol.obtainRuleState("Prueba.d()", ArbolDeEjecucion.RULE_WRONG));
		// Rows below a are rewritten as well: node 3 takes a's state and is marked debugged, and
		// node 1's stored counts follow the 3/3 above.
		assertEquals(Method.RIGHT, fila(arbol, 3, "Estado"));
		assertEquals(true, fila(arbol, 3, "Depurado"));
		assertEquals(3L, fila(arbol, 1, "NumeroNodosSubArbolSinDepurar"));
		assertEquals(3L, fila(arbol, 1, "NumeroRulesSinDepurar"));

		// A new answer first takes back the one it replaces, with its subtree
		arbol.setNodeShortCut(2);
		arbol.setNodeShortCutState(Method.WRONG);
		assertEquals("6/5", sinDepurar(arbol, 1));
		assertEquals(0.0, arbol.obtainRuleState("Prueba.a()", ArbolDeEjecucion.RULE_RIGHT));
		assertEquals(1.0, arbol.obtainRuleState("Prueba.a()", ArbolDeEjecucion.RULE_WRONG));
		// Taking back RIGHT clears node 3's row; a leaf counts only itself, hence 1.
		assertEquals(Method.NORMAL, fila(arbol, 3, "Estado"));
		assertEquals(false, fila(arbol, 3, "Depurado"));
		assertEquals(1L, fila(arbol, 3, "NumeroNodosSubArbolSinDepurar"));

		arbol.setNodeShortCut(2);
		arbol.setNodeShortCutState(Method.NORMAL);
		arbol.setNodeShortCut(5);
		arbol.setNodeShortCutState(Method.NORMAL);
		// NORMAL takes each answer back without adding a new one, so the counts return to the
		// values before any answer: 6/5 from node 1 and 7/5 from the root.
		assertEquals("6/5", sinDepurar(arbol, 1));
		assertEquals("7/5", sinDepurar(arbol, 0));
		assertEquals(0.0, arbol.obtainRuleState("Prueba.d()", ArbolDeEjecucion.RULE_WRONG));
		assertEquals(false, fila(arbol, 5, "Depurado"));
		assertEquals(6L, fila(arbol, 1, "NumeroNodosSubArbolSinDepurar"));
	}

	@Test
	void aNodeReadFromTheDatabaseNamesItsAnswerKeepsItsOwnRulePendingAndIsStoredAgain() {
		ArbolDeEjecucion arbol = ArbolDePrueba.guardarYAbrir(PADRES, NOMBRES);
		arbol.setNodeShortCut(2);
		arbol.setNodeShortCutState(Method.RIGHT);
		assertEquals("Valid", arbol.getNodeShortCut().getStringEstado());
		arbol.setNodeShortCutState(Method.DONTKNOW);
		assertEquals("Don't Know", arbol.getNodeShortCut().getStringEstado());

		// Node 3 lies below the loaded part: it is read alone, without its parent in memory
		arbol.setNodeShortCut(3);
		Method nodo = arbol.getNodeShortCut();
		// Even when given an empty list, the node still lists its own rule as pending, so its
		// count is 1.
		nodo.setRulesSinDepurar(new ArrayList<Rule>());
		assertEquals(List.of(nodo.getRule()), nodo.getRulesSinDepurar());
		assertEquals(1, nodo.getNumeroRulesSinDepurar());

		Persistencia_2 persistencia = arbol.getPersistencia();
		persistencia.connectBBDD();
		// The tables are emptied first, so the row read back comes only from this store, and it
		// still names node 2 as the parent.
		persistencia.borrarBBDD();
		nodo.almacenarInformacionBBDD(persistencia);
		persistencia.disconnectBBDD();
		assertEquals(2L, fila(arbol, 3, "NumeroPadre"));
	}

	@Test
	void aNewDatabaseGetsItsTablesAndNewVariableNumbersStayAboveTheStoredOnes() {
		// Removing the file in the working directory makes the constructor create the tables; the
		// new tree then holds only its root.
		new File("BBDD.db").delete();
		ArbolDeEjecucion arbol = new ArbolDeEjecucion();
		assertEquals(1, arbol.getRootNodesCount());

		// The variable is numbered 1000 above the next free number, so only reading the stored
		// numbers can move the static counter past it, and the second constructor call does that.
		long numeroVariable = ArbolDeEjecucion.getNumeroNuevaVariable() + 1000;
		VariableNode variable = new VariableNode(numeroVariable, "x", "int", new Method(1, arbol));
		Persistencia_2 persistencia = arbol.getPersistencia();
		persistencia.connectBBDD();
		variable.almacenarInformacionBBDD(persistencia);
		persistencia.disconnectBBDD();
		new ArbolDeEjecucion();
		assertTrue(ArbolDeEjecucion.getNumeroNuevaVariable() > numeroVariable);
	}
}
