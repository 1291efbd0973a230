package RalvaRio;

import Persistencia.Persistencia_2;

import com.sun.jdi.ArrayReference;
import com.sun.jdi.BooleanValue;
import com.sun.jdi.ByteValue;
import com.sun.jdi.CharValue;
import com.sun.jdi.DoubleValue;
import com.sun.jdi.Field;
import com.sun.jdi.FloatValue;
import com.sun.jdi.IntegerValue;
import com.sun.jdi.LongValue;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.PrimitiveValue;
import com.sun.jdi.ShortValue;
import com.sun.jdi.StringReference;
import com.sun.jdi.Value;
import com.sun.jdi.VoidValue;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Clase que se utiliza para almacenar y visualizar las variables locales que se
 * encuentran en un nodo Method de la estructura del árbol.
 * 
 */
public class VariableNode {

	/**
	 * Número que almacena el identificador de la variable.
	 */
	private long numeroVariable;
	/**
	 * Nombre que tiene la variable.
	 */
	private String _name;
	/**
	 * Tipo de la variable. Si es primitiva se necesita puede guardar como char,
	 * int,...; mientras q si no es primitiva se almacena su clase completa,
	 * java.lang.String.
	 */
	private String _type;
	/**
	 * Método en el cual se encuentra la variable.
	 */
	private Method _method;
	/**
	 * Valor de la variable representado como cadena de texto.
	 */
	private String _value;
	/**
	 * Vector con las variables miembro de la variable, en caso de que ésta sea
	 * una variable compleja.
	 */
	private Vector<VariableNode> _fields;
	/**
	 * Valor que indica si la variable ha ha sido modificada desde la versión
	 * anterior.
	 */
	private boolean _isModified;
	/**
	 * Valor que indica si la variable es un primitiva.
	 */
	private boolean _isPrimitive;
	/**
	 * Valor que indica si es una variable de tipo Array.
	 */
	private boolean _isArray;
	/**
	 * Referencia a la versión anterior de la variable. Si esta referencia es
	 * nula, se considerará que es una variable nueva.
	 */
	private VariableNode _oldValue;

	/**
	 * Constructor de la clase VariableNode cuando se encuentra una nueva
	 * variable local cuyo tipo es complejo, por esto hay que crear un nuevo
	 * nodo y después habrá inicializar sus campos.
	 * 
	 * @param numeroVariable
	 *            Identificador de la variable.
	 * @param method
	 *            Método al que pertenece la variable.
	 */
	public VariableNode(long numeroVariable, Method method) {
		// Name, type and value start empty and the fields vector is created here, so getFields and
		// getFieldSize never see null after construction.
		this.numeroVariable = numeroVariable;
		_method = method;
		_name = "";
		_type = "";
		_value = "";
		_fields = new Vector<VariableNode>();
		_isModified = false;
		_isPrimitive = false;
		_isArray = false;
		_oldValue = null;
	}

	/**
	 * Constructor de la clase VariableNode cuando se tiene información
	 * suficiente de la variable como para poder crear esta, sin dependencia de
	 * otros nodos. Después se obtendrá una referencia al nodo para poder
	 * rellenar los campos que sean nodos complejos.
	 * 
	 * @param name
	 *            Nombre de la variable.
	 * @param type
	 *            Tipo de dato de la variable. Si no es primitivo, no se
	 *            asignará un tipo concreto.
	 * @param metodo
	 *            Método al que pertenece la variable.
	 */
	public VariableNode(long numeroVariable, String name, String type,
			Method metodo) {
		this(numeroVariable, metodo);
		_name = name;
		_type = type;
		_isModified = false;
	}

