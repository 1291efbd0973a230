package RalvaRio;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Clase que almacena la información relativa a la regla de un árbol de
 * ejecución. En ella se almacenan el nombre de la regla y atributos que se
 * utilizan para realizar el juicio relativo a cada una de las preguntas.
 * 
 */
public class Rule {

	/**
	 * Identificador de estado al que se quiere hacer referencia.
	 */
	public static int RIGHT = 0;
	/**
	 * Identificador de estado al que se quiere hacer referencia.
	 */
	public static int WRONG = 1;
	/**
	 * Identificador de estado al que se quiere hacer referencia.
	 */
	public static int DIVISION = 2;

	/**
	 * Tabla hash donde se almacenan las reglas que hay en el sistema. La clave
	 * de esta tabla hash es el nombre de la regla, mientras que el objeto es
	 * una referencia a la regla.
	 */
	private static Hashtable<String, Rule> rules = new Hashtable<String, Rule>();

	/**
	 * Nombre de la regla.
	 */
	private String nombreRegla;
	/**
	 * Respuestas correctas que se han dado a la pregunta formulada en el árbol.
	 */
	private int respuestasCorrectas;
	/**
	 * Respuestas incorrectas que se han dado a la pregunta formulada en el
	 * árbol.
	 */
	private int respuestasIncorrectas;

	/**
	 * Constructor de la clase Rule para las reglas por defecto.
	 * 
	 * @param nombreRegla
	 *            Nombre de la regla.
	 */
	private Rule(String nombreRegla) {
		this.nombreRegla = nombreRegla;
		respuestasCorrectas = 0;
		respuestasIncorrectas = 0;
	}

	/**
	 * 
	 * @param nombreRegla
	 *            Nombre de la regla.
	 * @param respuestasCorrectas
	 *            Número de respuestas correctas para la regla.
	 * @param respuestasIncorrectas
	 *            Número de respuestas incorrectas para la regla.
	 */
	private Rule(String nombreRegla, int respuestasCorrectas,
			int respuestasIncorrectas) {
		this(nombreRegla);
		this.respuestasCorrectas = respuestasCorrectas;
		this.respuestasIncorrectas = respuestasIncorrectas;
	}

	/**
	 * Crea una nueva regla sin ningún dato y con el nombre que le coloca como
	 * parámetro o devuelve una referencia a la regla con ese nombre si ésta ya
	 * existe en la tabla hash que almacena todas las reglas. La referencia a la
	 * nueva regla se almacena en la tabla hash de reglas.
	 * 
	 * @param nombreRegla
	 *            Nombre de la regla.
	 * 
	 * @return Rule Referencia a la regla creada o obtenida.
	 */
	public static Rule createRule(String nombreRegla) {
		// There is one rule per name in a shared static table, so every caller asking for a name
		// gets the same object. unionRules and disjuntRules depend on this because Rule does not
		// override equals, so contains compares identity.
		Rule nodo = rules.get(nombreRegla);
		if (nodo == null) {
			nodo = new Rule(nombreRegla);
			rules.put(nombreRegla, nodo);
		}
		return nodo;
	}

	/**
	 * Crea una nueva regla con los datos obtenidos como parámetros y el nombre
	 * pasado o devuelve una referencia a la regla con ese nombre si ésta ya
	 * existe en la tabla hash que almacena todas las reglas. La referencia a la
	 * nueva regla se almacena en la tabla hash de reglas.
	 * 
	 * @param nombreRegla
	 *            Nombre de la regla.
	 * @param respuestasCorrectas
	 *            Número de respuestas correctas para la regla.
	 * @param respuestasIncorrectas
	 *            Número de respuestas incorrectas para la regla.
	 * 
	 * @return Rule Referencia a la regla creada o obtenida.
	 */
	public static Rule createRule(String nombreRegla, int respuestasCorrectas,
			int respuestasIncorrectas) {
		// If the name already exists, the given counts are ignored and the stored rule is returned
		// unchanged.
		Rule nodo = rules.get(nombreRegla);
		if (nodo == null) {
			nodo = new Rule(nombreRegla, respuestasCorrectas,
					respuestasIncorrectas);
			rules.put(nombreRegla, nodo);
		}
		return nodo;
	}

