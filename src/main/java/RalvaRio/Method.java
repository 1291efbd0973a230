package RalvaRio;

import Persistencia.Persistencia_2;

import com.sun.jdi.ArrayReference;
import com.sun.jdi.ArrayType;
import com.sun.jdi.Field;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.PrimitiveValue;
import com.sun.jdi.StringReference;
import com.sun.jdi.Value;
import com.sun.jdi.VoidValue;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * The execution tree will have nodes of this type
 */

public class Method {

	/**
	 * Values of destino for createVariable, setVariableValue, getVariable and setVariable.
	 */
	public static final int CallerObject = 0;
	public static final int Arguments = 1;
	public static final int ReturnValue = 2;

	/**
	 * Values of estado. NORMAL is the only one that leaves the node undebugged (see setEstado).
	 */
	public static final int NORMAL = 0;
	public static final int RIGHT = 1;
	public static final int WRONG = 2;
	public static final int DONTKNOW = 3;
	public static final int TRUSTED = 4;

	/**
	 * objectTable is keyed by JDI uniqueID across all variables built for this method, so one
	 * target object maps to one node. variables is keyed by variable number for nodes loaded from
	 * persistence.
	 */
	protected Hashtable<Long,VariableNode> objectTable = null;
	protected Hashtable<Long,VariableNode> variables = null;

	protected ArbolDeEjecucion arbolDeEjecucion;
	
	// name of the class where the method is
	protected String nombreClase;

	// number of the line in the class where the method is
	protected int lineaEnLaClase;

	// name of the method
	protected String nombreMetodo;

	// declaring class of the method
	protected String claseDeclarador;

	// caller object
	protected VariableNode objetoLlamador;

	// arguments of the method
	protected Vector<VariableNode> argumentos;

	// return value of the method
	protected VariableNode valorDeRetorno;

	// line numbers in the code where are the instruction of the method
	protected int[] lineasDeCodigo;

	// folder directory
	protected String directorio;

	// unique identifier of the Method
	protected long numeroNodo;
	
	// Number of nodes in the subtree that depends on this method
	protected long numeroNodosSubArbol;

	// Number of nodes in the subtree that depends on this method that
	// have not been debugged, yet.
	protected long numeroNodosSubArbolSinDepurar;

	// user classification of the method
	protected int estado;

	// flag indicating if the user has classified, yet (true) or not (false) the
	// method
	protected boolean depurado;

	// Number of the parent node in the execution tree
	protected long numeroPadre;

	// Reference to the parent node in the execution tree
	protected Method padre;

	// Number of children nodes in the execution tree
	protected int numeroHijos;

	// Numbers of the children nodes in the execution tree
	protected ArrayList<Long> numerosHijos;

	// References to the children nodes in the execution tree
	protected ArrayList<Method> hijos;

	// Depth of the subtree that depends on this node
	protected int profundidad;

	// Number of rules that depend on this node
	protected long numeroRules;

	// Number of rules that depend on this node not debugged yet
	protected long numeroRulesSinDepurar;

	// Rule of this method
	protected Rule rule;

	// Rules that depend on this node
	protected ArrayList<Rule> rules;

	// Non-depurated rules
	protected ArrayList<Rule> rulesSinDepurar;

	// True = contains information of the database
	protected boolean contieneInformacion;

	// Protected constructor where the modifiers of the class are initialized
	protected Method(ArbolDeEjecucion arbolDeEjecucion) {

		// Leaves the tables, the argument vector and the rule lists null. Only the public
		// constructor creates them.
		this.arbolDeEjecucion = arbolDeEjecucion;
		estado = NORMAL;
		depurado = false;
		// -1 means no parent.
		numeroPadre = -1;
		padre = null;
		numerosHijos = new ArrayList<Long>();
		hijos = new ArrayList<Method>();
		profundidad = 0;

	}

	// Default constructor where the default values of the class are initialized
	public Method(long numeroNodo, ArbolDeEjecucion arbolDeEjecucion) {

		this(arbolDeEjecucion);
		
		objectTable = new Hashtable<Long,VariableNode>();
		variables = new Hashtable<Long,VariableNode>();

		nombreClase = "";
		lineaEnLaClase = 0;
		nombreMetodo = "";
		claseDeclarador = "";
		objetoLlamador = null;
		argumentos = new Vector<VariableNode>();
		valorDeRetorno = null;
		lineasDeCodigo = null;
		directorio = "";
		this.numeroNodo = numeroNodo;
		numeroNodosSubArbol = 0;
		// A new node counts itself as one pending node, while its subtree size stays 0 until
		// calculateChildren or setNumeroNodosSubArbol runs.
		numeroNodosSubArbolSinDepurar = 1;

		numeroRules = 0;
		numeroRulesSinDepurar = 0;
		rule = null;
		rules = new ArrayList<Rule>();
		rulesSinDepurar = new ArrayList<Rule>();

		contieneInformacion = false;
	}

	// Getters
	public Hashtable<Long,VariableNode> getObjectTable() {

		return this.objectTable;

	}

	/**
	 * getNombreClase
	 * 
	 * Get the name of the class where the method is
	 * 
	 * @return Name of the class where the method is
	 */
	public String getNombreClase() {
		return nombreClase;
	}

	/**
	 * getLineaEnLaClase
	 * 
	 * Get the number of the line in the class where the method is
	 * 
	 * @return Number of the line in the class where the method is
	 */
	public int getLineaEnLaClase() {
		return lineaEnLaClase;
	}

	/**
	 * getNombreMetodo
	 * 
	 * Get the name of the method
	 * 
	 * @return Name of the method
	 */
	public String getNombreMetodo() {
		return nombreMetodo;
	}

	/**
	 * getClaseDeclarador
	 * 
	 * Get the declaring class of the method
	 * 
	 * @return Declaring class of the method
	 */
	public String getClaseDeclarador() {
		return claseDeclarador;
	}

	public long getNumeroNodo() {
		return numeroNodo;
	}

	/**
	 * getDirectorio
	 * 
	 * Get the folder directory of the method
	 * 
	 * @return Folder directory of the method
	 */
	public String getDirectorio() {
		return directorio;
	}