	/**
	 * Crea una copia de la variable con un nuevo identificador. El vector de
	 * campos se copia de forma superficial.
	 * 
	 * @return Copia de la variable.
	 */
	public Object clone() {
		// The copy always gets a fresh id from ArbolDeEjecucion, so it is stored as its own
		// database row. The fields vector is copied, but its child nodes and _oldValue are shared
		// with the original.
		VariableNode aux = new VariableNode(
				ArbolDeEjecucion.getNumeroNuevaVariable(), _method);
		if (_name != null) {
			aux._name = new String(_name);
		}
		aux._isArray = _isArray;
		aux._isPrimitive = _isPrimitive;
		aux._isModified = _isModified;
		if (_fields != null) {
			aux._fields = (Vector<VariableNode>) _fields.clone();
		}
		aux._oldValue = _oldValue;
		if (_value != null) {
			aux._value = new String(_value);
		}
		if (_type != null) {
			aux._type = new String(_type);
		}
		return aux;
	}

	public long getNumeroVariable() {
		return numeroVariable;
	}

	/**
	 * Devuelve el nombre del tipo de la variable.
	 * 
	 * @return Nombre del tipo de la variable
	 */
	public String getType() {
		return _type;
	}

	/**
	 * Devuelve el valor de la variable.
	 * 
	 * @return String valor de la variable
	 */
	public String getValue() {
		return _value;
	}

	/**
	 * Devuelve el nombre de la variable.
	 * 
	 * @return String nombre de la variable
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Devuelve los campos de la variable en un vector. Si la variable no es una
	 * variable compleja, el vector estará vacío.
	 * 
	 * @return Vector campos de la variable
	 */
	public Vector<VariableNode> getFields() {
		return _fields;
	}

	public VariableNode getField(int numField) {
		return _fields.get(numField);
	}

	public VariableNode getOldValue() {
		return _oldValue;
	}

	public int getFieldSize() {
		return _fields.size();
	}

	// Métodos 'setters' //

	/**
	 * Establece el nombre de la variable.
	 * 
	 * @param name
	 *            Nombre a asignar a la variable.
	 */
	public void setName(String name) {
		_name = name;
	}

	/**
	 * Establece el tipo de la variable.
	 * 
	 * @param type
	 *            Nombre del tipo a asignar a la variable.
	 */
	public void setType(String type) {
		_type = type;
	}

	/**
	 * Establece si el la variable es un array o no.
	 * 
	 * @param isArray
	 *            Tipo a asignar a la variable.
	 */
	public void setIsArray(boolean isArray) {
		_isArray = isArray;
	}

	/**
	 * Sustituye un campo de la variable.
	 * 
	 * @param celda
	 *            Posición de la celda a modificar la variable.
	 * @param variable
	 *            Nuevo valor de la variable.
	 */
	public void setField(int celda, VariableNode variable) {
		// Removing and then inserting at the same index keeps the other fields in place. celda
		// must be an existing index.
		_fields.remove(celda);
		_fields.add(celda, variable);
	}