	/**
	 * Recupera de la tabla hash de reglas del sistema la regla cuyo nombre se
	 * pasa como parámetro.
	 * 
	 * @param nombreRegla
	 *            Nombre de la regla.
	 * 
	 * @return Rule Referencia a la regla obtenida.
	 */
	public static Rule obtenerRule(String nombreRegla) {
		// Returns null for a name never created, or one created before the last deleteRules.
		return rules.get(nombreRegla);
	}

	/**
	 * Elimina todas las reglas almacenadas en el sistema.
	 */
	public static void deleteRules() {
		// The table is replaced, not cleared. Rule objects still held elsewhere keep their counts,
		// and a later createRule with the same name makes a separate object.
		rules = new Hashtable<String, Rule>();
	}

	/**
	 * Incrementa uno de los estados de la regla.
	 * 
	 * @param nombreRegla
	 *            Nombre de la regla.
	 * @param estado
	 *            Estado a incrementar.
	 */
	public static void incrementarEstado(String nombreRegla, int estado) {
		// Only Method's WRONG, RIGHT and TRUSTED act here. WRONG counts an incorrect answer, RIGHT
		// and TRUSTED count a correct one, and any other code is ignored. The rule must already
		// exist, otherwise the call throws a NullPointerException.
		if (estado == Method.WRONG || estado == Method.RIGHT || estado == Method.TRUSTED) {
			Rule regla = obtenerRule(nombreRegla);
			if (estado == Method.WRONG)
				regla.incrementarRespuestasIncorrectas();
			else
				regla.incrementarRespuestasCorrectas();
		}
	}

	/**
	 * Decrementa uno de los estados de la regla.
	 * 
	 * @param nombreRegla
	 *            Nombre de la regla.
	 * @param estado
	 *            Estado a decrementar.
	 */
	public static void decrementarEstado(String nombreRegla, int estado) {
		// Uses the same codes as incrementarEstado. Nothing checks the lower bound, so counts can
		// drop below zero.
		if (estado == Method.WRONG || estado == Method.RIGHT || estado == Method.TRUSTED) {
			Rule regla = obtenerRule(nombreRegla);
			if (estado == Method.WRONG)
				regla.decrementarRespuestasIncorrectas();
			else
				regla.decrementarRespuestasCorrectas();
		}
	}

	/**
	 * Obtiene el valor de uno de los estados de la regla.
	 * 
	 * @param nombreRegla
	 *            Nombre de la regla.
	 * @param estado
	 *            Estado a obtener.
	 * @return double Valor del estado pasado como parámetro.
	 */
	public static double obtenerEstado(String nombreRegla, int estado) {
		// Codes here are RIGHT, WRONG and DIVISION; any other code returns -1.
		if (estado == WRONG || estado == RIGHT || estado == DIVISION) {
			Rule regla = obtenerRule(nombreRegla);
			if (estado == WRONG)
				return regla.getRespuestasIncorrectas();
			else if (estado == RIGHT)
				return regla.getRespuestasCorrectas();
			else if (estado == DIVISION)
				return regla.getDivision();
		}
		return -1;
	}

	/**
	 * Realiza una uninón de las reglas.
	 * 
	 * @param rules1
	 *            1º parte de la unión.
	 * @param rules2
	 *            2º parte de la unión.
	 * @return ArrayList<Rule> Vector de reglas con la unión de ambas entradas.
	 */
	public static ArrayList<Rule> unionRules(ArrayList<Rule> rules1,
			ArrayList<Rule> rules2) {
		// The copy is shallow: neither input list is modified, but the Rule objects are shared.
		// The result keeps the order of rules1, then adds rules from rules2 not yet present. A
		// rule repeated in rules2 is added once, while duplicates already in rules1 stay.
		ArrayList<Rule> rules = (ArrayList<Rule>) rules1.clone();
		int numReglas = rules2.size();
		for (int i = 0; i < numReglas; i++) {
			Rule regla = rules2.get(i);
			if (!rules.contains(regla)) {
				rules.add(regla);
			}
		}
		return rules;
	}