	/**
	 * getObjetoLlamador
	 * 
	 * Get the caller object of the method
	 * 
	 * @return Caller object of the method
	 */
	public VariableNode getObjetoLlamador() {
		return objetoLlamador;

	}

	/**
	 * getArgumentos
	 * 
	 * Get the arguments vector
	 * 
	 * @return The vector of arguments
	 * @exception Exception
	 */
	public Vector<VariableNode> getArgumentos() throws Exception {

		// Throws only when the vector is null. The public constructor starts it empty.
		if (argumentos == null)
			throw new Exception("El nodo no tiene argumentos");
		return argumentos;

	}

	/**
	 * getArgumento
	 * 
	 * Get a method argument
	 * 
	 * @param numeroArgumento
	 *            Number of argument we want to get
	 * @return Method argument
	 * @exception Exception
	 */
	public VariableNode getArgumento(int numeroArgumento) throws Exception {

		if (argumentos == null)
			throw new Exception("El nodo no tiene argumentos");
		return argumentos.get(numeroArgumento);

	}

	/**
	 * getValorDeRetorno
	 * 
	 * Get the return value of the method
	 * 
	 * @return Return value of the method
	 */
	public VariableNode getValorDeRetorno() {

		return valorDeRetorno;

	}

	/**
	 * getSignatura
	 * 
	 * Get the method signature
	 * 
	 * @return Method signature
	 */
	public String getSignatura() {

		// Built from nombreClase, not claseDeclarador, and from argument types only. Example:
		// class "A", method "m", arguments int and String give "A.m(int, String)" once the
		// trailing ", " is cut. No arguments gives "A.m()". Rules are looked up by this text, so
		// changing the format changes which Rule a method maps to.
		String separador = ", ";
		String signatura = nombreClase + "." + nombreMetodo + "(";

		if ((argumentos != null) && (argumentos.size() > 0)) {
			for (VariableNode argumento : argumentos) {
				signatura += argumento.getType() + separador;
			}
			signatura = signatura.substring(0, signatura.length() - separador.length()) + ")";
		} else {
			signatura += ")";
		}

		return signatura;
	}

	public int getEstado() {

		return estado;

	}

	public boolean getDepurado() {

		return depurado;

	}

	public String getStringEstado() {

		switch (estado) {

		case RIGHT:
			return "Valid";

		case WRONG:
			return "Non Valid";

		case DONTKNOW:
			return "Don't Know";

		case TRUSTED:
			return "Trusted";

		default:
			break;

		}

		return "Not Debugged";

	}

	/**
	 * getLineasDeCodigo
	 * 
	 * Get the line numbers in the code where are the instruction of the method
	 * 
	 * @return the line numbers in the code where are the instruction of the
	 *         method
	 */
	public int[] getLineasDeCodigo() {

		return lineasDeCodigo;

	}

	/**
	 * 
	 * Get the code of the method
	 * 
	 * @return Code of the method
	 * @throws Exception
	 */
	public String getCodigo() throws Exception {

		// lineasDeCodigo holds zero-based numbers, as LineNumberReader counts from 0, and the
		// printout adds 1. Example: {4, 5} prints the fifth and sixth file lines as "5:" and "6:".
		// goToLine only reads forward, so the lines must be ascending. directorio is opened as a
		// file path and also heads the output.
		LineNumberReader in = new LineNumberReader(new FileReader(directorio));
		String aux = directorio + "\n";

		for (int i = 0; i < lineasDeCodigo.length; i++) {

			goToLine(in, lineasDeCodigo[i]);
			aux += "\t" + (lineasDeCodigo[i] + 1) + ": " + in.readLine() + "\n";

		}

		in.close();

		return aux;

	}

	/**
	 * Leaves the reader so the next readLine returns the line with that zero-based index. A line
	 * already passed is not revisited. Past the end of the file it stops there, and the next
	 * readLine returns null.
	 */
	protected void goToLine(LineNumberReader source, int line) throws IOException {

		while (source.getLineNumber() < line) {

			if (source.readLine() == null)
				break;

		}

	}

	// Setters

	/**
	 * setNombreClase
	 * 
	 * Fix the name of the class
	 * 
	 * @param className
	 *            Name of the class
	 */
	public void setNombreClase(String className) {

		this.nombreClase = className;

	}

	/**
	 * setLineaEnClase
	 * 
	 * Fix the number of the line in the class
	 * 
	 * @param line
	 *            Number of the line in the class
	 */
	public void setLineaEnClase(int line) {

		this.lineaEnLaClase = line;

	}

	/**
	 * setNombreMetodo
	 * 
	 * Fix the name of the method
	 * 
	 * @param name
	 *            Name of the method
	 */
	public void setNombreMetodo(String name) {

		this.nombreMetodo = name;

	}

	/**
	 * setClaseDeclarador
	 * 
	 * Fix the declaring class of the method
	 * 
	 * @param type
	 *            Declaring class of the method
	 */
	public void setClaseDeclarador(String type) {

		this.claseDeclarador = type;

	}

	public void setNumeroNodo(long numeroNodo) {

		this.numeroNodo = numeroNodo;

	}

	/**
	 * setDirectorio
	 * 
	 * Fix the folder directory
	 * 
	 * @param directory
	 *            Folder directory
	 */
	public void setDirectorio(String directory) {
		this.directorio = directory;
	}

	/**
	 * setLineasDeCodigo
	 * 
	 * Fix the line numbers in the code where are the instruction of the method
	 * 
	 * @param lines
	 *            Line numbers in the code where are the instruction of the
	 *            method
	 */
	public void setLineasDeCodigo(int[] lines) {

		this.lineasDeCodigo = lines;

	}

	/**
	 * Any state other than NORMAL marks the node as debugged. Setting NORMAL clears the flag.
	 */
	public void setEstado(int estado) {

		this.estado = estado;
		setDepurado(estado != NORMAL);

	}

	protected void setDepurado(boolean depurado) {

		this.depurado = depurado;

	}

	// Method to print simultaneously all nodes of the tree
	public String print() {

		// With depth 0 only this node is rendered.
		return print(0, 0);

	}