	/**
	 * Establece un nuevo valor para la variable que se almacena en un objeto
	 * Value.
	 * 
	 * @param _value
	 *            Valor a asignar a la variable.
	 * @param objectReferences
	 *            Tabla hash de referencias a otros objetos para que no se creen
	 *            multiples referencias a un mismo objeto.
	 */
	public void setValue(Value _value,
			Hashtable<Long, VariableNode> objectReferences) {
		// A null value only sets the text "null"; type, flags and fields keep whatever they held.
		if (_value == null) {
			this._value = "null";
			return;
		} else if (_value instanceof PrimitiveValue
				|| _value instanceof StringReference) { // La variable es
			// primitiva (cuyos valores
			// coinciden con los tipos
			// del cuadro de abajo) o
			// de tipo String.
			marcarComoPrimitiva(_value);
		} else { // La variable no es de tipo primitivo ni de tipo String.
			// The order of the tests matters. In JDI, StringReference and ArrayReference are both
			// ObjectReference, so strings must be caught above and arrays before the generic
			// object branch.
			_isPrimitive = false;
			if (_value instanceof VoidValue) { // La variable es void
				marcarComoVoid();
			}
			else if (_value instanceof ArrayReference) { // La variable es un
				// array y hay que
				// analizarla.
				ArrayReference aux = (ArrayReference) _value;
				VariableNode aux2 = null;
				_isArray = true;
				_fields = new Vector<VariableNode>();
				// An empty array returns here with no children and without writing _value.
				if (aux.length() == 0) {
					return;
				}
				String nombreVariable = "";
				String tipo = "";
				// The text joins the children's values; an int array holding 1, 2, 3 becomes
				// "[1,2,3]".
				this._value = "[";
				for (int i = 0; i < aux.length(); i++) {
					Value value = aux.getValue(i);
					// Obtenemos datos especificos de la variable.
					nombreVariable = _name + "[" + i + "]";
					if (value != null) {
						// tipo is refreshed only for non-null elements, so it carries over from
						// the previous element.
						tipo = value.type().name();
					}
					if (value instanceof PrimitiveValue
							|| value instanceof StringReference) {
						aux2 = new VariableNode(
								ArbolDeEjecucion.getNumeroNuevaVariable(),
								nombreVariable, tipo, _method);
						aux2.setValue(value, objectReferences);
					} else if (value instanceof ArrayReference
							|| value instanceof ObjectReference) { // El elemento
						// del
						// array
						// es
						// complejo
						ObjectReference objAux = (ObjectReference) value;
						Long id = new Long(objAux.uniqueID());
						// Objects are matched by JDI uniqueID, so an object reached again through
						// this table reuses its existing node.
						if (objectReferences.containsKey(id)) { // La variable
							// ya se
							// ha
							// analizado
							// dentro
							// de la
							// misma
							// variable,
							// lo que es
							// recursivo.
							aux2 = objectReferences.get(id);
						} else { // El elemento del array no es recursivo y no
							// ha
							// sido analizado anteriormente.
							aux2 = new VariableNode(
									ArbolDeEjecucion.getNumeroNuevaVariable(),
									nombreVariable, tipo, _method);
							// The node is registered before its own setValue runs, so a cycle back
							// to this object finds it instead of recursing without end.
							objectReferences.put(id, aux2);
							aux2.setValue(value, objectReferences);
						}
					} else if(value instanceof VoidValue) {
						aux2 = new VariableNode(
								ArbolDeEjecucion.getNumeroNuevaVariable(),
								nombreVariable, tipo, _method);
						aux2.setValue(value, objectReferences);
					}
					// A null element takes the array type minus its last two characters; for
					// example, "int[]" gives "int". _type must end in "[]" here.
					if (value == null) {
						aux2 = new VariableNode(
								ArbolDeEjecucion.getNumeroNuevaVariable(),
								nombreVariable,
								_type.substring(0, _type.length() - 2), _method);
						aux2._value = "null";
					}
					_fields.add(aux2);
					this._value = this._value + aux2._value;
					if (i + 1 < aux.length())
						this._value = this._value + ",";
				}
				this._value = this._value + "]";
			} else if (_value instanceof ObjectReference) { // La variable es
				// un objeto complejo
				ObjectReference aux = (ObjectReference) _value;
				// fields() lists only the fields declared by the object's own type, not inherited
				// ones. A type declaring none returns before _fields is replaced. Objects never
				// get a text value in this branch; only their children are built.
				List<Field> auxFields = aux.referenceType().fields();
				VariableNode aux2 = null;
				if (auxFields.isEmpty())
					return;
				_fields = new Vector<VariableNode>();
				for (int i = 0; i < auxFields.size(); i++) {
					Value value = aux.getValue(auxFields.get(i));
					String nombreVariable = auxFields.get(i).name();
					String tipo = auxFields.get(i).typeName();
					// A null field becomes a child with its declared type and the value "null".
					if (value == null) { // Tipo complejo y valor nulo
						aux2 = new VariableNode(
								ArbolDeEjecucion.getNumeroNuevaVariable(),
								nombreVariable, tipo, _method);
						aux2.setValue(value, objectReferences);
					} else if (value instanceof PrimitiveValue
							|| value instanceof StringReference) { // El
						// campo
						// es
						// primitivo
						aux2 = new VariableNode(
								ArbolDeEjecucion.getNumeroNuevaVariable(),
								nombreVariable, tipo, _method);
						aux2.setValue(value, objectReferences);
					} else if (value instanceof ArrayReference
							|| value instanceof ObjectReference) { // El
						// campo
						// es
						// complejo
						ObjectReference objAux = (ObjectReference) value;
						Long idObjeto = new Long(objAux.uniqueID());
						if (objectReferences.containsKey(idObjeto)) { // La
							// variable
							// ya
							// se
							// ha
							// analizado
							// dentro
							// de
							// la
							// misma
							// variable,
							// lo
							// que
							// es
							// recursivo.
							aux2 = objectReferences.get(idObjeto);
						} else { // El campo no es recursivo y no
							// ha
							// sido analizado anteriormente.
							aux2 = new VariableNode(
									ArbolDeEjecucion.getNumeroNuevaVariable(),
									nombreVariable, tipo, _method);
							// As with array elements, the node is registered before recursing so
							// that cycles terminate.
							objectReferences.put(idObjeto, aux2);
							aux2.setValue(value, objectReferences);
						}
					} else if(value instanceof VoidValue) {
						aux2 = new VariableNode(
								ArbolDeEjecucion.getNumeroNuevaVariable(),
								nombreVariable, tipo, _method);
						aux2.setValue(value, objectReferences);
					}
					_fields.add(aux2);
				}
			}
		}
	}