	/**
	 * Realiza una resta de las reglas.
	 * 
	 * @param rules1
	 *            1º parte de la resta.
	 * @param rules2
	 *            2º parte de la resta.
	 * @return ArrayList<Rule> Vector de reglas con la resta de ambas entradas.
	 */
	public static ArrayList<Rule> disjuntRules(ArrayList<Rule> rules1,
			ArrayList<Rule> rules2) {
		ArrayList<Rule> rules = (ArrayList<Rule>) rules1.clone();
		int numReglas = rules1.size();
		// The loop walks backwards so that removing index i does not shift elements still to be
		// checked. Every occurrence of a rule found in rules2 is removed.
		for (int i = numReglas - 1; i >= 0; i--) {
			if (rules2.contains(rules.get(i))) {
				rules.remove(i);
			}
		}
		return rules;
	}

	// Métodos 'getters'

	/**
	 * Obtiene el nombre de la regla.
	 * 
	 * @return String Nombre de la regla.
	 */
	public String getNombreRegla() {
		return nombreRegla;
	}

	/**
	 * Obtiene el número de respuestas por las que el usuario ha considerado que
	 * la regla es correcta.
	 * 
	 * @return int Respuestas correctas.
	 */
	public int getRespuestasCorrectas() {
		return respuestasCorrectas;
	}

	/**
	 * Obtiene el número de respuestas por las que el usuario ha considerado que
	 * la regla es incorrecta.
	 * 
	 * @return int Respuestas incorrectas.
	 */
	public int getRespuestasIncorrectas() {
		return respuestasIncorrectas;
	}

	/**
	 * Obtiene la razón entre el número de respuestas incorrectas y el número de
	 * respuestas totales de la pregunta.
	 * 
	 * @return double Porcentaje de respuestas incorrectas.
	 */
	public double getDivision() {
		int numRespuestas = respuestasCorrectas + respuestasIncorrectas;
		// With no answers yet this returns 0.5 instead of dividing by zero.
		if (numRespuestas == 0)
			return 0.5;
		// Multiplying by 1.0 forces floating division; for example, 3 correct and 1 incorrect give
		// 1/4 = 0.25.
		return respuestasIncorrectas * 1.0 / numRespuestas;
	}

	// Métodos 'setters'

	/**
	 * Establece el valor de las respuestas correctas en la regla.
	 * 
	 * @param respuestasCorrectas
	 *            Número de respuestas correctas a asignar.
	 */
	public void setRespuestasCorrectas(int respuestasCorrectas) {
		this.respuestasCorrectas = respuestasCorrectas;
	}

	/**
	 * Establece el valor de las respuestas incorrectas en la regla.
	 * 
	 * @param respuestasIncorrectas
	 *            Número de respuestas incorrectas a asignar.
	 */
	public void setRespuestasIncorrectas(int respuestasIncorrectas) {
		this.respuestasIncorrectas = respuestasIncorrectas;
	}

	/**
	 * Incremente el número de respuestas correctas de la regla.
	 */
	public void incrementarRespuestasCorrectas() {
		respuestasCorrectas++;
	}

	/**
	 * Incremente el número de respuestas incorrectas de la regla.
	 */
	public void incrementarRespuestasIncorrectas() {
		respuestasIncorrectas++;
	}

	/**
	 * Decremente el número de respuestas correctas de la regla.
	 */
	public void decrementarRespuestasCorrectas() {
		respuestasCorrectas--;
	}

	/**
	 * Decremente el número de respuestas incorrectas de la regla.
	 */
	public void decrementarRespuestasIncorrectas() {
		respuestasIncorrectas--;
	}
}