	/**
	 * print
	 * 
	 * Print the method and their children until a specific depth
	 * 
	 * @param depth
	 *            Depth until which the methos has to be printed
	 * @param tab
	 *            Level of the current method
	 * @return String with the methods
	 */
	public String print(int depth, int tab) {

		String aux = toString(tab);

		if (depth > 0) {

			// Loops run to numeroHijos, so hijos must hold at least that many references.
			for (int i = 0; i < numeroHijos; i++) {

				aux += hijos.get(i).print(depth - 1, tab + 1);

			}

			return aux;

		} else {

			return aux;

		}

	}

	// Methods

	/**
	 * toString
	 * 
	 * Get a string of the current method
	 * 
	 * @return String of the current method
	 */
	public String toString() {

		return toString(0);

	}

	/**
	 * toString
	 * 
	 * Get a string of the current method
	 * 
	 * @param tab
	 *            Number of tabulations of the method
	 * @return part of the method depending of the parameter
	 */
	public String toString(int tab) {
		
		String tabAux = "";

		for (int i = 0; i < tab; i++) {
			// Each indentation level adds " | | | ".
			tabAux += " | | | ";
		}

		// Name of the method
		String aux = tabAux + "Method: " + nombreMetodo + " -- " + claseDeclarador + " -- " + getStringEstado() + "\n" + tabAux;

		if (objetoLlamador != null) {
			aux += "Caller Object:\n" + objetoLlamador.toString(tab + 1) + "\n";
		}

		aux += tabAux + "Arguments: \n";
		for (int i = 0; i < argumentos.size(); i++) {
			aux += argumentos.elementAt(i).toString(tab + 1) + "\n";
		}

		if (valorDeRetorno != null) {
			aux += tabAux + "Return Value:\n" + valorDeRetorno.toString(tab + 1) + "\n";
		}

		return aux;

	}

	/**
	 * getTreeString
	 * 
	 * Get a string representing the sub-tree which root node is this method
	 * 
	 * @param tab
	 *            Double slashes
	 * @return String representing the sub-tree which root node is this method
	 */
	public String getTreeString(String tab) {

		String aux = toString();

		for (int i = 0; i < numeroHijos; i++) {

			aux += hijos.get(i).getTreeString(tab + "--");

		}

		return aux;

	}

	/**
	 * equals
	 * 
	 * Compare if two methods have the same signature
	 * 
	 * @param nodo
	 *            Method to compare
	 * @return True if both methods have the same signature. False in another case
	 */
	public boolean equals(Method nodo) {

		// This overloads Object.equals instead of overriding it, so collections and contains()
		// keep comparing Method objects by identity.
		return (this.getSignatura().equals(nodo.getSignatura()));

	}

	/**
	 * Matches class name, method name, return type and argument types in order. Argument values
	 * are not compared. Both nodes need a return value.
	 */
	public boolean equals2(Method nodo) {

		boolean equal = false;
		String classMethod1 = nombreClase;
		String methodName1 = nombreMetodo;
		String returnValueType1 = valorDeRetorno.getType();
		int tamanyoArgumentos1;

		try {

			tamanyoArgumentos1 = argumentos.size();

		} catch (Exception e) {

			tamanyoArgumentos1 = 0;

		}

		String classMethod2 = nodo.nombreClase;
		String methodName2 = nodo.nombreMetodo;
		String returnValueType2 = nodo.getValorDeRetorno().getType();
		int tamanyoArgumentos2;

		try {

			tamanyoArgumentos2 = nodo.argumentos.size();

		} catch (Exception e) {

			tamanyoArgumentos2 = 0;

		}

		equal = classMethod1.equals(classMethod2) && methodName1.equals(methodName2);
		equal = equal && returnValueType1.equals(returnValueType2);
		equal = equal && (tamanyoArgumentos1 == tamanyoArgumentos2);

		try {

			int indice = 0;
			String tipoArgumento1;
			String tipoArgumento2;

			while (equal && (indice < tamanyoArgumentos1)) {

				tipoArgumento1 = argumentos.get(indice).getType();
				tipoArgumento2 = nodo.getArgumento(indice).getType();
				equal = tipoArgumento1.equals(tipoArgumento2);

				indice++;

			}

		} catch (Exception e) {

		}

		return equal;

	}

	/**
	 * addHijo
	 * 
	 * Add a children to the current method
	 * 
	 * @param hijo
	 *            Children of the current method
	 */
	public void addHijo(Method hijo) {

		// numerosHijos and hijos grow at the same index and must stay aligned. The child is listed
		// before incrementarProfundidad so the depth pass sees it.
		numerosHijos.add(hijo.getNumeroNodo());
		hijos.add(hijo);

		numeroHijos++;
		hijo.setPadre(this);

		incrementarProfundidad();

	}

	public void insertHijo(int indice, Method hijo) {

		numerosHijos.add(indice, hijo.getNumeroNodo());
		hijos.add(indice, hijo);
		numeroHijos++;
		hijo.setPadre(this);

		incrementarProfundidad();

	}

	/**
	 * The count drops before decrementarProfundidad so the removed child is no longer scanned.
	 */
	public void borrarHijo(int indice) {

		numerosHijos.remove(indice);
		hijos.remove(indice);
		numeroHijos--;

		decrementarProfundidad();

	}

	/**
	 * Attaches a child reference only. numerosHijos and numeroHijos are left unchanged.
	 */
	public void addAnteriorHijo(Method hijo) {

		hijos.add(hijo);
		hijo.setPadre(this);

	}

	/**
	 * Drops references only. Stored child numbers and numeroHijos stay, so numeroHijos can exceed
	 * hijos.size().
	 */
	public void borrarReferenciaHijos() {

		hijos.clear();

	}

	public void borrarReferenciaHijo(int indice) {

		hijos.remove(indice);

	}

	public void borrarReferenciaPadre() {

		padre = null;

	}

	/**
	 * Clamped at 0. Example: 2 pending minus 5 gives 0.
	 */
	public void restarNumeroNodosSinDepurar(long numeroNodosDepurados) {

		// Check that the nodes to the subtracted are less or equals than the
		// total number of nodes
		if (numeroNodosDepurados <= numeroNodosSubArbolSinDepurar)
			numeroNodosSubArbolSinDepurar -= numeroNodosDepurados;
		else {
			numeroNodosSubArbolSinDepurar = 0;
		}

	}