	/**
	 * Esablece el valor de la variable como una línea directa
	 * 
	 * @param valor
	 *            String con el valor de la variable.
	 */
	public void setValue(String valor) {
		_value = valor;
	}

	/**
	 * Asigna una nueva referencia a la versión anterior de la variable.
	 * 
	 * @param value
	 *            Referencia a la nueva clase que se asigna a la versión
	 *            anterior.
	 */
	public void setOldValue(VariableNode value) {
		// Passing null is ignored. Any non-null old value also flags the variable as modified.
		if (value != null) {
			_isModified = true;
			_oldValue = value;
		}
	}

	/**
	 * Marca la variable como una variable de tipo primitivo (ej. char, int,
	 * ...).
	 * 
	 * @param _value
	 *            Valor al cual se le marca como primitivo.
	 */
	public void marcarComoPrimitiva(Value _value) {
		// _isPrimitive is set for strings too. The type labels are this class's own: int is stored
		// as "integer" and a string as "String".
		_isPrimitive = true;
		if (_value instanceof BooleanValue) {
			_type = "boolean";
			this._value = String.valueOf(((BooleanValue) _value).booleanValue());
		} else if (_value instanceof ByteValue) {
			_type = "byte";
			this._value = String.valueOf(((ByteValue) _value).byteValue());
		} else if (_value instanceof CharValue) {
			_type = "char";
			this._value = String.valueOf(((CharValue) _value).charValue());
		} else if (_value instanceof FloatValue) {
			_type = "float";
			this._value = String.valueOf(((FloatValue) _value).floatValue());
		} else if (_value instanceof DoubleValue) {
			_type = "double";
			this._value = String.valueOf(((DoubleValue) _value).doubleValue());
		} else if (_value instanceof IntegerValue) {
			_type = "integer";
			this._value = String.valueOf(((IntegerValue) _value).intValue());
		} else if (_value instanceof LongValue) {
			_type = "long";
			this._value = String.valueOf(((LongValue) _value).longValue());
		} else if (_value instanceof ShortValue) {
			_type = "short";
			this._value = String.valueOf(((ShortValue) _value).shortValue());
		} else if (_value instanceof StringReference) {
			_type = "String";
			this._value = ((StringReference) _value).value();
		}
	}

	/**
	 * Marca a la variable como void.
	 */
	private void marcarComoVoid() {
		_type = "void";
		_value = "void";
	}

	/**
	 * Añade un nuevo hijo a la variable.
	 * 
	 * @param variable
	 *            Nueva referencia a la variable.
	 */
	public void anyadirHijo(VariableNode variable) {
		_fields.add(variable);
	}

