package Presentacion;

import Excepciones.AllNodesRigthException;
import Excepciones.BuscarNodoEnCacheException;
import Excepciones.DontKnowNodeException;
import Excepciones.ErrorFoundException;

import Interfaz.Interfaz_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Ventana principal: el árbol de depuración, el inspector de objetos y la consola de fuentes en
 * SashForms, y el menú que abre los demás formularios. main() arranca el programa.
 */
public class MainGUI implements FormularioCambiante {
	private Display display;
	Shell shell;
	private Interfaz_2 interfaz;

	DebugTreeWindow debugTreeWindow;
	private ObjectInspector oi;
	private SourceConsoleGUI sourceConsole;

	private boolean treeClosed;
	private boolean graphClosed;
	// Carpeta del programa abierto; los fuentes se leen a partir de ella
	private String rutaPrograma = ".";
	// Nodo erróneo que foundError acaba de avisar tras una respuesta. En modo guiado
	// DebugTreeWindow llama después a guideDebugger, cuya estrategia lo vuelve a encontrar.
	private long errorAvisado = -1;

	// Menú
	private MenuItem mArchivo, mDepurar, mOpciones, mAyuda;
	private MenuItem miAbrir, miGuardarSesion, miCargarSesion, miSalir;
	private MenuItem miPorPasos, miGuiada, mEstrategia, miVerCodigo;
	private MenuItem miConfiguracion, miAcercaDe;
	private MenuItem[] miEstrategias;

	// Los nombres de las constantes de Estrategia, en su orden; son también las claves de sus textos
	private static final String[] ESTRATEGIAS = { "noStrategy", "divideQueryShapiro",
			"divideQueryHirunkitti", "divideByRulesQuery", "heaviestFirst", "moreRulesFirst",
			"topDownLeftRigth", "singleStepingPostorder", "hatDeltaMoreWrongs",
			"hatDeltaLessRights", "hatDeltaBestDivision" };

