package RalvaRio;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import Persistencia.Persistencia_2;

/**
 * The execution tree kept in the database. The root, a RootMethod, is node 0 and is held in memory
 * only; node numbers are pre-order, so node n with a nodes count of c covers n to n+c-1. The Method
 * objects in memory are the part the Cache loads, from the node cache (the top of the loaded part)
 * down. One short cut moves over the tree: the "Real" moves follow the Method objects in memory,
 * the others reach any node, taking it from the loaded part when it is there and reading it from
 * the database otherwise. The connection is opened for each piece of work and closed after it,
 * as the Cache does, unless it is already open.
 */
public class ArbolDeEjecucion {

	public static final int RULE_RIGHT = Rule.RIGHT;
	public static final int RULE_WRONG = Rule.WRONG;
	public static final int RULE_DIVISION = Rule.DIVISION;

	private static final String RUTA_BBDD = "./BBDD.db";

	// Last variable number given; raised to the highest one stored when a tree is opened
	private static long numeroUltimaVariable = 0;

	private Persistencia_2 persistencia;
	private Cache cache;

	private RootMethod raiz;
	// Top of the part of the tree loaded in memory
	private Method nodoCache;
	private Method nodoShortCut;
	private ArrayList<Method> pilaShortCut = new ArrayList<Method>();
	private ArrayList<Method> arrayShortCut = new ArrayList<Method>();

	private long nodoSeleccionado = -1;
	private boolean arbolModificado = false;

	/** Opens ./BBDD.db (SQLite; tables from /BBDD.sql when new), creates the Cache and shows the stored tree. */
	public ArbolDeEjecucion() {
		persistencia = new Persistencia_2();
		persistencia.cargarSQLite(RUTA_BBDD);
		prepararBBDD();
		cache = new Cache(this, persistencia);
		cargarArbol();
	}

	/**
	 * Creates the tables when the database has none, and keeps getNumeroNuevaVariable above every
	 * variable already stored.
	 */
	private void prepararBBDD() {
		try (Connection conexion = DriverManager.getConnection("jdbc:sqlite:" + RUTA_BBDD);
				Statement sentencia = conexion.createStatement()) {
			if (!sentencia.executeQuery("SELECT name FROM sqlite_master WHERE type = 'table'").next()) {
				String esquema = new String(getClass().getResourceAsStream("/BBDD.sql").readAllBytes(), StandardCharsets.UTF_8);
				for (String sql : esquema.split(";")) {
					if (!sql.isBlank())
						sentencia.execute(sql);
				}
			}
			ResultSet resultado = sentencia.executeQuery("SELECT MAX(Id) FROM Variable");
			if (resultado.next())
				subirNumeroUltimaVariable(resultado.getLong(1));
		}
		catch (Exception e) {
			System.out.println("No se ha podido preparar la base de datos " + RUTA_BBDD + ": " + e);
		}
	}

	private static synchronized void subirNumeroUltimaVariable(long numeroVariable) {
		numeroUltimaVariable = Math.max(numeroUltimaVariable, numeroVariable);
	}