	/**
	 * Borra a un hijo de la variable.
	 * 
	 * @param variable
	 *            Referencia a la variable.
	 */
	public void borrarHijo(VariableNode variable) {
		_fields.remove(variable);
	}

	/**
	 * Pasa una referencia de una variable a la versión anterior.
	 * 
	 * @param indice
	 *            Indice de la variable a pasar a anterior.
	 */
	public void pasarAOldValue(int indice) {
		// The old value is a clone with a new id, so it is saved as a separate row. It still
		// shares the child nodes of the current value.
		VariableNode variableACambiar = _fields.get(indice);
		variableACambiar.setOldValue((VariableNode) variableACambiar.clone());
	}

	/**
	 * Marca a una variable como modificada
	 */
	public void setAsModified() {
		_isModified = true;
	}

	/**
	 * Inicializa la variable a partir de un objeto Value sin analizar sus
	 * campos.
	 * 
	 * @param value
	 *            Valor a asignar a la variable.
	 * @param objectReferences
	 *            Tabla hash de referencias a otros objetos.
	 */
	public void setValue2(Value value,
			Hashtable<Long, VariableNode> objectReferences) {
		// Unlike setValue, this builds no children. It only sets the flags, empties _fields and,
		// for arrays, starts _value with "[". Objects keep their previous text.
		if (value == null) {
			_value = "null";
			return;
		} else if (value instanceof PrimitiveValue
				|| value instanceof StringReference) { // La variable es
			// primitiva (cuyos valores
			// coinciden con los tipos
			// del cuadro de abajo) o
			// de tipo String.
			_isPrimitive = true;
			marcarComoPrimitiva(value);
		} else if (value instanceof ArrayReference
				|| value instanceof ObjectReference) {
			boolean vacio = false;
			_isPrimitive = false;
			_fields = new Vector<VariableNode>();
			if (value instanceof ArrayReference) {
				_isArray = true;
				_value="[";
				ArrayReference auxArray = (ArrayReference) value;
				if (auxArray.length() == 0) {
					vacio = true;
				}
			} else if (value instanceof ObjectReference) {
				ObjectReference auxObject = (ObjectReference) value;
				List<Field> auxFields = auxObject.referenceType().fields();
				if (auxFields.isEmpty()) {
					vacio = true;
				}
			}
		}
	}

	public boolean isModified() {
		return _isModified;
	}

	public boolean isPrimitive() {
		return _isPrimitive;
	}

	public boolean isArray() {
		return _isArray;
	}

	public String toString() {
		return toString(0);
	}

	/**
	 * Define la forma en la que se considera la variable para su inspección.
	 * 
	 * @param tab
	 *            Número de sangrados a realizar en la hora de imprimir la
	 *            información.
	 * 
	 * @return String de la variable.
	 */
	public String toString(int tab) {
		return toString(tab, new Vector<VariableNode>());
	}

	/**
	 * Representación de la variable con sangrado; la variable se añade al
	 * vector de variables recorridas.
	 * 
	 * @param tab
	 *            Número de sangrados.
	 * @param traversed
	 *            Variables ya recorridas.
	 * @return String de la variable.
	 */
	public String toString(int tab, Vector<VariableNode> traversed) {
		String tabAux = "";
		for (int i = 0; i < tab; i++) {
			// Each tab level adds " | | | "; tab 2 prefixes it twice.
			tabAux += " | | | ";
		}
		// VARIABLE SIMPLE
		String aux = tabAux + "[Variable: " + _name + " Type: " + _type;
		aux += ((_isModified) ? " Modified " : "") + " Value: " + _value + "]";
		// Children are not printed; the node is only recorded in traversed for the caller.
		traversed.add(this);
		return aux;
	}