	/**
	 * Clamped to the subtree size. Example: size 5, pending 4, adding 3 gives 5.
	 */
	public void sumarNumeroNodosSinDepurar(long numeroNodosSinDepurar) {

		// Check that the nodes to be added do not exceed the
		// total number of nodes
		if ((numeroNodosSinDepurar + numeroNodosSubArbolSinDepurar) <= numeroNodosSubArbol)
			numeroNodosSubArbolSinDepurar += numeroNodosSinDepurar;
		else {

			numeroNodosSubArbolSinDepurar = numeroNodosSubArbol;

		}

	}

	public long getNumeroPadre() {

		return numeroPadre;

	}

	public Method getPadre() {

		return padre;

	}

	public long getNumeroHijo(int indice) {

		return numerosHijos.get(indice);

	}

	public ArrayList<Long> getNumerosHijos() {

		return numerosHijos;

	}

	public ArrayList<Method> getHijos() {

		return hijos;

	}

	public int getNumeroHijos() {

		return numeroHijos;

	}

	/**
	 * Counts child references held in memory, which can differ from numeroHijos.
	 */
	public int getNumeroHijosReales() {

		return hijos.size();

	}

	public Method getHijo(int numeroHijo) {

		return hijos.get(numeroHijo);

	}

	public long getNumeroNodosSubArbol() {

		return numeroNodosSubArbol;

	}

	public long getNumeroNodosSubArbolSinDepurar() {

		return numeroNodosSubArbolSinDepurar;

	}

	public int getProfundidad() {

		return profundidad;

	}

	/**
	 * setPadre
	 * 
	 * Fix the parent of the node in the tree
	 * 
	 * @param padre
	 *            Father of the node in the tree
	 */
	protected void setPadre(Method padre) {

		numeroPadre = padre.getNumeroNodo();
		this.padre = padre;

	}

	/**
	 * Resets the pending count to the whole subtree, discarding any progress already subtracted.
	 */
	public void setNumeroNodosSubArbol(int numeroNodosSubArbol) {

		this.numeroNodosSubArbol = numeroNodosSubArbol;
		this.numeroNodosSubArbolSinDepurar = numeroNodosSubArbol;

	}

	public void setNumeroNodosSubArbolSinDepurar(int numeroNodosSubArbolSinDepurar) {

		this.numeroNodosSubArbolSinDepurar = numeroNodosSubArbolSinDepurar;

	}

	/**
	 * Depth only grows here. A child whose depth is not below this node's raises it to that depth
	 * plus one, and the change is pushed up through the parents.
	 */
	protected void incrementarProfundidad() {

		for (int i = 0; i < numeroHijos; i++) {

			int profundidadAux = hijos.get(i).getProfundidad();

			if (profundidad > profundidadAux) {

				continue;

			} else {

				profundidad = profundidadAux + 1;

				if (padre != null) {

					padre.incrementarProfundidad();

				}

				break;

			}

		}

	}

	/**
	 * Recomputes depth as one more than the deepest child, and climbs to the parent only while a
	 * node's depth actually changes.
	 */
	protected void decrementarProfundidad() {

		int maximaProfundidad = -1;

		for (int i = 0; i < numeroHijos; i++) {

			int profundidad = hijos.get(i).getProfundidad();

			if (profundidad > maximaProfundidad) {

				maximaProfundidad = profundidad;

			}

		}

		if (profundidad != (maximaProfundidad + 1)) {

			profundidad = maximaProfundidad + 1;

			if (padre != null) {

				padre.decrementarProfundidad();

			}

		}

	}

	/**
	 * calculateChildren
	 * 
	 * Calculate the number of nodes of the subtree of the method from the
	 * subtree sizes of its children
	 */
	public void calculateChildren() {

		// The node counts itself plus each child's subtree size. Children must be calculated
		// first, bottom-up. Example: two leaf children of size 1 give 3.
		int numeroNodos = 1;

		for (int i = 0; i < numeroHijos; i++) {

			numeroNodos += hijos.get(i).getNumeroNodosSubArbol();

		}

		setNumeroNodosSubArbol(numeroNodos);

	}

	/**
	 * calculateRules
	 * 
	 * Calculate the rules of the method from the rules of its children
	 */
	public void calculateRules() {

		// Children's rules must already be set. setRules then adds this method's own rule.
		ArrayList<Rule> rules = new ArrayList<Rule>();
		for (int i = 0; i < numeroHijos; i++) {
			rules = Rule.unionRules(rules, hijos.get(i).getRules());
		}
		setRules(rules);

	}

	/**
	 * Removes each given rule from the pending list and recounts. Rules that are not pending are
	 * ignored.
	 */
	public void quitarRulesSinDepurar(ArrayList<Rule> rules) {

		int numRules = rules.size();

		for (int i = 0; i < numRules; i++) {
			Rule ruleSinDepurar = rules.get(i);
			if (rulesSinDepurar.contains(ruleSinDepurar))
				rulesSinDepurar.remove(ruleSinDepurar);

		}

		numeroRulesSinDepurar = rulesSinDepurar.size();
	}

	/**
	 * Adds without duplicates and recounts.
	 */
	public void anyadirRulesSinDepurar(ArrayList<Rule> rules) {

		int numRules = rules.size();

		for (int i = 0; i < numRules; i++) {
			Rule rule = rules.get(i);
			if (!rulesSinDepurar.contains(rule))
				rulesSinDepurar.add(rule);

		}

		numeroRulesSinDepurar = rulesSinDepurar.size();

	}

	public Rule getRule() {

		return rule;

	}

	public Rule getRule(String nombreRegla) {

		return Rule.obtenerRule(nombreRegla);

	}

	public long getNumeroRules() {

		return numeroRules;

	}

	public long getNumeroRulesSinDepurar() {

		return numeroRulesSinDepurar;

	}