	/** Reads again the tree stored in the database: rules from Regla, root's children from Hijo (parent 0). */
	public void cargarArbol() {
		boolean abierta = conectar();
		// Rule ids are 0, 1, 2... in insertion order
		Rule.deleteRules();
		Hashtable<String, Object> regla;
		for (int i = 0; (regla = persistencia.obtenerRegla(i)) != null; i++) {
			Rule.createRule((String) regla.get("Signatura"), Integer.parseInt((String) regla.get("RespuestasCorrectas")), (Integer) regla.get("RespuestasIncorrectas"));
		}

		raiz = new RootMethod(this);
		long numeroNodosSinDepurar = 1;
		ArrayList<Rule> rules = new ArrayList<Rule>();
		ArrayList<Rule> rulesSinDepurar = new ArrayList<Rule>();
		ArrayList<Long> numerosHijos = persistencia.obtenerHijosNodo(raiz.getNumeroNodo());
		for (long numeroHijo : numerosHijos == null ? new ArrayList<Long>() : numerosHijos) {
			Method hijo = new Method(numeroHijo, this);
			hijo.obtenerInformacion(persistencia);
			raiz.addHijo(hijo);
			numeroNodosSinDepurar += hijo.getNumeroNodosSubArbolSinDepurar();
			rules = Rule.unionRules(rules, hijo.getRules());
			rulesSinDepurar = Rule.unionRules(rulesSinDepurar, hijo.getRulesSinDepurar());
		}
		desconectar(abierta);
		// The root has no rule of its own: it holds its children's rules
		raiz.calculateChildren();
		raiz.setNumeroNodosSubArbolSinDepurar((int) numeroNodosSinDepurar);
		raiz.rules = rules;
		raiz.rulesSinDepurar = rulesSinDepurar;
		raiz.numeroRules = rules.size();
		raiz.numeroRulesSinDepurar = rulesSinDepurar.size();

		nodoCache = raiz;
		nodoShortCut = null;
		pilaShortCut.clear();
		arrayShortCut.clear();
		nodoSeleccionado = -1;
		arbolModificado = false;
		cache.moveNodoCacheLogica(raiz.getNumeroNodo());
		cache.setNodoCachePresentacion(raiz.getNumeroNodo());
	}

	public Persistencia_2 getPersistencia() {
		return persistencia;
	}

	public Cache getCache() {
		return cache;
	}

	/** The Method under the short cut, its information loaded. */
	public Method getNodeShortCut() {
		informacion(nodoShortCut);
		return nodoShortCut;
	}

	/** A fresh variable number on each call, above every one stored when the tree was opened. */
	public static synchronized long getNumeroNuevaVariable() {
		return ++numeroUltimaVariable;
	}

	// Connects unless the connection is open; says whether it did, for desconectar
	private boolean conectar() {
		if (persistencia.isConnected())
			return false;
		persistencia.connectBBDD();
		return true;
	}

	private void desconectar(boolean abierta) {
		if (abierta)
			persistencia.disconnectBBDD();
	}

	private void informacion(Method nodo) {
		if (nodo != null && nodo != raiz && !nodo.getContieneInformacion()) {
			boolean abierta = conectar();
			nodo.obtenerInformacion(persistencia);
			desconectar(abierta);
		}
	}

	/**
	 * The node with this number: the root, the loaded one (found down the loaded part by number
	 * ranges), or a new one read from the database. Null for a number out of the tree.
	 */
	private Method buscarNodo(long numeroNodo) {
		if (numeroNodo == raiz.getNumeroNodo())
			return raiz;
		if (numeroNodo < 0 || numeroNodo >= raiz.getNumeroNodosSubArbol())
			return null;
		Method nodo = nodoCache;
		while (nodo != null && nodo.getNumeroNodo() != numeroNodo) {
			Method siguiente = null;
			if (contiene(nodo, numeroNodo)) {
				for (Method hijo : nodo.getHijos()) {
					if (contiene(hijo, numeroNodo)) {
						siguiente = hijo;
						break;
					}
				}
			}
			nodo = siguiente;
		}
		if (nodo == null) {
			nodo = new Method(numeroNodo, this);
		}
		informacion(nodo);
		return nodo;
	}

	private boolean contiene(Method nodo, long numeroNodo) {
		return numeroNodo >= nodo.getNumeroNodo() && numeroNodo < nodo.getNumeroNodo() + nodo.getNumeroNodosSubArbol();
	}

	private Method buscarPadre(Method nodo) {
		informacion(nodo);
		return buscarNodo(nodo.getNumeroPadre());
	}

	// Node short cut

	public void setNodeShortCut(long numeroNodo) {
		nodoShortCut = buscarNodo(numeroNodo);
	}

	public void setNodeShortCutFromSelected() {
		setNodeShortCut(nodoSeleccionado);
	}

