/*
 * Drives MainGUI through SWT on the default display, using the sample program that is compiled
 * once into a shared temporary folder. Each test builds a new Interfaz_2 and MainGUI and starts a
 * timer chain that presses the buttons of warning dialogs and records their texts, so modal
 * warnings never block a test. The recent-files and configuration files in the working directory
 * are saved and put back. The tests cover the open dialog, language switching, opening and the
 * recent list, answering down to the wrong method, guided mode, sessions, a second start from the
 * saved tree, configuration, node figures and their copies, closing an inspector tab, and native
 * resources on resize.
 */
package Presentacion;

import static org.junit.jupiter.api.Assertions.*;

import Estrategias.Estrategia;

import Interfaz.Interfaz_2;
import Interfaz.ProgramaDeEjemplo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainGUITest {

	/**
	 * Static, because the sample is compiled once for all tests in compilarEjemplo.
	 */
	@TempDir
	static Path programa;

	/**
	 * MainGUI reads and rewrites this file in the working directory; its content is kept in
	 * ultimosGuardados and written back after each test.
	 */
	private static final File ULTIMOS = new File("./last_files.cfg");
	private String ultimosGuardados;

	private Display display;
	private Interfaz_2 interfaz;
	private MainGUI mainGUI;
	// Textos de los avisos que se han cerrado pulsando su botón
	private List<String> avisos = new ArrayList<String>();

	@BeforeAll
	static void compilarEjemplo() throws Exception {
		ProgramaDeEjemplo.compilar(programa);
	}

	@BeforeEach
	void abrirVentana() throws Exception {
		// Read before MainGUI is built, in case building it touches the file.
		ultimosGuardados = ULTIMOS.exists() ? Files.readString(ULTIMOS.toPath()) : null;
		display = Display.getDefault();
		interfaz = new Interfaz_2();
		mainGUI = new MainGUI(display, interfaz);
		// An empty list, because no warning has been seen yet on the first tick.
		pulsarAvisos(List.of());
	}

	@AfterEach
	void cerrarVentana() throws Exception {
		// También los diálogos que una prueba fallida deje abiertos
		for (Shell shell : display.getShells())
			shell.dispose();
		// A file that did not exist before the test is deleted rather than left with the test's
		// entries.
		if (ultimosGuardados != null)
			Files.writeString(ULTIMOS.toPath(), ultimosGuardados);
		else
			ULTIMOS.delete();
	}

	/**
	 * Pulsa, mientras la ventana viva, el botón de cada aviso que siga abierto de una vuelta a la
	 * siguiente (ya ha salido de open()), y guarda sus textos.
	 */
	private void pulsarAvisos(List<Shell> vistos) {
		// Every 200 ms the chain lists the shells owned by the main window. A warning is pressed
		// only if it was already open on the previous tick, so its button is pressed from inside
		// its own loop and that loop can return.
		display.timerExec(200, () -> {
			// Disposing the main shell ends the chain, so a test that builds a new MainGUI must
			// call this method again, as the later tests do.
			if (mainGUI.shell.isDisposed())
				return;
			List<Shell> abiertos = List.of(mainGUI.shell.getShells());
			for (Shell aviso : abiertos) {
				if (!vistos.contains(aviso))
					continue;
				for (Control control : aviso.getChildren()) {
					if (control instanceof Label)
						avisos.add(((Label) control).getText());
				}
				// Labels are read before any button is pressed, because a pressed button can
				// dispose the warning and its children.
				for (Control control : aviso.getChildren()) {
					if (control instanceof Button)
						control.notifyListeners(SWT.Selection, new Event());
				}
			}
			// The shells open now become the "seen" list for the next tick.
			pulsarAvisos(abiertos);
		});
	}

	/**
	 * Pumps events for half a second. The sleep is woken by the next event, and the 200 ms warning
	 * timer also keeps waking it.
	 */
	private void procesarEventos() {
		long fin = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < fin) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Same layout as the array that ProgramaDeEjemplo.compilar returns; slot 3 is left empty here
	 * and holds a session path in one test.
	 */
	private String[] datos() {
		return new String[] { programa.toString(), "Principal.class", "", "", "true", "", "" };
	}

	/**
	 * This moves the node shortcut as a side effect.
	 */
	private String nombre(long numeroNodo) {
		interfaz.setNodeShortCut(numeroNodo);
		return interfaz.getNodeShortCutName();
	}

	/**
	 * Depth-first search of the control tree: the first tab whose text matches exactly wins, and
	 * null means no tab has that text.
	 */
	private static CTabItem pestanya(Control control, String texto) {
		if (control instanceof CTabFolder) {
			for (CTabItem item : ((CTabFolder) control).getItems()) {
				if (item.getText().equals(texto))
					return item;
			}
		}
		if (control instanceof Composite) {
			for (Control hijo : ((Composite) control).getChildren()) {
				CTabItem item = pestanya(hijo, texto);
				if (item != null)
					return item;
			}
		}
		return null;
	}

	/**
	 * Only direct children of the shell are looked at, not controls nested inside composites.
	 */
	private static <T extends Control> List<T> hijos(Shell shell, Class<T> tipo) {
		List<T> hijos = new ArrayList<T>();
		for (Control control : shell.getChildren())
			if (tipo.isInstance(control))
				hijos.add(tipo.cast(control));
		return hijos;
	}

	/**
	 * get() throws if no open shell has this exact title, which makes a wrong title fail the test.
	 */
	private Shell dialogo(String titulo) {
		return List.of(display.getShells()).stream().filter(s -> s.getText().equals(titulo)).findFirst().get();
	}

	private static Button boton(Shell shell, String texto) {
		return hijos(shell, Button.class).stream().filter(b -> b.getText().equals(texto)).findFirst().get();
	}

	/**
	 * notifyListeners does not change the widget's state, so callers set the selection before
	 * calling this when the listener reads it.
	 */
	private static void pulsar(org.eclipse.swt.widgets.Widget control) {
		control.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void elDialogoDeAbrirListaLasClasesYNoDaPorCargadoUnFuenteQueNoCompila(@TempDir Path temporal) throws Exception {
		// The folder holds a source that does not compile, a main class that uses a second class,
		// and a non-Java file.
		Path carpeta = Files.createDirectory(temporal.resolve("Programa"));
		Files.writeString(carpeta.resolve("Roto.java"), "class Roto {");
		Files.writeString(carpeta.resolve("Bueno.java"), "class Bueno { public static void main(String[] a) { new Otro(); } }");
		Files.writeString(carpeta.resolve("Otro.java"), "class Otro {}");
		Path nota = Files.writeString(carpeta.resolve("nota.txt"), "");
		AbrirArchivoJava abrir = new AbrirArchivoJava(display, mainGUI.shell);
		// show() runs its own event loop, so the steps on the dialog are scheduled on a timer that
		// fires from inside that loop.
		display.timerExec(50, () -> {
			Shell dialogo = dialogo("Select java file...");
			Text ruta = hijos(dialogo, Text.class).get(0);
			// The class list is the third List among the shell's direct children, so this depends
			// on the order in which the dialog creates them.
			org.eclipse.swt.widgets.List clases = hijos(dialogo, org.eclipse.swt.widgets.List.class).get(2);
			Event intro = new Event();
			// Pressing Enter in the path field is what lists the classes of the typed path.
			intro.keyCode = SWT.CR;
			// Un archivo, no una carpeta: no hay clases que listar
			ruta.setText(nota.toString());
			ruta.notifyListeners(SWT.KeyDown, intro);
			assertEquals(0, clases.getItemCount());
			ruta.setText(carpeta.toString());
			ruta.notifyListeners(SWT.KeyDown, intro);
			Combo extension = hijos(dialogo, Combo.class).get(0);
			extension.select(1);
			// select() fires no event, so the combo's listener is notified by hand to apply the
			// *.* filter.
			pulsar(extension);
			// Todos los programas (*.*) juntan las clases de cada carpeta de la lista
			pulsar(boton(dialogo, "Deselect All"));
			assertEquals(0, clases.getItemCount());
			pulsar(boton(dialogo, "Select All"));
			assertTrue(List.of(clases.getItems()).containsAll(List.of("Bueno", "Roto")), List.of(clases.getItems()).toString());
			assertFalse(boton(dialogo, "Remove").getEnabled());
			// Un fuente que no compila deja el diálogo abierto
			clases.select(clases.indexOf("Roto"));
			// The list's listener records the chosen class before Load is pressed.
			pulsar(clases);
			pulsar(boton(dialogo, "Load"));
			assertFalse(dialogo.isDisposed());
			// Con *.* elegido, la clase lleva consigo la carpeta de la que se listó
			clases.select(clases.indexOf("Bueno"));
			pulsar(clases);
			pulsar(boton(dialogo, "Load"));
			assertTrue(dialogo.isDisposed());
		});
		// show() returns only after the dialog closes, that is, after Bueno loaded.
		String[] datos = abrir.show();
		assertEquals(carpeta.toString(), datos[0]);
		assertEquals("Bueno.java", datos[1]);
		assertTrue(Files.exists(carpeta.resolve("Bueno.class")));
		// Otro.class only appears if loading Bueno also compiled the class it uses.
		assertTrue(Files.exists(carpeta.resolve("Otro.class")));
	}

	@Test
	void laVentanaSeAbreConSusPartesYSigueAlIdioma() {
		// The shell is only shown once events have been processed.
		procesarEventos();
		assertTrue(mainGUI.shell.isVisible());
		assertNotNull(pestanya(mainGUI.shell, "Tree Object Inspector"));
		MenuItem[] menus = mainGUI.shell.getMenuBar().getItems();
		// Compared with the current language's text, so the check holds whatever language
		// config.cfg starts in.
		assertEquals(interfaz.getTextoIdioma("MainGUI", "Archivo"), menus[0].getText());

		interfaz.cargarIdioma("English");
		assertEquals("File", menus[0].getText());
		// The menu and the title of the window that is already built follow the new language.
		assertEquals("Declarative debugger for Java", mainGUI.shell.getText());
	}

	@Test
	void abrirElProgramaDibujaSuArbolYLoApuntaEnLosUltimosArchivos() throws Exception {
		// Each line holds two quoted fields. The program's folder is the second entry, with
		// "/viejo" as its second field, and four entries are written while only three may be
		// shown.
		Files.writeString(ULTIMOS.toPath(), "\"/a\" \" \"\n\"" + programa + "\" \"/viejo\"\n\"/b\" \" \"\n\"/c\" \" \"\n");
		interfaz.setLastOpenedFilesVisibles(3);

		mainGUI.abrirPrograma(datos());
		procesarEventos();

		// More than one visible node means something beyond the root was drawn.
		assertTrue(mainGUI.debugTreeWindow.getNumVisibleNodes() > 1);
		// The opened program moves to the front with " " as its second field, its old line goes
		// away, and /c is dropped to keep three entries.
		assertEquals(List.of("\"" + programa + "\" \" \"", "\"/a\" \" \"", "\"/b\" \" \""), Files.readAllLines(ULTIMOS.toPath()));
		assertEquals(List.of(), avisos);
	}

	@Test
	void lasRespuestasEnElCaminoDelErrorAcabanEnElMetodoErroneo() {
		mainGUI.abrirPrograma(datos());
		// En preorden: 0 raíz, 1 main, 2 a 4 los constructores, 5 transferir, 6 comision
		mainGUI.nodoSeleccionado(5);
		assertEquals("transferir", nombre(5));
		// Answer 2 acts as WRONG here: -1 because transferir still has unanswered children.
		assertEquals(-1, mainGUI.setSelectedNodeState(2));
		mainGUI.nodoSeleccionado(6);
		assertEquals("comision", nombre(6));
		long erroneo = mainGUI.setSelectedNodeState(2);
		// comision has no children, so a WRONG answer makes it the wrong method at once.
		assertEquals(6, erroneo);

		mainGUI.foundError(erroneo);
		procesarEventos();
		// The warning for the wrong method shows the node's header text, which the timer chain has
		// recorded.
		assertTrue(avisos.contains(mainGUI.debugTreeWindow.getHeaderContent(6)), avisos.toString());
		CTabItem fuente = pestanya(mainGUI.shell, "Banco.java");
		assertNotNull(fuente);
		// The source of the wrong method is opened in its own tab, and that tab is the one
		// selected.
		assertSame(fuente, fuente.getParent().getSelection());
	}

	@Test
	void elModoGuiadoPreguntaElNodoQueNombraLaEstrategia() throws Exception {
		mainGUI.abrirPrograma(datos());
		interfaz.setStrategyType(Estrategia.divideQueryShapiro);
		// The expected node is asked for first; the strategy is then reset, so only the menu can
		// set it again.
		long esperado = interfaz.getNextStrategyNode();
		interfaz.setStrategyType(Estrategia.noStrategy);

		// Menu positions: the bar's item 1 is the debug menu, its entry 1 turns on guided mode,
		// and entry 2 is a submenu indexed by strategy constant.
		MenuItem[] depurar = mainGUI.shell.getMenuBar().getItems()[1].getMenu().getItems();
		MenuItem estrategia = depurar[2].getMenu().getItems()[Estrategia.divideQueryShapiro];
		// The selection is set before notifying, since notifyListeners does not toggle the item.
		estrategia.setSelection(true);
		estrategia.notifyListeners(SWT.Selection, new Event());
		depurar[1].setSelection(true);
		depurar[1].notifyListeners(SWT.Selection, new Event());
		procesarEventos();

		// Mode 0 is the one the guided menu entry selects.
		assertEquals(0, interfaz.getDebuggerMode());
		assertEquals(Estrategia.divideQueryShapiro, interfaz.getStrategyType());
		assertEquals(esperado, interfaz.getSelectedNodeNumber());
		// The node the strategy asks for is both selected and marked in the tree window.
		assertEquals(esperado, mainGUI.debugTreeWindow.getShowDebugLabel());
		assertEquals(List.of(), avisos);
	}

	@Test
	void enModoGuiadoElErrorEncontradoSeAvisaUnaVez() throws Exception {
		mainGUI.abrirPrograma(datos());
		interfaz.setDebuggerMode(0);
		mainGUI.nodoSeleccionado(5);
		mainGUI.setSelectedNodeState(2);
		mainGUI.nodoSeleccionado(6);

		// Lo que hace DebugTreeWindow al aceptar la respuesta en modo guiado
		mainGUI.foundError(mainGUI.setSelectedNodeState(2));
		mainGUI.guideDebugger();
		procesarEventos();
		assertEquals(1, avisos.stream().filter(mainGUI.debugTreeWindow.getHeaderContent(6)::equals).count(), avisos.toString());
	}

	@Test
	void elProgramaAbiertoConUnaSesionVuelveASusRespuestas() throws Exception {
		// The session file is written into the shared temporary folder.
		String sesion = programa.resolve("sesion.jdd").toString();
		mainGUI.abrirPrograma(datos());
		mainGUI.nodoSeleccionado(5);
		mainGUI.setSelectedNodeState(2);
		mainGUI.nodoSeleccionado(6);
		interfaz.guardarSesion(sesion);
		// The selection moves away after saving, so the check at 945 proves the selection came
		// from the session.
		mainGUI.nodoSeleccionado(1);

		String[] datos = datos();
		// Slot 3 carries the session path to abrirPrograma.
		datos[3] = sesion;
		mainGUI.abrirPrograma(datos);
		procesarEventos();
		assertEquals(6, interfaz.getSelectedNodeNumber());
		assertNotNull(mainGUI.debugTreeWindow.getNodeAt(6));
		interfaz.setNodeShortCut(5);
		// The WRONG answer given to node 5 before saving is back.
		assertEquals(2, interfaz.getNodeShortCutState());
	}

	@Test
	void unSegundoArranqueDibujaElArbolGuardadoYSigueALaProfundidadGuardada() throws Exception {
		mainGUI.abrirPrograma(datos());
		int dibujados = mainGUI.debugTreeWindow.getNumVisibleNodes();
		// Disposing the main shell ends this MainGUI's warning timer chain; pulsarAvisos is called
		// again for the new one.
		mainGUI.shell.dispose();
		// Otro arranque, sobre el árbol que el primero dejó en ./BBDD.db
		interfaz = new Interfaz_2();
		mainGUI = new MainGUI(display, interfaz);
		pulsarAvisos(List.of());
		// The second start draws exactly as many nodes as the first, from the stored tree alone,
		// without opening the program.
		assertEquals(dibujados, mainGUI.debugTreeWindow.getNumVisibleNodes());

		// Opciones > Configuración, guardada con la profundidad de presentación 1
		Path config = Path.of("./config.cfg");
		String guardada = Files.exists(config) ? Files.readString(config) : null;
		// Presentation depth 1 is the value the dialog saves, which leaves only one node drawn.
		interfaz.setPresentationNodeCacheDepth(1);
		// Configuracion blocks until closed, so a timer presses every button of every open shell;
		// among them is the dialog's save button.
		display.timerExec(500, () -> {
			for (Shell dialogo : display.getShells())
				for (Control control : dialogo.getChildren())
					if (control instanceof Button)
						control.notifyListeners(SWT.Selection, new Event());
		});
		// The bar's item 2 is the options menu and its first entry opens Configuration.
		mainGUI.shell.getMenuBar().getItems()[2].getMenu().getItems()[0].notifyListeners(SWT.Selection, new Event());
		// The file is restored before the assertion, so a failing check still leaves config.cfg as
		// it was.
		if (guardada != null)
			Files.writeString(config, guardada);
		else
			Files.delete(config);
		// With presentation depth 1, a single node is visible.
		assertEquals(1, mainGUI.debugTreeWindow.getNumVisibleNodes());

		MenuItem guiada = mainGUI.shell.getMenuBar().getItems()[1].getMenu().getItems()[1];
		guiada.setSelection(true);
		guiada.notifyListeners(SWT.Selection, new Event());
		procesarEventos();
		assertEquals(interfaz.getSelectedNodeNumber(), mainGUI.debugTreeWindow.getShowDebugLabel());
		// After the restart the node that guided mode picks is marked and also drawn, even with so
		// shallow a window.
		assertNotNull(mainGUI.debugTreeWindow.getNodeAt(interfaz.getSelectedNodeNumber()));
		assertEquals(List.of(), avisos);
	}

	@Test
	void laConfiguracionSinCacheDePresentacionLaGuardaApagada() throws Exception {
		mainGUI.abrirPrograma(datos());
		// A presentation depth one level past the root's depth is set before the dialog opens.
		interfaz.setPresentationNodeCacheDepth(interfaz.getRootDepth() + 1);
		Path config = Path.of("./config.cfg");
		String guardada = Files.exists(config) ? Files.readString(config) : null;
		display.timerExec(50, () -> {
			Shell dialogo = dialogo(interfaz.getTextoIdioma("Configuracion", "Configuracion"));
			TabFolder pestanyas = hijos(dialogo, TabFolder.class).get(0);
			// The checkbox that turns the presentation cache on is the first child of the first
			// tab's page.
			Button activar = (Button) ((Composite) pestanyas.getItem(0).getControl()).getChildren()[0];
			activar.setSelection(false);
			pulsar(activar);
			// The first direct Button of the dialog saves the settings.
			pulsar(hijos(dialogo, Button.class).get(0));
		});
		pulsar(mainGUI.shell.getMenuBar().getItems()[2].getMenu().getItems()[0]);
		if (guardada != null)
			Files.writeString(config, guardada);
		else
			Files.delete(config);
		assertEquals(0, interfaz.getPresentationNodeCacheDepth());
		// Turned off, the presentation depth is stored as 0 and the logic depth becomes the root's
		// depth.
		assertEquals(interfaz.getRootDepth(), interfaz.getLogicNodeCacheDepth());
	}

	/**
	 * Returns the first figure directly inside the node whose content equals the text, or null if
	 * there is none.
	 */
	private static Figure etiqueta(NodeGUI nodo, String texto) {
		for (Figure figura : nodo.getNodeFigure().getFiguresInside()) {
			if (figura.getContent().equals(texto))
				return figura;
		}
		return null;
	}

	@Test
	void elNodoDeUnaLlamadaConObjetosGuardaSuPadreSusAnchosYUnIdPorArgumento() {
		mainGUI.abrirPrograma(datos());
		// transferir (nodo 5), llamado desde main (nodo 1), recibe dos cuentas y un entero
		NodeGUI transferir = mainGUI.debugTreeWindow.getNodeAt(5);
		// The parent number is main's node, 1.
		assertEquals(1, transferir.getNumNodeFather());
		Figure argumentos = etiqueta(transferir, "Arguments");
		// The Arguments box is 8 pixels narrower than the node and each argument 16: a node 200
		// wide gives 192 and 184.
		assertEquals(transferir.getNodeFigure().getWidth() - 8, argumentos.getWidth());
		Vector<Figure> cada = argumentos.getFiguresInside();
		assertEquals(3, cada.size());
		assertEquals(transferir.getNodeFigure().getWidth() - 16, cada.get(0).getWidth());
		// Neighbouring argument figures get different IDs, so each argument can be told apart.
		assertNotEquals(cada.get(0).getID(), cada.get(1).getID());
		assertNotEquals(cada.get(1).getID(), cada.get(2).getID());
	}

	@Test
	void laCopiaDeUnNodoNoCompartePiezasConElOriginal() {
		mainGUI.abrirPrograma(datos());
		NodeGUI transferir = mainGUI.debugTreeWindow.getNodeAt(5);
		NodeGUI copia = transferir.cloneNodeGUI();
		Figure origen = etiqueta(copia, "Arguments").getFiguresInside().get(0);
		String contenido = origen.getContent();
		origen.setContent("cambiado");
		// Changing the copy's first argument leaves the original's text as it was, so the copy
		// owns its own figures.
		assertEquals(contenido, etiqueta(transferir, "Arguments").getFiguresInside().get(0).getContent());
	}

	/**
	 * Pasa el ratón por la pestaña, para que muestre su botón de cerrar aunque no esté
	 * seleccionada, y lo pulsa.
	 */
	private void pulsarCerrar(CTabItem item) throws Exception {
		// The mouse is moved to the middle of the tab, and events are pumped so the folder works
		// out where it draws the close button.
		CTabFolder carpeta = item.getParent();
		Rectangle pestanya = item.getBounds();
		Event encima = new Event();
		encima.x = pestanya.x + pestanya.width / 2;
		encima.y = pestanya.y + pestanya.height / 2;
		carpeta.notifyListeners(SWT.MouseMove, encima);
		procesarEventos();
		// SWT no publica dónde dibuja el botón de cerrar de la pestaña
		Field campo = CTabItem.class.getDeclaredField("closeRect");
		campo.setAccessible(true);
		Rectangle cerrar = (Rectangle) campo.get(item);
		Event pulsar = new Event();
		pulsar.button = 1;
		pulsar.x = cerrar.x + cerrar.width / 2;
		pulsar.y = cerrar.y + cerrar.height / 2;
		// Button 1 is pressed and released at the middle of the close area, the same sequence a
		// real click would produce.
		carpeta.notifyListeners(SWT.MouseDown, pulsar);
		carpeta.notifyListeners(SWT.MouseUp, pulsar);
	}

	@Test
	void cerrarLaPestanyaDelInspectorQueNoEstaSeleccionadaLaDaPorCerrada() throws Exception {
		CTabItem grafo = pestanya(mainGUI.shell, "Graph Object Inspector");
		CTabItem arbol = pestanya(mainGUI.shell, "Tree Object Inspector");
		CTabFolder carpeta = arbol.getParent();
		// Maximizada, como con doble clic, para que se vean las dos pestañas
		mainGUI.maximizeHelper(carpeta, (SashForm) carpeta.getParent());
		procesarEventos();
		// The tree tab is selected, so the graph tab closed below is an unselected one.
		assertSame(arbol, carpeta.getSelection());

		pulsarCerrar(grafo);
		assertTrue(grafo.isDisposed());
		assertTrue(mainGUI.getGraphClosed());
		// Only the graph flag is set; closing one inspector does not mark the other as closed.
		assertFalse(mainGUI.getTreeClosed());
	}

	/**
	 * DeviceData.objects lists live native objects only when tracking was turned on when the
	 * Display was created.
	 */
	private long cuantos(Class<?> clase) {
		return List.of(display.getDeviceData().objects).stream().filter(clase::isInstance).count();
	}

	@Test
	void redimensionarElArbolLiberaElFondoAnteriorYSuContexto() {
		// Otra pantalla, que lleva la cuenta de los recursos nativos vivos
		mainGUI.shell.dispose();
		// Tracking can only be chosen when a Display is created, so the default display is
		// disposed and a tracked one is built, together with a new MainGUI on it.
		display.dispose();
		DeviceData seguimiento = new DeviceData();
		seguimiento.tracking = true;
		display = new Display(seguimiento);
		interfaz = new Interfaz_2();
		mainGUI = new MainGUI(display, interfaz);
		pulsarAvisos(List.of());

		Canvas canvas = mainGUI.debugTreeWindow.getCanvas();
		long contextos = cuantos(GC.class);
		long imagenes = cuantos(Image.class);
		// Three resizes of 10, 20 and 30 pixels in width each rebuild the background.
		for (int i = 1; i <= 3; i++)
			canvas.setSize(canvas.getSize().x + 10 * i, canvas.getSize().y);
		assertEquals(contextos, cuantos(GC.class));
		// Equal counts mean each resize disposes the old image and its graphics context instead of
		// leaving them alive.
		assertEquals(imagenes, cuantos(Image.class));
	}
}