	@SuppressWarnings("unchecked")
	public ArrayList<Rule> getRules() {
		// ArrayList.clone is shallow: callers may change the returned list without touching this
		// node's list, but the Rule objects are shared.
		return (ArrayList<Rule>) rules.clone();
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Rule> getRulesSinDepurar() {

		return (ArrayList<Rule>) rulesSinDepurar.clone();

	}

	public void createRule() {

		rule = Rule.createRule(getSignatura());

	}

	public void createRule(int respuestasCorrectas, int respuestasIncorrectas) {

		rule = Rule.createRule(getSignatura(), respuestasCorrectas, respuestasIncorrectas);

	}

	// Setters

	public void setNumeroRules(int numeroRules) {

		this.numeroRules = numeroRules;

	}

	public void setNumeroRulesSinDepurar(int numeroRulesSinDepurar) {

		this.numeroRulesSinDepurar = numeroRulesSinDepurar;

	}

	/**
	 * The list passed in becomes this.rules itself and gets this method's rule added. Only the
	 * pending list is a copy, and every rule starts pending again.
	 */
	@SuppressWarnings("unchecked")
	public void setRules(ArrayList<Rule> rules) {

		// Get the rule of the method
		this.rule = Rule.obtenerRule(getSignatura());

		if (!rules.contains(rule))
			rules.add(rule);

		this.rules = rules;
		this.rulesSinDepurar = (ArrayList<Rule>) rules.clone();
		this.numeroRules = this.rules.size();
		this.numeroRulesSinDepurar = this.numeroRules;

	}

	public void setRulesSinDepurar(ArrayList<Rule> rulesSinDepurar) {

		// Insert the rule of the method
		Rule regla = Rule.obtenerRule(getSignatura());

		if (!rulesSinDepurar.contains(regla))
			rulesSinDepurar.add(regla);

		this.rulesSinDepurar = rulesSinDepurar;
		this.numeroRulesSinDepurar = this.rulesSinDepurar.size();

	}

	/**
	 * destino picks the caller object, an argument or the return value. celda is the field or
	 * argument index, or -1 for the caller object itself. An existing node in the slot is reused,
	 * and name and type are then ignored. When the lookup returns null or throws (no caller,
	 * argument index past the end), a node with a fresh number is made.
	 */
	public void createVariable(int destino, int celda, String name, String type, Value value) {

		VariableNode valorAnterior = null;

		// Get the previous value of the cell
		try {

			valorAnterior = getVariable(destino, celda);

			if (valorAnterior == null)
				throw new Exception();

		} catch (Exception e) {

			valorAnterior = new VariableNode(ArbolDeEjecucion.getNumeroNuevaVariable(), name, type, this);

		}

		// Create the variable with the value

		VariableNode variable = setValueVariableNode(valorAnterior, value);

		// Store the variable
		setVariable(destino, celda, variable);

	}

	/**
	 * celda -1 selects the caller object itself, other values its field at that index. For
	 * ReturnValue celda is ignored. Any other destino throws.
	 */
	private VariableNode getVariable(int destino, int celda) throws Exception {

		VariableNode variable;

		switch (destino) {

		// CallerObject
		case CallerObject:

			// Get the value
			if (celda == -1) {

				variable = objetoLlamador;

			} else {

				variable = objetoLlamador.getField(celda);

			}

			break;

		// Arguments
		case Method.Arguments:

			variable = getArgumento(celda);

			break;

		// Return value
		case Method.ReturnValue:

			variable = getValorDeRetorno();

			break;

		default:

			// Throw an exception
			throw new Exception("Tipo de variable incorrecto");

		}

		return variable;
	}

	public VariableNode getVariableNode(long numeroVariable) {

		return variables.get(numeroVariable);

	}

	public VariableNode createVariableNode(long numeroVariable) {

		VariableNode variable = variables.get(numeroVariable);

		if (variable == null) {

			variable = new VariableNode(numeroVariable, this);
			variables.put(numeroVariable, variable);

		}

		return variable;

	}

	private VariableNode setValueVariableNode(VariableNode variable, Value value) {

		if ((value instanceof ArrayReference) || (value instanceof ObjectReference)) {

			ObjectReference objAux = (ObjectReference) value;

			long id = objAux.uniqueID();
			
			// For an object already seen in this method, the existing node is returned and the
			// passed node becomes its old value. Otherwise the root is registered before setValue
			// runs, so fields pointing back to it are linked, not walked.
			boolean objetoYaExistente = getObjectTable().containsKey(id);

			if (objetoYaExistente) {

				VariableNode anteriorVariable = variable;

				variable = getObjectTable().get(id);
				variable.setOldValue(anteriorVariable);

			} else {

				// Put the variable
				getObjectTable().put(id, variable);

				// Fill in the value
				variable = setValue(variable, value);

			}

		} else {

			// Fill in the value
			variable = setValue(variable, value);

		}

		return variable;

	}

	/**
	 * Needs an existing node in the slot. The new value always gets a fresh variable number and
	 * keeps the replaced node as its old value, so successive values form a chain. The caller
	 * object is marked modified before the store, so with celda -1 the mark lands on the node
	 * being replaced.
	 */
	public void setVariableValue(int destino, int celda, Value value)
			throws Exception {

		// Get the previous value
		VariableNode anteriorValor = getVariable(destino, celda);

		// Get the name and type of the previous value
		String name = anteriorValor.getName();
		String tipo = anteriorValor.getType();

		// Create the variable
		VariableNode variable = new VariableNode(ArbolDeEjecucion.getNumeroNuevaVariable(), name, tipo, this);

		// Assign value
		variable = setValue(variable, value);

		// Store
		variable.setOldValue(anteriorValor);

		// If variable is the caller object
		if (destino == Method.CallerObject) {

			// Mark the caller object as modified
			objetoLlamador.setAsModified();

		}

		// Store the variable
		setVariable(destino, celda, variable);

	}
	
	
	// Builds the tree of variables for a value iteratively (depth first), keeping
	// explicit stacks of the pending values, variables and next child index
	@SuppressWarnings("null")
	private VariableNode setValue(VariableNode variable, Value value) {

		int numHijoAVisitar = 0;
		boolean terminado = false;
		VariableNode variablePadre = null;
		
		//ArrayList para guardar los valores no primitivos (arrays y objetos) y 
		//las variables correspondientes pendientes de terminar
		ArrayList<Value> valores = new ArrayList<Value>();
		ArrayList<VariableNode> variables = new ArrayList<VariableNode>();
		
		//ArrayList donde almaceno el siguiente hijo a visitar de cada nivel
		ArrayList<Integer> bifurcaciones = new ArrayList<Integer>();
		
		//variable original
		VariableNode variableOrigen = variable;
		
		// Iterative depth-first walk. valores, variables and bifurcaciones work as one stack.
		// Entry k holds a pending parent value, its node and the child index to resume at. All
		// three always have the same size and are popped together at index size-1. Each pass
		// treats the current value as a leaf, as a parent whose children are all done, or steps
		// into its next child.
		do{
			//Saco el número de hijos si no es primitiva
			int numHijos = getNumHijos(value);
			
			//caso hoja: asigno el valor y vuelvo hacia arriba
			if(numHijos == 0){
				
				// Leaf text: a null reference gives "null", primitives and strings keep their
				// value, a zero-length array gives "empty", void gives "void" and an object with
				// no fields gives an empty string.
				if(value == null){
					variable.setValue("null");
				}else{
					
					//Marco las variables primitivas con su valor
					if ((value instanceof PrimitiveValue) || (value instanceof StringReference))
						variable.marcarComoPrimitiva(value);
					else if (value instanceof ArrayReference) {
						variable.setValue("empty");
					} else if (value instanceof VoidValue) {
						variable.setValue("void");
					} else {
						variable.setValue("");
					}
				}
				
					
				//Si es el origen: terminado
				if(variable == variableOrigen)
					terminado = true;
				else{
					//Lo saco del array
					int elementoASacar = bifurcaciones.size() - 1;
					
					// Popping restores the parent and sets numHijoAVisitar to the saved index.
					// That index was stored already incremented, so the parent resumes with its
					// following child.
					value = valores.remove(elementoASacar);
					variable =  variables.remove(elementoASacar);
					
					numHijoAVisitar = bifurcaciones.remove(elementoASacar);
				}
				
				
			}else if(numHijoAVisitar == numHijos){ //caso en el que ya he recorrido todos los hijos
				// Arrays get their text only here, after every element is filled, so
				// evaluarVariableArray reads final child values.
				if(value instanceof ArrayReference)
					this.evaluarVariableArray(variable, value);
				
				//Si es el origen: terminado
				if(variable == variableOrigen)
					terminado = true;
				else{
					//Lo saco del array
					int elementoASacar = bifurcaciones.size() - 1;
					value = valores.remove(elementoASacar);
					variable =  variables.remove(elementoASacar);
					numHijoAVisitar = bifurcaciones.remove(elementoASacar);
				}
				
			}else{// caso general: visito el siguiente hijo
				
				//Asigno el valor de padre
				Value valuePadre = value;
				String nombreVariable;
				String tipoVariable;
				
				//Para encontrar el hijo
				if(value instanceof ArrayReference){
					ArrayReference auxArray = (ArrayReference) value;
					
					// setIsArray runs when stepping into element 0, so only arrays with at least
					// one element are marked.
					if(numHijoAVisitar == 0){
						//Marco la variable como array
						variable.setIsArray(true);
					}
					
					// nombre del hijo = nombre de su padre + el indice
					nombreVariable = variable.getName() + "[" + numHijoAVisitar +"]";
					
					tipoVariable = ((ArrayType) value.type()).componentTypeName();
					// valor del array en esa posicion
					value = auxArray.getValue(numHijoAVisitar);
					
				}else if(value instanceof ObjectReference){
					ObjectReference auxObject = (ObjectReference) value;
					// This must be the same field list getNumHijos counts, so numHijoAVisitar
					// indexes the same fields.
					List<Field> auxFields = auxObject.referenceType()
							.fields();
					
					// campo en la posicion numHijoAVisitar
					Field celda = auxFields.get(numHijoAVisitar);
					
					nombreVariable = celda.name();
					tipoVariable = celda.typeName();
					//y el hijo
					value = auxObject.getValue(celda);
					
				}else{
					nombreVariable = "";
					tipoVariable = "";
				}
				
		
				//id del hijo (para ver si se ha repetido)
				boolean objetoYaExistente = false;
				Long id = new Long(0);
				
				//Cojo la id para HashTable si tiene hijos
				if((value == null) || (getNumHijos(value) == 0)){
					objetoYaExistente = false;
				}else{
				
					// The cast also holds for arrays, because in JDI ArrayReference extends
					// ObjectReference, and only arrays and objects have children.
					ObjectReference objAux = (ObjectReference) value;
					id = new Long(objAux.uniqueID());
					objetoYaExistente = getObjectTable().containsKey(id);
				}
				
				//si el objeto ya existe, solo lo enlazo
				if (objetoYaExistente) {
					
					
					// An object already in objectTable is linked as a child, not walked again.
					// Shared references stay one node and cycles end here. The walk stays on the
					// parent and moves to its next child.
					variablePadre = variable;
					variable = getObjectTable().get(id);
		
					//anyadir hijo
					variablePadre.anyadirHijo(variable);
					
					//vuelvo al padre y sigo con el siguiente hijo del mismo nivel
					value = valuePadre;
					variable = variablePadre;
					numHijoAVisitar++;
										
				} else {
					
					//guardo el valor del padre
					valores.add(valuePadre);
					
					//guardo la variable del padre
					variables.add(variable);
					
					//guardo el índice que deberá visitarse al volver
					bifurcaciones.add(numHijoAVisitar + 1);
					
					
					// The new child goes into objectTable before its own children are visited, so
					// a field pointing back to it links to this node instead of descending again.
					variablePadre = variable;
					variable = new VariableNode(ArbolDeEjecucion.getNumeroNuevaVariable(), nombreVariable, tipoVariable, this);
					
					//Anyado el id al cache y el hijo en el arbol
					getObjectTable().put(id, variable);
					//anyadir hijo
					variablePadre.anyadirHijo(variable);
					numHijoAVisitar = 0;
					
				}
				
			}
		}while(!terminado);
				
		//devuelvo la raiz del subarbol
		return variableOrigen;
	}
	
	// Gets the number of hijos of each value
	private int getNumHijos(Value value){
		
		// The child count drives the walk. It is 0 for null, primitives and strings, the length
		// for arrays, and the number of fields for other objects.
		int numHijos;
		
		ArrayReference auxArray = null;
		ObjectReference auxObject = null;
		List<Field> auxFields = null;
		
		if((value == null) || (value instanceof PrimitiveValue) || (value instanceof StringReference)){
			numHijos = 0;
			
		}else if (value instanceof ArrayReference) {
			
			auxArray = (ArrayReference) value;
			numHijos = auxArray.length();
			
		}else if (value instanceof ObjectReference) {
			
			auxObject = (ObjectReference) value;
			// JDI fields() lists only the fields declared by the object's own type, so inherited
			// fields are neither counted nor visited.
			auxFields = auxObject.referenceType().fields();
			numHijos = auxFields.size();
			
		}else{
			numHijos = 0;
		}
		
		return numHijos;
	}
	
	//Asigna a una variable array el texto con los valores de sus hijos
	private void evaluarVariableArray(VariableNode variable, Value value){
		
			String valor = "[";
			
			// Example: children with values 1, 2 and 3 give "[1,2,3]".
			int numVariablesHijo = variable.getFieldSize();
			for (int i = 0; i < numVariablesHijo; i++) {
				VariableNode variableHijo = variable.getField(i);
				valor +=  variableHijo.getValue();
				if(i+1 < numVariablesHijo)
					valor +=  ",";
			}
			
			valor += "]";
			variable.setValue(valor);
	}
	

	/**
	 * Same destino and celda meaning as getVariable. An unknown destino stores nothing.
	 */
	private void setVariable(int destino, int celda, VariableNode variable) {

		switch (destino) {

		// CallerObject
		case Method.CallerObject:

			if (celda == -1) {

				setObjetoLlamador(variable);
				

			} else {

				setObjetoLlamador(celda, variable);

			}

			break;

		// Arguments
		case Method.Arguments:

			setArgumento(celda, variable);

			break;

		// Return value
		case Method.ReturnValue:

			setValorDeRetorno(variable);

			break;

		}

	}

	private void setObjetoLlamador(VariableNode objetoLlamador) {

		this.objetoLlamador = objetoLlamador;
		
	}

	private void setObjetoLlamador(int celda, VariableNode variable) {

		objetoLlamador.setField(celda, variable);

	}

	/**
	 * Replaces the argument at celda if present, otherwise inserts it there. Vector.add throws
	 * when celda exceeds the size, so new arguments must arrive in order 0, 1, 2 and so on.
	 */
	private void setArgumento(int celda, VariableNode argumento) {

		if (argumentos.size() > celda)
			argumentos.remove(celda);
		argumentos.add(celda, argumento);

	}

	private void setValorDeRetorno(VariableNode valorDeRetorno) {

		this.valorDeRetorno = valorDeRetorno;

	}

	public void borrarInformacionHijos() {

		hijos.clear();

	}

	/**
	 * Loads once. contieneInformacion stops a second call from appending arguments and rules
	 * again. Reads the keys Persistencia_2.obtenerNodo fills (the declaring class under
	 * NombreClaseDeclarador), and the casts need the boxed types it puts there.
	 */
	public void obtenerInformacion(Persistencia_2 persistencia) {

		if (contieneInformacion == false) {

			Hashtable<String, Object> informacionNodo = persistencia.obtenerNodo(numeroNodo);

			nombreClase = (String) informacionNodo.get("NombreClase");
			lineaEnLaClase = ((Integer) informacionNodo.get("LineaEnLaClase"));
			nombreMetodo = (String) informacionNodo.get("NombreMetodo");
			claseDeclarador = (String) informacionNodo.get("NombreClaseDeclarador");

			long numeroObjetoLlamador = ((Long) informacionNodo.get("NumeroObjetoLlamador"));

			// -1 means no caller object, matching what almacenarInformacionBBDD writes. The return
			// value uses the same rule.
			if (numeroObjetoLlamador != -1) {

				// createVariableNode keeps one node per variable number in this method.
				VariableNode objetoLlamador = createVariableNode(numeroObjetoLlamador);
				objetoLlamador.obtenerInformacion(persistencia);
				setObjetoLlamador(objetoLlamador);

			}

			long numeroValorDeRetorno = ((Long) informacionNodo.get("NumeroValorDeRetorno"));

			if (numeroValorDeRetorno != -1) {

				VariableNode valorDeRetorno = createVariableNode(numeroValorDeRetorno);
				valorDeRetorno.obtenerInformacion(persistencia);
				setValorDeRetorno(valorDeRetorno);

			}

			ArrayList<Long> argumentos = persistencia.obtenerArgumentos(this.numeroNodo);

			if (argumentos != null) {

				for (long idArgumento : argumentos) {

					VariableNode argumento = createVariableNode(idArgumento);
					argumento.obtenerInformacion(persistencia);
					this.argumentos.add(argumento);

				}

			}

			// Comma-separated zero-based lines. Example: "3,4,7" gives {3, 4, 7}. An empty string
			// gives an empty array.
			String lineas = (String) informacionNodo.get("Lineas");
			StringTokenizer stLineas = new StringTokenizer(lineas, ",");
			lineasDeCodigo = new int[stLineas.countTokens()];

			for (int i = 0; stLineas.hasMoreTokens(); i++) {

				lineasDeCodigo[i] = Integer.parseInt(stLineas.nextToken());

			}

			directorio = (String) informacionNodo.get("Directorio");
			numeroNodosSubArbol = (Long) informacionNodo.get("NumeroNodosSubArbol");
			numeroNodosSubArbolSinDepurar = (Long) informacionNodo.get("NumeroNodosSubArbolSinDepurar");
			estado = (Integer) informacionNodo.get("Estado");
			depurado = (Boolean) informacionNodo.get("Depurado");
			numeroPadre = (Long) informacionNodo.get("NumeroPadre");
			numeroHijos = (Integer) informacionNodo.get("NumeroHijos");
			// Only child numbers are loaded. hijos references are not filled here.
			numerosHijos = persistencia.obtenerHijosNodo(numeroNodo);
			profundidad = (Integer) informacionNodo.get("Profundidad");
			numeroRules = (Long) informacionNodo.get("NumeroRules");
			numeroRulesSinDepurar = (Long) informacionNodo.get("NumeroRulesSinDepurar");
			rule = Rule.obtenerRule(getSignatura());

			ArrayList<Hashtable<String, Object>> informacionSubReglas = persistencia.obtenerSubReglas(numeroNodo);

			// Every sub-rule goes into rules. Those stored with Depurado false also go into
			// rulesSinDepurar.
			for (Hashtable<String, Object> informacionSubRegla : informacionSubReglas) {

				String signatura = (String) informacionSubRegla.get("Signatura");
				Rule regla = Rule.obtenerRule(signatura);
				rules.add(regla);

				if (((Boolean) informacionSubRegla.get("Depurado")) == false)
					rulesSinDepurar.add(regla);

			}

			this.setContieneInformacion(true);

		}

	}

	public void almacenarInformacionBBDD(Persistencia_2 persistencia) {

		for (int i = 0; i < argumentos.size(); i++) {

			VariableNode argumento = argumentos.get(i);
			argumento.almacenarInformacionBBDD(persistencia);

			// Position i is stored with each argument.
			persistencia.insertarArgumento(numeroNodo, i, argumento.getNumeroVariable());

		}

		for (Method hijo : hijos) {

			persistencia.insertarHijo(numeroNodo, hijo.getNumeroNodo());

		}

		if (objetoLlamador != null)
			objetoLlamador.almacenarInformacionBBDD(persistencia);

		if (valorDeRetorno != null)
			valorDeRetorno.almacenarInformacionBBDD(persistencia);

		Hashtable<String, Object> informacionRegla = new Hashtable<String, Object>();
		informacionRegla.put("Signatura", this.getSignatura());
		informacionRegla.put("RespuestasCorrectas", rule.getRespuestasCorrectas());
		informacionRegla.put("RespuestasIncorrectas", rule.getRespuestasIncorrectas());

		persistencia.insertarRegla(numeroNodo, informacionRegla);

		// Sub-rules are saved in two groups: debugged ones (rules minus pending) flagged true,
		// pending ones flagged false. obtenerInformacion rebuilds both lists from these flags.
		ArrayList<Rule> reglasDepuradas = Rule.disjuntRules(rules, rulesSinDepurar);

		for (Rule regla : reglasDepuradas)
			persistencia.insertarSubRegla(numeroNodo, regla.getNombreRegla(), true);

		for (Rule regla : rulesSinDepurar)
			persistencia.insertarSubRegla(numeroNodo, regla.getNombreRegla(), false);

		Hashtable<String, Object> informacionNodo = new Hashtable<String, Object>();
		informacionNodo.put("NombreClase", nombreClase);
		informacionNodo.put("LineaEnLaClase", lineaEnLaClase);
		informacionNodo.put("NombreMetodo", nombreMetodo);
		informacionNodo.put("ClaseDeclarador", claseDeclarador);
		informacionNodo.put("Signatura", getSignatura());

		if (objetoLlamador != null) {

			informacionNodo.put("NumeroObjetoLlamador", objetoLlamador.getNumeroVariable());

		} else {

			// -1L keeps the value a Long. A plain -1 would box to Integer and fail the (Long) cast
			// on reload.
			informacionNodo.put("NumeroObjetoLlamador", -1L);

		}

		if (valorDeRetorno != null) {

			informacionNodo.put("NumeroValorDeRetorno", valorDeRetorno.getNumeroVariable());

		} else {

			informacionNodo.put("NumeroValorDeRetorno", -1L);

		}

		String separadorLineas = ",";
		String lineas = "";

		// Example: {3, 4, 7} is stored as "3,4,7", the format obtenerInformacion splits on commas.
		if (this.lineasDeCodigo.length > 0) {

			for (int linea : lineasDeCodigo) {

				lineas += linea + separadorLineas;

			}

			lineas = lineas.substring(0, lineas.length() - separadorLineas.length());

		}

		informacionNodo.put("Lineas", lineas);
		informacionNodo.put("Directorio", directorio);
		informacionNodo.put("NumeroNodosSubArbol", numeroNodosSubArbol);
		informacionNodo.put("NumeroNodosSubArbolSinDepurar", numeroNodosSubArbolSinDepurar);
		informacionNodo.put("Estado", estado);
		informacionNodo.put("Depurado", depurado);
		informacionNodo.put("NumeroPadre", numeroPadre);
		informacionNodo.put("NumeroHijos", numeroHijos);
		informacionNodo.put("Profundidad", profundidad);
		informacionNodo.put("NumeroRules", numeroRules);
		informacionNodo.put("NumeroRulesSinDepurar", numeroRulesSinDepurar);
		informacionNodo.put("Signatura", getSignatura());
		
		persistencia.insertarNodo(numeroNodo, informacionNodo);

	}

	/**
	 * Writes only what changes while debugging: the pending counts, the state, the debugged flag
	 * and the sub-rule flags.
	 */
	public void actualizarInformacionBBDD(Persistencia_2 persistencia) {

		ArrayList<Rule> reglasDepuradas = Rule.disjuntRules(rules, rulesSinDepurar);

		for (Rule regla : reglasDepuradas)
			persistencia.actualizarSubRegla(numeroNodo, regla.getNombreRegla(), true);

		for (Rule regla : rulesSinDepurar)
			persistencia.actualizarSubRegla(numeroNodo, regla.getNombreRegla(), false);

		Hashtable<String, Object> informacionNodo = new Hashtable<String, Object>();
		informacionNodo.put("NumeroNodosSubArbolSinDepurar", numeroNodosSubArbolSinDepurar);
		informacionNodo.put("Estado", estado);
		informacionNodo.put("Depurado", depurado);
		informacionNodo.put("NumeroRulesSinDepurar", numeroRulesSinDepurar);

		persistencia.actualizarNodo(numeroNodo, informacionNodo);

	}

	public boolean getContieneInformacion() {
		return contieneInformacion;
	}

	protected void setContieneInformacion(boolean contieneInformacion) {
		this.contieneInformacion = contieneInformacion;
	}

}