	public void setNodeShortCutFromNodeCache() {
		nodoShortCut = nodoCache;
	}

	public boolean isNodeShortCutNull() {
		return nodoShortCut == null;
	}

	public long getNodeShortCutNodeNumber() {
		return nodoShortCut.getNumeroNodo();
	}

	public long getNodeShortCutFatherNumber() {
		return getNodeShortCut().getNumeroPadre();
	}

	public int getNodeShortCutState() {
		return getNodeShortCut().getEstado();
	}

	/**
	 * Sets the state of the node under the short cut (Method's NORMAL, RIGHT, WRONG, DONTKNOW,
	 * TRUSTED), first taking back the answer it replaces. Any answer debugs the node itself; RIGHT
	 * and TRUSTED debug its whole subtree. A WRONG node stays in its own counts of nodes and rules
	 * not debugged, as the strategies halve them under it. The node's rule counts the answer, and
	 * the nodes and rules not yet debugged are counted again on the node and up through its
	 * ancestors, which are stored with it.
	 */
	public void setNodeShortCutState(int estado) {
		if (nodoShortCut == null)
			return;
		boolean abierta = conectar();
		// The loaded node when there is one, so that the change is seen by the Cache's walks
		Method nodo = buscarNodo(nodoShortCut.getNumeroNodo());
		nodoShortCut = nodo;
		int estadoAnterior = nodo.getEstado();
		if (estado != estadoAnterior) {
			long numeroNodosSinDepurar = nodo.getNumeroNodosSubArbolSinDepurar();
			if (estadoAnterior != Method.NORMAL)
				cambiarEstado(nodo, estadoAnterior, false);
			if (estado != Method.NORMAL)
				cambiarEstado(nodo, estado, true);
			nodo.setEstado(estado);
			long diferencia = nodo.getNumeroNodosSubArbolSinDepurar() - numeroNodosSinDepurar;
			for (Method actual = nodo; actual != null; actual = buscarPadre(actual)) {
				if (actual != nodo && diferencia > 0)
					actual.sumarNumeroNodosSinDepurar(diferencia);
				else if (actual != nodo)
					actual.restarNumeroNodosSinDepurar(-diferencia);
				recalcularRulesSinDepurar(actual);
				actual.actualizarInformacionBBDD(persistencia);
			}
		}
		desconectar(abierta);
	}

	/**
	 * Carries the answer estado of nodo (dar true) or takes it back (dar false) on its rule, on
	 * its count of nodes not debugged and, for RIGHT and TRUSTED, on its whole subtree.
	 */
	private void cambiarEstado(Method nodo, int estado, boolean dar) {
		if (nodo.getRule() != null) {
			if (dar)
				Rule.incrementarEstado(nodo.getRule().getNombreRegla(), estado);
			else
				Rule.decrementarEstado(nodo.getRule().getNombreRegla(), estado);
		}
		if (estado == Method.RIGHT || estado == Method.TRUSTED) {
			// Taking it back leaves the whole subtree undebugged again
			long numeroNodoFinal = nodo.getNumeroNodo() + nodo.getNumeroNodosSubArbol();
			persistencia.actualizarEstadoNodos(nodo.getNumeroNodo(), numeroNodoFinal, dar ? estado : Method.NORMAL);
			persistencia.actualizarDepuradosSubReglasNodos(nodo.getNumeroNodo(), numeroNodoFinal, dar);
			cambiarEstadoDescendientesCargados(nodo, dar ? estado : Method.NORMAL);
			if (dar)
				nodo.restarNumeroNodosSinDepurar(nodo.getNumeroNodosSubArbolSinDepurar());
			else
				nodo.sumarNumeroNodosSinDepurar(nodo.getNumeroNodosSubArbol());
		}
		else if (estado == Method.WRONG)
			return;
		else if (dar)
			nodo.restarNumeroNodosSinDepurar(1);
		else
			nodo.sumarNumeroNodosSinDepurar(1);
	}

