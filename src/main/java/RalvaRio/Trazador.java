package RalvaRio;

import Persistencia.Persistencia_2;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.Bootstrap;
import com.sun.jdi.Field;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.Location;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.StackFrame;
import com.sun.jdi.StringReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.VoidValue;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.LaunchingConnector;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.MethodEntryEvent;
import com.sun.jdi.event.MethodExitEvent;
import com.sun.jdi.request.EventRequestManager;
import com.sun.jdi.request.MethodEntryRequest;
import com.sun.jdi.request.MethodExitRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IntSummaryStatistics;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Runs the chosen program under JDI and records its execution tree: one Method node per call of
 * the program's own classes, numbered in pre-order from the root's 0.
 */
public class Trazador {

	// Packages of the JDK, whose calls are not traced
	private static final String[] EXCLUIDOS = { "java.*", "javax.*", "sun.*", "jdk.*", "com.sun.*" };

	private ArbolDeEjecucion arbolDeEjecucion;

	// Number of the last node created
	private long numeroNodos;

	/**
	 * One traced call still running: its node (null when left out of the tree), the node the calls
	 * it makes hang on, its number of stack frames and what it may change, read again at its exit:
	 * each field of the caller object and each argument.
	 */
	private static class Llamada {
		Method nodo;
		Method padre;
		int marcos;
		List<Seguido> seguidos = new ArrayList<Seguido>();
	}

	// A field of the caller object or an argument (destino and celda as in Method), with its fingerprint at the entry
	private record Seguido(int destino, int celda, Supplier<Value> valor, String huella) {
		Seguido(int destino, int celda, Supplier<Value> valor) {
			this(destino, celda, valor, Trazador.huella(valor.get(), new HashSet<Long>()));
		}
	}

	public Trazador(ArbolDeEjecucion arbolDeEjecucion) {
		this.arbolDeEjecucion = arbolDeEjecucion;
	}

