package Interfaz;

import Excepciones.AllNodesRigthException;
import Excepciones.BuscarNodoEnCacheException;
import Excepciones.DontKnowNodeException;
import Excepciones.ErrorFoundException;
import Excepciones.ErrorNoTratadoException;
import Presentacion.FormularioCambiante;

/**
 * SKELETON: signatures only, to be filled in.
 */
public class Interfaz_2 {

	/** Reads ./config.cfg and the language texts, and creates the ArbolDeEjecucion. */
	public Interfaz_2() { }

	// What MainGUI needs of the logic
	/** Runs the tracer with the values AbrirArchivoJava.show() and SeleccionInicioDelArbol.show() return. */
	public void ejecutarPrograma(String[] datos) { }
	/** Sets the selected node's state; returns the node found wrong, or -1. */
	public long setSelectedNodeState(int estado) { return -1; }
	/** The next node to ask, from the chosen strategy; on ErrorFoundException the node short cut is on the wrong node. */
	public long getNextStrategyNode() throws BuscarNodoEnCacheException, DontKnowNodeException, AllNodesRigthException, ErrorFoundException, ErrorNoTratadoException { return -1; }
	/** The source file path of the node's class, and the zero-based lines of its method. */
	public String getNodeSourceFile(long numeroNodo) { return null; }
	public int[] getNodeCodeLines(long numeroNodo) { return null; }
	public void guardarSesion(String direccion) { }
	public boolean cargarSesion(String direccion) throws BuscarNodoEnCacheException { return false; }

	public void setNodeShortCut(long numeroNodo) { }
	public long getNodeShortCutNodeNumber() { return -1; }
	public String getNodeShortCutName() { return null; }
	public int getNodeShortCutState() { return 0; }
	public int getNodeShortCutArgumentsSize() { return 0; }
	public int getNodeShortCutChildCountUsingCache() { return 0; }
	public boolean hasNodeShortCutCallerObject() { return false; }
	public void moveNodeShortCutToChildren(int numeroHijo) { }
	public void pushNodeShortCutToStack() { }
	public void popNodeShortCutFromStack() { }
	public long getNodesCount() { return 0; }
	public int getRootDepth() { return 0; }
	public long getSelectedNodeNumber() { return -1; }
	public void setSelectedNode(long numeroNodo) throws BuscarNodoEnCacheException { }
	public void setModifiedTree(boolean modificado) { }
	public long getPresentationNodeCacheNodeNumber() { return -1; }

	public void setVariableShortCutVariable(int variable) { }
	public void moveArgumentVariableShortCut(int numeroArgumento) { }
	public void moveFieldVariableShortCut(int numeroCampo) { }
	public void setVariableShortCutFromOldValue() { }
	public void pushVariableShortCutToStack() { }
	public void getVariableShortCutFromStack() { }
	public boolean isVariableShortCutNull() { return true; }
	public boolean isVariableShortCutPrimitive() { return false; }
	public boolean isVariableShortCutModified() { return false; }
	public boolean hasVariableShortCutFields() { return false; }
	public int getVariableShortCutFieldsSize() { return 0; }
	public String getVariableShortCutName() { return null; }
	public String getVariableShortCutType() { return null; }
	public String getVariableShortCutValue() { return null; }
	public int getVariableShortCutHashCode() { return 0; }

	public int getDebuggerMode() { return 1; }
	public void setDebuggerMode(int modo) throws BuscarNodoEnCacheException { }
	public int getStrategyType() { return 0; }
	public void setStrategyType(int estrategia) { }
	public int getPresentationNodeCacheDepth() { return 0; }
	public void setPresentationNodeCacheDepth(int profundidad) { }
	public int getLogicNodeCacheDepth() { return 0; }
	public void setLogicNodeCacheDepth(int profundidad) { }
	public int getLastOpenedFilesVisibles() { return 0; }
	public void setLastOpenedFilesVisibles(int numero) { }

	public String getIdioma() { return null; }
	public void cargarIdioma(String idioma) { }
	public String getTextoIdioma(String formulario, String texto) { return texto; }
	public void anyadirFormularioCambiante(FormularioCambiante formulario) { }
}