	/**
	 * Define la forma en la que se considera la variable para su inspección.
	 * 
	 * @param tab
	 *            Número de sangrados a realizar en la hora de imprimir la
	 *            información.
	 * 
	 * @return String de la variable.
	 */
	public String toStringSimple(int tab) {
		String tabAux = "";
		for (int i = 0; i < tab; i++) {
			tabAux += " | | | ";
		}
		// Requires a non-null _value; the constructors set it to the empty string.
		return tabAux + "[Variable: " + _name + " Type: " + _type
				+ ((_isModified) ? " Modified " : "") + "  Value: "
				+ _value.toString() + "]";
	}

	/**
	 * Recupera de la base de datos toda la información relativa a la variable.
	 * 
	 * @param persistencia
	 *            Objeto que almacena y recupera toda la información de la base
	 *            de datos.
	 */
	public void obtenerInformacion(Persistencia_2 persistencia) {
		Hashtable<String, Object> informacionVariable = persistencia
				.obtenerVariable(numeroVariable);
		_name = (String) informacionVariable.get("Nombre");
		_type = (String) informacionVariable.get("Tipo");
		_value = (String) informacionVariable.get("Valor");
		// These entries must be present, because casting a missing entry to Boolean and unboxing
		// it throws.
		_isModified = (Boolean) informacionVariable.get("Modificada");
		_isPrimitive = (Boolean) informacionVariable.get("Primitiva");
		_isArray = (Boolean) informacionVariable.get("Array");
		// Children are loaded for arrays and for any non-primitive. A field already known to the
		// method is reused, so a shared node is loaded from the database only once. Loaded fields
		// are appended to whatever _fields already holds.
		if (_isArray || !_isPrimitive) {
			ArrayList<Long> campos = persistencia.obtenerCampos(numeroVariable);
			if (campos != null) {
				for (long idCampo : campos) {
					VariableNode campo = _method.getVariableNode(idCampo);

					if (campo == null) {
						campo = _method.createVariableNode(idCampo);
						campo.obtenerInformacion(persistencia);
					}
					_fields.add(campo);
				}
			}
		}
		long numeroValorAnterior = (Long) informacionVariable
				.get("IdValorAnterior");
		// -1 marks a variable with no previous version.
		if (numeroValorAnterior != -1) {
			_oldValue = _method.createVariableNode(numeroValorAnterior);
			_oldValue.obtenerInformacion(persistencia);
		}
	}

	/**
	 * Almacena toda la información relativa a la variable en su estado actual.
	 * 
	 * @param persistencia
	 *            Objeto que almacena y recupera toda la información de la base
	 *            de datos.
	 */
	public void almacenarInformacionBBDD(Persistencia_2 persistencia) {
		// A variable already in the database is skipped entirely, including its fields and old
		// value.
		if (!persistencia.existeVariable(numeroVariable)) {
			Hashtable<String, Object> informacionVariable = new Hashtable<String, Object>();
			informacionVariable.put("Nombre", _name);
			informacionVariable.put("Tipo", _type);
			informacionVariable.put("Valor", _value);
			informacionVariable.put("Modificada", _isModified);
			informacionVariable.put("Primitiva", _isPrimitive);
			informacionVariable.put("Array", _isArray);
			// -1 stands for no old value. An old value carrying this node's own id is also stored
			// as -1.
			if (_oldValue != null
					&& numeroVariable != _oldValue.getNumeroVariable()) {
				informacionVariable.put("ValorAnterior",
						_oldValue.getNumeroVariable());
			} else {
				informacionVariable.put("ValorAnterior", (long) -1);
			}
			// This row is written before any field or old value is stored.
			persistencia.insertarVariable(numeroVariable, informacionVariable);
			if (_fields != null) {
				for (VariableNode field : _fields) {
					// A field with this node's own id is skipped, so a node never links to itself.
					// Each field is stored before the link row that points to it.
					if (numeroVariable != field.getNumeroVariable()) {
						field.almacenarInformacionBBDD(persistencia);
						persistencia.insertarCampo(numeroVariable,
								field.getNumeroVariable());
					}
				}
			}
			if (_oldValue != null
					&& numeroVariable != _oldValue.getNumeroVariable()) {
				_oldValue.almacenarInformacionBBDD(persistencia);
			}
		}
	}
}