	/**
	 * datos: what AbrirArchivoJava.show() returns, slots 4 to 6 filled by SeleccionInicioDelArbol.show():
	 * {classpaths (';'-separated), class file (Foo.class), arguments, session file, "true"/"false" whole tree, class, method}.
	 * When the program ends the tree is stored and the ArbolDeEjecucion shows it from its root.
	 */
	public void trazar(String[] datos) {
		String[] classpaths = datos[0].split(";");
		boolean todoElArbol = !"false".equals(datos[4]);
		RootMethod raiz = new RootMethod(arbolDeEjecucion);
		Map<ThreadReference, ArrayDeque<Llamada>> pilas = new HashMap<ThreadReference, ArrayDeque<Llamada>>();
		numeroNodos = 0;

		try {
			LaunchingConnector conector = Bootstrap.virtualMachineManager().defaultConnector();
			Map<String, Connector.Argument> argumentos = conector.defaultArguments();
			argumentos.get("options").setValue("-cp \"" + String.join(File.pathSeparator, classpaths) + "\"");
			argumentos.get("main").setValue(datos[1].substring(0, datos[1].lastIndexOf('.')) + " " + datos[2]);
			VirtualMachine vm = conector.launch(argumentos);
			Thread salidaEstandar = pasar(vm.process().getInputStream(), System.out);
			Thread salidaDeErrores = pasar(vm.process().getErrorStream(), System.err);

			try {
				EventRequestManager peticiones = vm.eventRequestManager();
				MethodEntryRequest entradas = peticiones.createMethodEntryRequest();
				MethodExitRequest salidas = peticiones.createMethodExitRequest();
				for (String excluido : EXCLUIDOS) {
					entradas.addClassExclusionFilter(excluido);
					salidas.addClassExclusionFilter(excluido);
				}
				entradas.enable();
				salidas.enable();
				while (true) {
					EventSet eventos = vm.eventQueue().remove();
					for (Event evento : eventos) {
						if (evento instanceof MethodEntryEvent) {
							MethodEntryEvent entrada = (MethodEntryEvent) evento;
							ArrayDeque<Llamada> pila = pilas.computeIfAbsent(entrada.thread(), hilo -> new ArrayDeque<Llamada>());
							int marcos = entrada.thread().frameCount();
							descartar(pila, marcos);
							Method padre = pila.isEmpty() ? raiz : pila.peek().padre;
							String clase = entrada.method().declaringType().name();
							boolean elegida = clase.equals(datos[5]) && entrada.method().name().equals(datos[6]);
							// A call of a hidden class (a lambda's) has no source: it is left out, the calls it makes hang on padre
							Llamada llamada = new Llamada();
							if (!clase.contains("/") && (todoElArbol || padre != raiz || elegida))
								entrar(entrada, padre, llamada, classpaths);
							llamada.padre = (llamada.nodo != null) ? llamada.nodo : padre;
							llamada.marcos = marcos;
							pila.push(llamada);
						} else if (evento instanceof MethodExitEvent) {
							MethodExitEvent salida = (MethodExitEvent) evento;
							ArrayDeque<Llamada> pila = pilas.get(salida.thread());
							descartar(pila, salida.thread().frameCount() + 1);
							Llamada llamada = pila.pop();
							if (llamada.nodo != null)
								salir(salida, llamada);
						}
					}
					eventos.resume();
				}
			} catch (VMDisconnectedException e) {
				// The program has ended
			} catch (Exception e) {
				vm.process().destroy();
				throw e;
			}
			salidaEstandar.join();
			salidaDeErrores.join();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		Persistencia_2 persistencia = arbolDeEjecucion.getPersistencia();
		boolean conectada = persistencia.isConnected();
		if (!conectada)
			persistencia.connectBBDD();
		persistencia.borrarBBDD();
		Rule.deleteRules();
		for (Method hijo : raiz.getHijos()) {
			guardar(hijo, persistencia);
			persistencia.insertarHijo(0, hijo.getNumeroNodo());
		}
		if (!conectada)
			persistencia.disconnectBBDD();
		arbolDeEjecucion.cargarArbol();
	}

	/**
	 * Builds the node of a call that goes into the tree under padre, with its caller object and
	 * arguments, and keeps their fingerprints to see at the exit what the call changed.
	 */
	private void entrar(MethodEntryEvent evento, Method padre, Llamada llamada, String[] classpaths) throws Exception {
		com.sun.jdi.Method metodo = evento.method();
		StackFrame marco = evento.thread().frame(0);
		Method nodo = new Method(++numeroNodos, arbolDeEjecucion);
		nodo.setNombreClase(metodo.declaringType().name());
		nodo.setClaseDeclarador(metodo.declaringType().name());
		nodo.setNombreMetodo(metodo.name());
		nodo.setLineaEnClase(metodo.location().lineNumber());
		nodo.setLineasDeCodigo(new int[0]);
		try {
			String ruta = metodo.declaringType().sourcePaths(null).get(0);
			nodo.setDirectorio(Arrays.stream(classpaths).map(classpath -> new File(classpath, ruta)).filter(File::exists)
					.findFirst().orElse(new File(classpaths[0], ruta)).getAbsolutePath());
			IntSummaryStatistics lineas = metodo.allLineLocations().stream().mapToInt(Location::lineNumber).summaryStatistics();
			nodo.setLineasDeCodigo(IntStream.range(lineas.getMin() - 1, lineas.getMax()).toArray());
		} catch (AbsentInformationException e) {
			// Compiled without debug information: no source to show
		}

		ObjectReference objeto = marco.thisObject();
		if (objeto != null) {
			nodo.createVariable(Method.CallerObject, -1, "this", objeto.referenceType().name(), objeto);
			List<Field> campos = objeto.referenceType().fields();
			for (int i = 0; i < campos.size(); i++) {
				Field campo = campos.get(i);
				llamada.seguidos.add(new Seguido(Method.CallerObject, i, () -> objeto.getValue(campo)));
			}
		}
		List<Value> valores = marco.getArgumentValues();
		List<String> tipos = metodo.argumentTypeNames();
		List<String> nombres = new ArrayList<String>();
		try {
			for (LocalVariable argumento : metodo.arguments())
				nombres.add(argumento.name());
		} catch (AbsentInformationException e) {
			for (String tipo : tipos)
				nombres.add("arg" + nombres.size());
		}
		for (int i = 0; i < valores.size(); i++) {
			Value valor = valores.get(i);
			nodo.createVariable(Method.Arguments, i, nombres.get(i), tipos.get(i), valor);
			llamada.seguidos.add(new Seguido(Method.Arguments, i, () -> valor));
		}

		padre.addHijo(nodo);
		llamada.nodo = nodo;
	}

	/**
	 * JDI reports no exit of a call ended by an exception: calls on the stack from the given number
	 * of frames up have ended.
	 */
	private static void descartar(ArrayDeque<Llamada> pila, int marcos) {
		while (!pila.isEmpty() && pila.peek().marcos >= marcos)
			pila.pop();
	}

	/**
	 * At the exit, a field of the caller object or an argument whose fingerprint changed takes its
	 * new value, the old one kept (setVariableValue); the return value is added.
	 */
	private void salir(MethodExitEvent evento, Llamada llamada) throws Exception {
		for (Seguido seguido : llamada.seguidos) {
			Value valor = seguido.valor().get();
			if (!huella(valor, new HashSet<Long>()).equals(seguido.huella()))
				llamada.nodo.setVariableValue(seguido.destino(), seguido.celda(), valor);
		}
		if (!(evento.returnValue() instanceof VoidValue))
			llamada.nodo.createVariable(Method.ReturnValue, -1, "return", evento.method().returnTypeName(), evento.returnValue());
	}

	/**
	 * Text of a value with everything it reaches, to tell whether a call changed it.
	 */
	private static String huella(Value valor, Set<Long> vistos) {
		if (!(valor instanceof ObjectReference) || valor instanceof StringReference)
			return String.valueOf(valor);
		ObjectReference objeto = (ObjectReference) valor;
		if (!vistos.add(objeto.uniqueID()))
			return "#" + objeto.uniqueID();
		Stream<Value> partes = objeto instanceof ArrayReference ? ((ArrayReference) objeto).getValues().stream()
				: objeto.referenceType().fields().stream().map(objeto::getValue);
		return objeto.uniqueID() + partes.map(parte -> huella(parte, vistos)).collect(Collectors.joining(",", "{", "}"));
	}

	/**
	 * Children first: subtree size, rule and rules of the subtree, then the node is stored, so that
	 * the rules its sub-rules name are already in the database.
	 */
	private void guardar(Method nodo, Persistencia_2 persistencia) {
		for (Method hijo : nodo.getHijos())
			guardar(hijo, persistencia);
		nodo.calculateChildren();
		nodo.createRule();
		nodo.calculateRules();
		nodo.almacenarInformacionBBDD(persistencia);
	}

	// Passes the output of the program being debugged through
	private Thread pasar(InputStream entrada, OutputStream destino) {
		Thread hilo = new Thread(() -> {
			try {
				entrada.transferTo(destino);
			} catch (IOException e) {
			}
		});
		hilo.start();
		return hilo;
	}
}
