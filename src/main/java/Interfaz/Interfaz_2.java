package Interfaz;

import Estrategias.Estrategia;

import Excepciones.AllNodesRigthException;
import Excepciones.BuscarNodoEnCacheException;
import Excepciones.DontKnowNodeException;
import Excepciones.ErrorFoundException;
import Excepciones.ErrorNoTratadoException;

import Presentacion.FormularioCambiante;

import RalvaRio.ArbolDeEjecucion;
import RalvaRio.Cache;
import RalvaRio.Method;
import RalvaRio.Trazador;
import RalvaRio.VariableNode;

import Sesion.Sesion_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Stack;

/**
 * The presentation layer's single entry to the logic. Node moves go on to the ArbolDeEjecucion,
 * cache depths to its Cache. It also keeps the variable short cut, the debugger mode, the strategy,
 * the language texts and the settings read from ./config.cfg.
 */
public class Interfaz_2 {

	/**
	 * Language texts ship as /Idiomas/<idioma>.txt, one "Formulario.Texto=..." line a key.
	 */
	private static final String IDIOMA_PREDETERMINADO = "Espanyol";

	private ArbolDeEjecucion arbolDeEjecucion;
	private Estrategia estrategia = null;

	// 1 by hand, 0 guided
	private int modoDepuracion = 1;
	private int tipoEstrategia = Estrategia.noStrategy;
	private int ultimosArchivosAbiertosVisibles = 5;

	// cursor over the VariableNodes of the node under the node short cut
	private VariableNode atajoVariable = null;
	private Stack<VariableNode> pilaAtajoVariable = new Stack<VariableNode>();

	private String idioma;
	private Properties textos = new Properties();
	private ArrayList<FormularioCambiante> formulariosCambiantes = new ArrayList<FormularioCambiante>();

	/** Reads ./config.cfg and the language texts, and creates the ArbolDeEjecucion. */
	public Interfaz_2() {
		// The depths are Cache's defaults, read by the Cache the tree creates, so they are set first.
		leerConfiguracion();
		cargarIdioma(IDIOMA_PREDETERMINADO);
		arbolDeEjecucion = new ArbolDeEjecucion();
	}