	// The rules still to debug under nodo: its own while it is not debugged or is WRONG, and its children's
	private void recalcularRulesSinDepurar(Method nodo) {
		ArrayList<Rule> rules = new ArrayList<Rule>();
		if ((!nodo.getDepurado() || nodo.getEstado() == Method.WRONG) && nodo.getRule() != null)
			rules.add(nodo.getRule());
		for (long numeroHijo : nodo.getNumerosHijos())
			rules = Rule.unionRules(rules, buscarNodo(numeroHijo).getRulesSinDepurar());
		nodo.quitarRulesSinDepurar(nodo.getRulesSinDepurar());
		nodo.anyadirRulesSinDepurar(rules);
	}

	// What actualizarEstadoNodos does in the database, on the descendants loaded in memory
	private void cambiarEstadoDescendientesCargados(Method nodo, int estado) {
		for (Method hijo : nodo.getHijos()) {
			if (hijo.getContieneInformacion()) {
				hijo.setEstado(estado);
				if (estado == Method.NORMAL) {
					hijo.sumarNumeroNodosSinDepurar(hijo.getNumeroNodosSubArbol());
					hijo.anyadirRulesSinDepurar(hijo.getRules());
				}
				else {
					hijo.restarNumeroNodosSinDepurar(hijo.getNumeroNodosSubArbol());
					hijo.quitarRulesSinDepurar(hijo.getRulesSinDepurar());
				}
			}
			cambiarEstadoDescendientesCargados(hijo, estado);
		}
	}

	public boolean getNodeShortCutDebugged() {
		return getNodeShortCut().getDepurado();
	}

	public String getNodeShortCutSignature() {
		return getNodeShortCut().getSignatura();
	}

	public int getNodeShortCutDepth() {
		return getNodeShortCut().getProfundidad();
	}

	public int getNodeShortCutChildCount() {
		return getNodeShortCut().getNumeroHijos();
	}

	public int getNodeShortCutRealChildCount() {
		return nodoShortCut.getNumeroHijosReales();
	}

	public ArrayList<Long> getNodeShortCutChildNumber() {
		return getNodeShortCut().getNumerosHijos();
	}

	public long getNodeShortCutChildNumber(int numeroHijo) {
		return getNodeShortCut().getNumeroHijo(numeroHijo);
	}

	public long getNodeShortCutNodesCount() {
		return getNodeShortCut().getNumeroNodosSubArbol();
	}

	public long getNodeShortCutNodesCountNotDebugged() {
		return getNodeShortCut().getNumeroNodosSubArbolSinDepurar();
	}

	/** The count setNodeShortCutState keeps up to date, as an int. */
	public int calculateNodeShortCutNodesCountNotDebugged() {
		return (int) getNodeShortCutNodesCountNotDebugged();
	}

	public long getNodeShortCutRulesCount() {
		return getNodeShortCut().getNumeroRules();
	}

	public long getNodeShortCutRulesCountNotDebugged() {
		return getNodeShortCut().getNumeroRulesSinDepurar();
	}

	/** The count setNodeShortCutState keeps up to date, as an int. */
	public int calculateNodeShortCutRulesCountNotDebugged() {
		return (int) getNodeShortCutRulesCountNotDebugged();
	}

	public boolean hasNodeShortCutParent() {
		return getNodeShortCutFatherNumber() != -1;
	}

	public boolean hasNodeShortCutRealParent() {
		return nodoShortCut.getPadre() != null;
	}

	/** From the root the short cut becomes null. */
	public void moveNodeShortCutToParent() {
		nodoShortCut = buscarPadre(nodoShortCut);
	}

	public void moveNodeShortCutToChildren(int numeroHijo) {
		nodoShortCut = buscarNodo(getNodeShortCutChildNumber(numeroHijo));
	}

	/** Null when the node has no parent in memory. */
	public void moveNodeShortCutToRealParent() {
		nodoShortCut = nodoShortCut.getPadre();
	}

