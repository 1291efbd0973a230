package RalvaRio;

import java.util.ArrayList;

import Persistencia.Persistencia_2;

/**
 * SKELETON: signatures only, to be filled in.
 */
public class ArbolDeEjecucion {

	public static final int RULE_RIGHT = Rule.RIGHT;
	public static final int RULE_WRONG = Rule.WRONG;
	public static final int RULE_DIVISION = Rule.DIVISION;

	/** Opens ./BBDD.db (SQLite; tables from /BBDD.sql when new), creates the Cache and shows the stored tree. */
	public ArbolDeEjecucion() { }
	/** Reads again the tree stored in the database: rules from Regla, root's children from Hijo (parent 0). */
	public void cargarArbol() { }
	public Persistencia_2 getPersistencia() { return null; }
	public Cache getCache() { return null; }
	/** The Method under the short cut, its information loaded. */
	public Method getNodeShortCut() { return null; }

	public static long getNumeroNuevaVariable() { throw new UnsupportedOperationException(); }

	public void setNodeShortCut(long numeroNodo) { }
	public void setNodeShortCutFromSelected() { }
	public void setNodeShortCutFromNodeCache() { }
	public boolean isNodeShortCutNull() { return true; }
	public long getNodeShortCutNodeNumber() { return -1; }
	public long getNodeShortCutFatherNumber() { return -1; }
	public int getNodeShortCutState() { return 0; }
	public void setNodeShortCutState(int estado) { }
	public boolean getNodeShortCutDebugged() { return false; }
	public String getNodeShortCutSignature() { return null; }
	public int getNodeShortCutDepth() { return 0; }
	public int getNodeShortCutChildCount() { return 0; }
	public int getNodeShortCutRealChildCount() { return 0; }
	public ArrayList<Long> getNodeShortCutChildNumber() { return null; }
	public long getNodeShortCutChildNumber(int numeroHijo) { return -1; }
	public long getNodeShortCutNodesCount() { return 0; }
	public long getNodeShortCutNodesCountNotDebugged() { return 0; }
	public int calculateNodeShortCutNodesCountNotDebugged() { return 0; }
	public long getNodeShortCutRulesCount() { return 0; }
	public long getNodeShortCutRulesCountNotDebugged() { return 0; }
	public int calculateNodeShortCutRulesCountNotDebugged() { return 0; }
	public boolean hasNodeShortCutParent() { return false; }
	public boolean hasNodeShortCutRealParent() { return false; }
	public void moveNodeShortCutToParent() { }
	public void moveNodeShortCutToChildren(int numeroHijo) { }
	public void moveNodeShortCutToRealParent() { }
	public void moveNodeShortCutToRealChildren(int numeroHijo) { }
	public boolean hasNodeShortCutInformation() { return false; }
	public void getNodeShortCutInformation() { }
	public void getNodeShortCutInformationOnly() { }
	public void saveNodeShortCutInformation() { }
	public void createNodeShortCutChildren(long numeroHijo) { }
	public void removeNodeShortCutChildReference() { }
	public void removeNodeShortCutChildReference(int numeroHijo) { }
	public void removeNodeShortCutFatherReference() { }

	public void pushNodeShortCutToStack() { }
	public void popNodeShortCutFromStack() { }
	public void pushNodeShortCutToArray() { }
	public void getNodeShortCutFromArray(int posicion) { }
	public void deleteNodeShortCutFromArray(int posicion) { }
	public int getNodeArraySize() { return 0; }

	public long getRootNodeNumber() { return 0; }
	public long getRootNodesCount() { return 0; }
	public int getRootDepth() { return 0; }
	public long getSelectedNodeNumber() { return -1; }
	public void setSelectedNode(long numeroNodo) { }
	public boolean getModifiedTree() { return false; }
	public void setModifiedTree(boolean modificado) { }
	public long getNodeCacheNumber() { return -1; }
	public long getNodoCachePresentacion() { return -1; }
	public void setNodoCachePresentacion(long numeroNodo) { }
	public long getNodoCacheLogica() { return -1; }
	public void setNodoCacheLogica(long numeroNodo) { }
	public boolean alcanzable(long desde, long nodo, int distancia) { return false; }
	public double obtainRuleState(String signatura, int estado) { return 0; }
}