	/**
	 * Lines "label:value" as Configuracion writes them. Without the file, Cache's defaults stay. A
	 * malformed line ends the reading; what was read before it stays.
	 */
	private void leerConfiguracion() {
		File archivo = new File("./config.cfg");
		if (!archivo.exists()) return;
		try (BufferedReader br = new BufferedReader(new FileReader(archivo))) {
			String linea;
			while ((linea = br.readLine()) != null) {
				int separador = linea.lastIndexOf(':');
				if (separador < 0) continue;
				String ajuste = linea.substring(0, separador);
				int valor = Integer.parseInt(linea.substring(separador + 1).trim());
				if (ajuste.equals("Profundidad nodos presentacion")) {
					Cache.distanciaNodosCachePresentacionPredeterminada = valor;
				} else if (ajuste.equals("Profundidad nodos logica")) {
					Cache.distanciaNodosCacheLogicaPredeterminada = valor;
				} else if (ajuste.equals("Ultimos archivos abiertos visibles")) {
					ultimosArchivosAbiertosVisibles = valor;
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	// What MainGUI needs of the logic

	/**
	 * Runs the tracer with the values AbrirArchivoJava.show() and SeleccionInicioDelArbol.show()
	 * return; the tree then shows the new program from its root.
	 */
	public void ejecutarPrograma(String[] datos) {
		new Trazador(arbolDeEjecucion).trazar(datos);
		estrategia = null;
		atajoVariable = null;
		pilaAtajoVariable.clear();
	}

	/**
	 * Sets the selected node's state; returns the node found wrong, or -1. Only the selected node
	 * and its parent can have become the wrong node: a WRONG node none of whose children is WRONG,
	 * DONTKNOW or NORMAL.
	 */
	public long setSelectedNodeState(int estado) {
		arbolDeEjecucion.setNodeShortCutFromSelected();
		if (arbolDeEjecucion.isNodeShortCutNull()) return -1;
		arbolDeEjecucion.setNodeShortCutState(estado);
		if (esNodoErroneo()) return arbolDeEjecucion.getNodeShortCutNodeNumber();
		if (arbolDeEjecucion.hasNodeShortCutParent()) {
			arbolDeEjecucion.moveNodeShortCutToParent();
			if (esNodoErroneo()) return arbolDeEjecucion.getNodeShortCutNodeNumber();
		}
		return -1;
	}

	/**
	 * Whether the node under the short cut is WRONG with every child RIGHT or TRUSTED. The short cut
	 * stays on the node.
	 */
	private boolean esNodoErroneo() {
		if (arbolDeEjecucion.isNodeShortCutNull() || arbolDeEjecucion.getNodeShortCutState() != Method.WRONG) return false;
		// the root is no call
		if (arbolDeEjecucion.getNodeShortCutNodeNumber() == arbolDeEjecucion.getRootNodeNumber()) return false;
		int numHijos = arbolDeEjecucion.getNodeShortCutChildCount();
		for (int i = 0; i < numHijos; i++) {
			arbolDeEjecucion.pushNodeShortCutToStack();
			arbolDeEjecucion.moveNodeShortCutToChildren(i);
			int estadoHijo = arbolDeEjecucion.getNodeShortCutState();
			arbolDeEjecucion.popNodeShortCutFromStack();
			if (estadoHijo == Method.WRONG || estadoHijo == Method.DONTKNOW || estadoHijo == Method.NORMAL) return false;
		}
		return true;
	}

	/**
	 * The next node to ask, from the chosen strategy (topDownLeftRigth for noStrategy); on
	 * ErrorFoundException the node short cut is on the wrong node. The strategies search from the
	 * selected node under a WRONG one, so the root, which stands for the whole run being debugged,
	 * is taken as WRONG, and it is selected when no node is; a root found wrong means that every
	 * call is right. The strategy is kept between calls, as its flags are meant to carry over,
	 * until the strategy, the mode or the tree changes.
	 */
	public long getNextStrategyNode() throws BuscarNodoEnCacheException, DontKnowNodeException, AllNodesRigthException, ErrorFoundException, ErrorNoTratadoException {
		long raiz = arbolDeEjecucion.getRootNodeNumber();
		arbolDeEjecucion.setNodeShortCut(raiz);
		if (arbolDeEjecucion.getNodeShortCutState() == Method.NORMAL)
			arbolDeEjecucion.setNodeShortCutState(Method.WRONG);
		if (arbolDeEjecucion.getSelectedNodeNumber() == -1)
			setSelectedNode(raiz);
		if (estrategia == null) {
			if (tipoEstrategia == Estrategia.noStrategy)
				estrategia = Estrategia.seleccionarEstrategiaParaNoStrategy(arbolDeEjecucion);
			else
				estrategia = Estrategia.obtenerEstrategia(arbolDeEjecucion, tipoEstrategia);
		}
		try {
			return estrategia.nextNode();
		} catch (ErrorFoundException e) {
			if (arbolDeEjecucion.getNodeShortCutNodeNumber() == raiz)
				throw new AllNodesRigthException("All nodes are rigth");
			throw e;
		} catch (BuscarNodoEnCacheException | DontKnowNodeException | AllNodesRigthException | ErrorNoTratadoException e) {
			throw e;
		} catch (Exception e) {
			throw new ErrorNoTratadoException(e.toString());
		}
	}

	/** The source file path of the node's class. */
	public String getNodeSourceFile(long numeroNodo) {
		arbolDeEjecucion.setNodeShortCut(numeroNodo);
		if (arbolDeEjecucion.isNodeShortCutNull()) return null;
		return arbolDeEjecucion.getNodeShortCut().getDirectorio();
	}

	/** The zero-based lines of the node's method. */
	public int[] getNodeCodeLines(long numeroNodo) {
		arbolDeEjecucion.setNodeShortCut(numeroNodo);
		if (arbolDeEjecucion.isNodeShortCutNull()) return null;
		return arbolDeEjecucion.getNodeShortCut().getLineasDeCodigo();
	}

	/** False when the session could not be written whole. */
	public boolean guardarSesion(String direccion) {
		return new Sesion_2(this, arbolDeEjecucion).guardarSesion(direccion);
	}

	/** False, changing nothing, when the file holds a session of another tree. */
	public boolean cargarSesion(String direccion) throws BuscarNodoEnCacheException {
		estrategia = null;
		return new Sesion_2(this, arbolDeEjecucion).cargarSesion(direccion);
	}

	// Node short cut, passed on to the tree

	public void setNodeShortCut(long numeroNodo) {
		arbolDeEjecucion.setNodeShortCut(numeroNodo);
	}

	public long getNodeShortCutNodeNumber() {
		return arbolDeEjecucion.getNodeShortCutNodeNumber();
	}

	public String getNodeShortCutName() {
		return arbolDeEjecucion.getNodeShortCut().getNombreMetodo();
	}

	public int getNodeShortCutState() {
		return arbolDeEjecucion.getNodeShortCutState();
	}

	public int getNodeShortCutArgumentsSize() {
		try {
			return arbolDeEjecucion.getNodeShortCut().getArgumentos().size();
		} catch (Exception e) {
			return 0;
		}
	}

	/** 0 past the presentation window, or when the lookup fails. */
	public int getNodeShortCutChildCountUsingCache() {
		try {
			return arbolDeEjecucion.getCache().getChildCountUsingCache(arbolDeEjecucion.getNodeShortCutNodeNumber());
		} catch (Exception e) {
			return 0;
		}
	}

	public boolean hasNodeShortCutCallerObject() {
		return arbolDeEjecucion.getNodeShortCut().getObjetoLlamador() != null;
	}

	public void moveNodeShortCutToChildren(int numeroHijo) {
		arbolDeEjecucion.moveNodeShortCutToChildren(numeroHijo);
	}

	public void pushNodeShortCutToStack() {
		arbolDeEjecucion.pushNodeShortCutToStack();
	}

	public void popNodeShortCutFromStack() {
		arbolDeEjecucion.popNodeShortCutFromStack();
	}

	/** The calls of the program: the root, which stands for no call, is left out. */
	public long getNodesCount() {
		return arbolDeEjecucion.getRootNodesCount() - 1;
	}

	public int getRootDepth() {
		return arbolDeEjecucion.getRootDepth();
	}

	public long getSelectedNodeNumber() {
		return arbolDeEjecucion.getSelectedNodeNumber();
	}

	/**
	 * The presentation window moves to show the node when it is outside. The Cache's walks start
	 * from the short cut, so it is put first on the top of the loaded part.
	 */
	public void setSelectedNode(long numeroNodo) throws BuscarNodoEnCacheException {
		arbolDeEjecucion.setSelectedNode(numeroNodo);
		arbolDeEjecucion.setNodeShortCutFromNodeCache();
		arbolDeEjecucion.getCache().setPresentationNodeCacheFromSelected();
	}

	public void setModifiedTree(boolean modificado) {
		arbolDeEjecucion.setModifiedTree(modificado);
	}

	public long getPresentationNodeCacheNodeNumber() {
		return arbolDeEjecucion.getCache().getNodoCachePresentacion();
	}

	// Variable short cut

	/** Method.CallerObject, Method.Arguments (the first argument) or Method.ReturnValue. */
	public void setVariableShortCutVariable(int variable) {
		Method metodo = arbolDeEjecucion.getNodeShortCut();
		atajoVariable = null;
		if (variable == Method.CallerObject) {
			atajoVariable = metodo.getObjetoLlamador();
		} else if (variable == Method.Arguments) {
			if (getNodeShortCutArgumentsSize() > 0) moveArgumentVariableShortCut(0);
		} else if (variable == Method.ReturnValue) {
			atajoVariable = metodo.getValorDeRetorno();
		}
	}

	public void moveArgumentVariableShortCut(int numeroArgumento) {
		try {
			atajoVariable = arbolDeEjecucion.getNodeShortCut().getArgumento(numeroArgumento);
		} catch (Exception e) {
			atajoVariable = null;
		}
	}

	public void moveFieldVariableShortCut(int numeroCampo) {
		atajoVariable = atajoVariable.getField(numeroCampo);
	}

	public void setVariableShortCutFromOldValue() {
		atajoVariable = atajoVariable.getOldValue();
	}

	public void pushVariableShortCutToStack() {
		pilaAtajoVariable.push(atajoVariable);
	}

	public void getVariableShortCutFromStack() {
		atajoVariable = pilaAtajoVariable.pop();
	}

	public boolean isVariableShortCutNull() {
		return atajoVariable == null;
	}

	public boolean isVariableShortCutPrimitive() {
		return atajoVariable.isPrimitive();
	}

	public boolean isVariableShortCutModified() {
		return atajoVariable.isModified();
	}

	public boolean hasVariableShortCutFields() {
		return atajoVariable.getFieldSize() > 0;
	}

	public int getVariableShortCutFieldsSize() {
		return atajoVariable.getFieldSize();
	}

	public String getVariableShortCutName() {
		return atajoVariable.getName();
	}

	public String getVariableShortCutType() {
		return atajoVariable.getType();
	}

	public String getVariableShortCutValue() {
		return atajoVariable.getValue();
	}

	/** One VariableNode stands for one object of the program, so its identity names the object. */
	public int getVariableShortCutHashCode() {
		return atajoVariable.hashCode();
	}

	// Settings

	public int getDebuggerMode() {
		return modoDepuracion;
	}

	public void setDebuggerMode(int modo) throws BuscarNodoEnCacheException {
		modoDepuracion = modo;
		estrategia = null;
	}

	public int getStrategyType() {
		return tipoEstrategia;
	}

	public void setStrategyType(int estrategia) {
		tipoEstrategia = estrategia;
		this.estrategia = null;
	}

	public int getPresentationNodeCacheDepth() {
		return arbolDeEjecucion.getCache().getDistanciaNodosCachePresentacion();
	}

	public void setPresentationNodeCacheDepth(int profundidad) {
		arbolDeEjecucion.getCache().setDistanciaNodosCachePresentacion(profundidad);
	}

	public int getLogicNodeCacheDepth() {
		return arbolDeEjecucion.getCache().getDistanciaNodosCacheLogica();
	}

	public void setLogicNodeCacheDepth(int profundidad) {
		arbolDeEjecucion.getCache().setDistanciaNodosCacheLogica(profundidad);
	}

	public int getLastOpenedFilesVisibles() {
		return ultimosArchivosAbiertosVisibles;
	}

	public void setLastOpenedFilesVisibles(int numero) {
		ultimosArchivosAbiertosVisibles = numero;
	}

	// Language

	public String getIdioma() {
		return idioma;
	}

	/**
	 * Loads the texts of "Espanyol" or "English" and calls cambiarIdioma() on every registered form.
	 * An unknown language changes nothing. A form that fails (its window was closed) is dropped.
	 */
	public void cargarIdioma(String idioma) {
		Properties nuevosTextos = new Properties();
		try (InputStream entrada = Interfaz_2.class.getResourceAsStream("/Idiomas/" + idioma + ".txt")) {
			if (entrada == null) return;
			nuevosTextos.load(new InputStreamReader(entrada, StandardCharsets.UTF_8));
		} catch (Exception e) {
			System.out.println(e);
			return;
		}
		this.idioma = idioma;
		textos = nuevosTextos;
		for (FormularioCambiante formulario : new ArrayList<FormularioCambiante>(formulariosCambiantes)) {
			try {
				formulario.cambiarIdioma();
			} catch (Exception e) {
				formulariosCambiantes.remove(formulario);
			}
		}
	}

	/** The key itself when the language has no text for it. */
	public String getTextoIdioma(String formulario, String texto) {
		return textos.getProperty(formulario + "." + texto, texto);
	}

	public void anyadirFormularioCambiante(FormularioCambiante formulario) {
		formulariosCambiantes.add(formulario);
	}
}