	public void moveNodeShortCutToRealChildren(int numeroHijo) {
		nodoShortCut = nodoShortCut.getHijo(numeroHijo);
	}

	public boolean hasNodeShortCutInformation() {
		return nodoShortCut == raiz || nodoShortCut.getContieneInformacion();
	}

	public void getNodeShortCutInformation() {
		informacion(nodoShortCut);
	}

	public void getNodeShortCutInformationOnly() {
		informacion(nodoShortCut);
	}

	public void saveNodeShortCutInformation() {
		if (hasNodeShortCutInformation()) {
			boolean abierta = conectar();
			nodoShortCut.actualizarInformacionBBDD(persistencia);
			desconectar(abierta);
		}
	}

	/** Adds to the node in memory a child with that number, its information not loaded. */
	public void createNodeShortCutChildren(long numeroHijo) {
		nodoShortCut.addAnteriorHijo(new Method(numeroHijo, this));
	}

	public void removeNodeShortCutChildReference() {
		nodoShortCut.borrarReferenciaHijos();
	}

	public void removeNodeShortCutChildReference(int numeroHijo) {
		nodoShortCut.borrarReferenciaHijo(numeroHijo);
	}

	/** The node loses its parent in memory and becomes the top of the loaded part (the node cache). */
	public void removeNodeShortCutFatherReference() {
		nodoShortCut.borrarReferenciaPadre();
		nodoCache = nodoShortCut;
	}

	// Saved short cuts

	public void pushNodeShortCutToStack() {
		pilaShortCut.add(nodoShortCut);
	}

	public void popNodeShortCutFromStack() {
		if (!pilaShortCut.isEmpty())
			nodoShortCut = pilaShortCut.remove(pilaShortCut.size() - 1);
	}

	public void pushNodeShortCutToArray() {
		arrayShortCut.add(nodoShortCut);
	}

	public void getNodeShortCutFromArray(int posicion) {
		nodoShortCut = arrayShortCut.get(posicion);
	}

	public void deleteNodeShortCutFromArray(int posicion) {
		arrayShortCut.remove(posicion);
	}

	public int getNodeArraySize() {
		return arrayShortCut.size();
	}

	// Tree

	public long getRootNodeNumber() {
		return raiz.getNumeroNodo();
	}

	public long getRootNodesCount() {
		return raiz.getNumeroNodosSubArbol();
	}

	public int getRootDepth() {
		return raiz.getProfundidad();
	}

	public long getSelectedNodeNumber() {
		return nodoSeleccionado;
	}

	public void setSelectedNode(long numeroNodo) {
		nodoSeleccionado = numeroNodo;
	}

	public boolean getModifiedTree() {
		return arbolModificado;
	}

	public void setModifiedTree(boolean modificado) {
		arbolModificado = modificado;
	}

	public long getNodeCacheNumber() {
		return nodoCache == null ? -1 : nodoCache.getNumeroNodo();
	}

	public long getNodoCachePresentacion() {
		return cache.getNodoCachePresentacion();
	}

	public void setNodoCachePresentacion(long numeroNodo) {
		cache.setNodoCachePresentacion(numeroNodo);
	}

	public long getNodoCacheLogica() {
		return cache.getNodoCacheLogica();
	}

	public void setNodoCacheLogica(long numeroNodo) {
		cache.setNodoCacheLogica(numeroNodo);
	}

	/** Whether nodo is desde or lies at most distancia levels under it. The short cut stays. */
	public boolean alcanzable(long desde, long nodo, int distancia) {
		Method actual = buscarNodo(nodo);
		for (int i = 0; i <= distancia && actual != null; i++) {
			if (actual.getNumeroNodo() == desde)
				return true;
			actual = buscarPadre(actual);
		}
		return false;
	}

	/** Rule.obtenerEstado: estado is RULE_RIGHT, RULE_WRONG or RULE_DIVISION. */
	public double obtainRuleState(String signatura, int estado) {
		return Rule.obtenerEstado(signatura, estado);
	}
}