	public static void main(String[] args) {
		Display display = new Display();
		MainGUI mainGUI = new MainGUI(display, new Interfaz_2());
		while (!mainGUI.shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	/**
	 * Construye y abre la ventana; el bucle de eventos lo lleva quien la crea.
	 */
	public MainGUI(Display display, Interfaz_2 interfaz) {
		this.display = display;
		this.interfaz = interfaz;
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(1200, 850);

		SashForm sashVertical = new SashForm(shell, SWT.VERTICAL);
		SashForm sashHorizontal = new SashForm(sashVertical, SWT.HORIZONTAL);
		debugTreeWindow = new DebugTreeWindow(display, shell, sashHorizontal, this, interfaz);
		oi = new ObjectInspector(sashHorizontal, this, interfaz);
		sashHorizontal.setWeights(new int[] { 75, 25 });
		sourceConsole = new SourceConsoleGUI(sashVertical);
		sashVertical.setWeights(new int[] { 70, 30 });

		createMenu();
		interfaz.anyadirFormularioCambiante(this);
		cambiarIdioma();
		debugTreeWindow.cambiarIdioma();
		// El árbol que una ejecución anterior dejó en ./BBDD.db se dibuja al empezar
		redibujarArbol();
		shell.open();
	}

	private void createMenu() {
		Menu barra = new Menu(shell, SWT.BAR);
		shell.setMenuBar(barra);

		// Archivo
		mArchivo = new MenuItem(barra, SWT.CASCADE);
		Menu menuArchivo = new Menu(shell, SWT.DROP_DOWN);
		mArchivo.setMenu(menuArchivo);
		miAbrir = new MenuItem(menuArchivo, SWT.PUSH);
		miAbrir.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String[] datos = new AbrirArchivoJava(display, shell).show();
				if (datos != null)
					datos = new SeleccionInicioDelArbol(display, shell, datos).show();
				if (datos != null)
					abrirPrograma(datos);
			}
		});
		miGuardarSesion = new MenuItem(menuArchivo, SWT.PUSH);
		miGuardarSesion.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String direccion = elegirSesion(SWT.SAVE);
				if (direccion != null && !interfaz.guardarSesion(direccion))
					aviso(direccion);
			}
		});
		miCargarSesion = new MenuItem(menuArchivo, SWT.PUSH);
		miCargarSesion.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String direccion = elegirSesion(SWT.OPEN);
				if (direccion != null)
					cargarSesion(direccion);
			}
		});
		new MenuItem(menuArchivo, SWT.SEPARATOR);
		miSalir = new MenuItem(menuArchivo, SWT.PUSH);
		miSalir.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		// Depurar
		mDepurar = new MenuItem(barra, SWT.CASCADE);
		Menu menuDepurar = new Menu(shell, SWT.DROP_DOWN);
		mDepurar.setMenu(menuDepurar);
		miPorPasos = new MenuItem(menuDepurar, SWT.RADIO);
		miGuiada = new MenuItem(menuDepurar, SWT.RADIO);
		SelectionAdapter modo = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// La radio que se desmarca también avisa; solo cuenta la marcada
				if (((MenuItem) e.widget).getSelection())
					cambiarModo(e.widget == miGuiada ? 0 : 1);
			}
		};
		miPorPasos.addSelectionListener(modo);
		miGuiada.addSelectionListener(modo);
		mEstrategia = new MenuItem(menuDepurar, SWT.CASCADE);
		Menu menuEstrategia = new Menu(shell, SWT.DROP_DOWN);
		mEstrategia.setMenu(menuEstrategia);
		miEstrategias = new MenuItem[ESTRATEGIAS.length];
		for (int i = 0; i < ESTRATEGIAS.length; i++) {
			final int estrategia = i;
			miEstrategias[i] = new MenuItem(menuEstrategia, SWT.RADIO);
			miEstrategias[i].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (miEstrategias[estrategia].getSelection()) {
						interfaz.setStrategyType(estrategia);
						if (interfaz.getDebuggerMode() == 0)
							guideDebugger();
					}
				}
			});
		}
		new MenuItem(menuDepurar, SWT.SEPARATOR);
		miVerCodigo = new MenuItem(menuDepurar, SWT.PUSH);
		miVerCodigo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (interfaz.getSelectedNodeNumber() >= 0)
					openSourceFile(interfaz.getSelectedNodeNumber());
			}
		});
		actualizarMenuDepurar();

		// Opciones
		mOpciones = new MenuItem(barra, SWT.CASCADE);
		Menu menuOpciones = new Menu(shell, SWT.DROP_DOWN);
		mOpciones.setMenu(menuOpciones);
		miConfiguracion = new MenuItem(menuOpciones, SWT.PUSH);
		miConfiguracion.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new Configuracion(display, shell, interfaz).show();
				// El árbol dibujado sigue a las profundidades guardadas
				redibujarArbol();
			}
		});

		// Ayuda
		mAyuda = new MenuItem(barra, SWT.CASCADE);
		Menu menuAyuda = new Menu(shell, SWT.DROP_DOWN);
		mAyuda.setMenu(menuAyuda);
		miAcercaDe = new MenuItem(menuAyuda, SWT.PUSH);
		miAcercaDe.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				aboutDialog acercaDe = new aboutDialog();
				acercaDe.open(shell);
				while (!acercaDe.isDisposed()) {
					if (!display.readAndDispatch())
						display.sleep();
				}
			}
		});
	}

	/**
	 * Marca en el menú el modo y la estrategia que tiene la interfaz.
	 */
	private void actualizarMenuDepurar() {
		miPorPasos.setSelection(interfaz.getDebuggerMode() == 1);
		miGuiada.setSelection(interfaz.getDebuggerMode() == 0);
		for (int i = 0; i < miEstrategias.length; i++)
			miEstrategias[i].setSelection(interfaz.getStrategyType() == i);
	}

	@Override
	public void cambiarIdioma() {
		shell.setText(texto("Titulo"));
		mArchivo.setText(texto("Archivo"));
		mDepurar.setText(texto("Depurar"));
		mOpciones.setText(texto("Opciones"));
		mAyuda.setText(texto("Ayuda"));
		miAbrir.setText(texto("Abrir"));
		miGuardarSesion.setText(texto("GuardarSesion"));
		miCargarSesion.setText(texto("CargarSesion"));
		miSalir.setText(texto("Salir"));
		miPorPasos.setText(texto("PorPasos"));
		miGuiada.setText(texto("Guiada"));
		mEstrategia.setText(texto("Estrategia"));
		for (int i = 0; i < ESTRATEGIAS.length; i++)
			miEstrategias[i].setText(texto(ESTRATEGIAS[i]));
		miVerCodigo.setText(texto("VerCodigo"));
		miConfiguracion.setText(texto("Configuracion"));
		miAcercaDe.setText(texto("AcercaDe"));
	}

	private String texto(String clave) {
		return interfaz.getTextoIdioma("MainGUI", clave);
	}

	/**
	 * Lo que hace Archivo/Abrir con los valores de AbrirArchivoJava y SeleccionInicioDelArbol:
	 * ejecuta el programa, guarda su carpeta en ./last_files.cfg, redibuja el árbol y carga la
	 * sesión elegida.
	 */
	void abrirPrograma(final String[] datos) {
		rutaPrograma = new StringTokenizer(datos[0], ";").nextToken();
		try {
			BusyIndicator.showWhile(display, new Runnable() {
				public void run() {
					interfaz.ejecutarPrograma(datos);
				}
			});
			guardarUltimoArchivo(datos[0]);
			debugTreeWindow.setShowDebugLabel(-1);
			debugTreeWindow.restartDebugTreeWindow();
		} catch (Exception e) {
			aviso(e.toString());
			return;
		}
		if (!datos[3].equals(""))
			cargarSesion(datos[3]);
		else if (interfaz.getDebuggerMode() == 0)
			guideDebugger();
	}

	/**
	 * Pone la carpeta del programa y sus classpaths en la primera línea de ./last_files.cfg, con la
	 * forma que lee AbrirArchivoJava ("carpeta" "classpath;classpath"), y deja tantas líneas como
	 * archivos abiertos se ven en la configuración.
	 */
	private void guardarUltimoArchivo(String classpaths) {
		StringTokenizer st = new StringTokenizer(classpaths, ";");
		String programPath = st.nextToken();
		String resto = "";
		while (st.hasMoreTokens())
			resto += (resto.equals("") ? "" : ";") + st.nextToken();
		// AbrirArchivoJava lee un classpath " " como ninguno
		if (resto.equals(""))
			resto = " ";
		ArrayList<String> lineas = new ArrayList<String>();
		lineas.add("\"" + programPath + "\" \"" + resto + "\"");
		try {
			File archivo = new File("./last_files.cfg");
			if (archivo.exists()) {
				BufferedReader br = new BufferedReader(new FileReader(archivo));
				String linea;
				while ((linea = br.readLine()) != null) {
					StringTokenizer stl = new StringTokenizer(linea, "\"");
					if (stl.hasMoreTokens() && !stl.nextToken().equals(programPath))
						lineas.add(linea);
				}
				br.close();
			}
			PrintWriter pw = new PrintWriter(new FileWriter(archivo));
			for (int i = 0; i < lineas.size() && i < interfaz.getLastOpenedFilesVisibles(); i++)
				pw.println(lineas.get(i));
			pw.close();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	private String elegirSesion(int estilo) {
		new File("./Sesiones").mkdirs();
		FileDialog dialogo = new FileDialog(shell, estilo);
		dialogo.setFilterPath(new File("./Sesiones").getAbsolutePath());
		dialogo.setFilterExtensions(new String[] { "*.jdd" });
		dialogo.setOverwrite(true);
		return dialogo.open();
	}

	/**
	 * Carga la sesión y muestra el árbol con sus respuestas, su modo y su estrategia.
	 */
	void cargarSesion(String direccion) {
		try {
			if (!interfaz.cargarSesion(direccion)) {
				aviso(direccion);
				return;
			}
		} catch (BuscarNodoEnCacheException e) {
			aviso(e.getMessage());
			return;
		}
		actualizarMenuDepurar();
		debugTreeWindow.setShowDebugLabel(-1);
		redibujarArbol();
		if (interfaz.getDebuggerMode() == 0)
			guideDebugger();
	}

	/**
	 * Rehace el árbol dibujado desde la caché de presentación, si hay árbol. Sin el nodo
	 * seleccionado en el árbol dibujado, la ventana de presentación se mueve hasta él.
	 */
	private void redibujarArbol() {
		if (interfaz.getNodesCount() == 0)
			return;
		try {
			debugTreeWindow.restartDebugTreeWindow();
			long seleccionado = interfaz.getSelectedNodeNumber();
			if (seleccionado >= 0 && debugTreeWindow.getNodeAt(seleccionado) == null) {
				interfaz.setSelectedNode(seleccionado);
				debugTreeWindow.restartDebugTreeWindow();
			}
			debugTreeWindow.setSelectedIndexFromNumNode(seleccionado);
		} catch (BuscarNodoEnCacheException e) {
			aviso(e.getMessage());
		}
	}

	private void cambiarModo(int modo) {
		try {
			interfaz.setDebuggerMode(modo);
		} catch (BuscarNodoEnCacheException e) {
			aviso(e.getMessage());
		}
		debugTreeWindow.setShowDebugLabel(-1);
		if (modo == 0)
			guideDebugger();
		else
			debugTreeWindow.draw();
	}

	private void aviso(String mensaje) {
		new MostrarMensaje(display, shell).loadMessage(mensaje, "", MostrarMensaje.WARNING);
	}

	public ObjectInspector getOi() {
		return oi;
	}

	public boolean getTreeClosed() {
		return treeClosed;
	}

	public void setTreeClosed(boolean cerrado) {
		treeClosed = cerrado;
	}

	public boolean getGraphClosed() {
		return graphClosed;
	}

	public void setGraphClosed(boolean cerrado) {
		graphClosed = cerrado;
	}

	/**
	 * Maximiza el control dentro de su SashForm, o lo devuelve a su tamaño si ya lo estaba.
	 */
	public void maximizeHelper(Control control, SashForm sash) {
		if (control == sash.getMaximizedControl())
			sash.setMaximizedControl(null);
		else
			sash.setMaximizedControl(control);
	}

	/**
	 * Selecciona el nodo en la interfaz y lo redibuja; si la caché de presentación se ha movido,
	 * rehace el árbol dibujado.
	 */
	public void nodoSeleccionado(long numeroNodo) {
		try {
			long nodoCache = interfaz.getPresentationNodeCacheNodeNumber();
			interfaz.setSelectedNode(numeroNodo);
			if (nodoCache != interfaz.getPresentationNodeCacheNodeNumber())
				debugTreeWindow.restartDebugTreeWindow();
		} catch (BuscarNodoEnCacheException e) {
			aviso(e.getMessage());
		}
		debugTreeWindow.setSelectedIndexFromNumNode(numeroNodo);
		debugTreeWindow.draw();
	}

	/**
	 * Abre el fuente del nodo en la consola, con las líneas de su método marcadas.
	 */
	public void openSourceFile(long numeroNodo) {
		mostrarFuente(numeroNodo, false);
	}

	/**
	 * Abre el fuente del nodo, leído desde la carpeta del programa cuando está dentro de ella, y
	 * marca las líneas de su método (en rojo si es el erróneo). Un nodo sin fuente no abre nada.
	 */
	private void mostrarFuente(long numeroNodo, boolean erroneo) {
		String fuente = interfaz.getNodeSourceFile(numeroNodo);
		if (fuente == null)
			return;
		String carpeta = new File(rutaPrograma).getAbsolutePath();
		if (fuente.startsWith(carpeta + File.separator)) {
			fuente = fuente.substring(carpeta.length() + 1);
		} else if (new File(fuente).isAbsolute()) {
			carpeta = new File(fuente).getParent();
			fuente = new File(fuente).getName();
		}
		try {
			sourceConsole.setRutaOriginal(carpeta);
			if (erroneo)
				sourceConsole.openWrongMethod(fuente, interfaz.getNodeCodeLines(numeroNodo));
			else
				sourceConsole.openFile(fuente, interfaz.getNodeCodeLines(numeroNodo));
		} catch (Exception e) {
			aviso(e.toString());
		}
	}

	/**
	 * Modo guiado: selecciona, centra y pregunta el siguiente nodo de la estrategia elegida.
	 */
	public void guideDebugger() {
		if (interfaz.getNodesCount() == 0)
			return;
		try {
			long numeroNodo = interfaz.getNextStrategyNode();
			nodoSeleccionado(numeroNodo);
			debugTreeWindow.centrarImagen(numeroNodo);
			debugTreeWindow.setShowDebugLabel(numeroNodo);
			debugTreeWindow.draw();
		} catch (ErrorFoundException e) {
			if (interfaz.getNodeShortCutNodeNumber() != errorAvisado)
				foundError(interfaz.getNodeShortCutNodeNumber());
		} catch (AllNodesRigthException e) {
			new MostrarMensaje(display, shell).loadMessage(texto("TodosCorrectos"), "", MostrarMensaje.WARNING);
		} catch (DontKnowNodeException e) {
			new MostrarMensaje(display, shell).loadMessage(texto("NodoDesconocido"), "", MostrarMensaje.WARNING);
		} catch (Exception e) {
			aviso(e.toString());
		}
		errorAvisado = -1;
	}

	/**
	 * Pone el estado al nodo seleccionado; devuelve el nodo erróneo encontrado, o -1.
	 */
	public long setSelectedNodeState(int estado) {
		errorAvisado = -1;
		return interfaz.setSelectedNodeState(estado);
	}

	/**
	 * Avisa del método erróneo; el botón del aviso muestra sus líneas en la consola de fuentes.
	 */
	public void foundError(long numeroNodo) {
		errorAvisado = numeroNodo;
		new MostrarMensaje(display, shell).loadMessage(texto("ErrorEncontrado"),
				debugTreeWindow.getHeaderContent(numeroNodo), MostrarMensaje.ERROR);
		mostrarFuente(numeroNodo, true);
	}
}
