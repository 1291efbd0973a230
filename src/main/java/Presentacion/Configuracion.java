/*
 * Builds a modal settings dialog with two tabs. The cache tab sets the presentation and logic
 * cache depths and the number of recently opened files shown. The language tab lets a double-click
 * switch the language. Moving a slider only updates pending fields and labels. The save button
 * pushes those fields into Interfaz_2, writes the values to ./config.cfg and closes the dialog.
 * Both depth sliders are bounded by the root depth that Interfaz_2 reports, and
 * ponerCachePresentacion and ponerCacheLogica call each other so a change to one depth pulls the
 * other along. The constructor builds the dialog; show() then blocks in its own event loop until
 * the shell is disposed.
 */
package Presentacion;

import Interfaz.Interfaz_2;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class Configuracion implements FormularioCambiante{
	private Display display;
	private Shell shellPadre;
	private Shell shell;
	
	/**
	 * Source of every current setting and translated text, and the target of every saved value and
	 * language change.
	 */
	private Interfaz_2 interfaz;
	
	//Pestañas
	private TabFolder tfPestanyas;
	private TabItem tiCache;
	private Composite tiCacheComposite;
	private TabItem tiIdioma;
	private Composite tiIdiomaComposite;
	
	//Cache
	private Button chbCachePresentacion;
	private Label lblCachePresentacion;
	private Label lblCachePresentacion2;
	private Scale scaleCachePresentacion;
	private Label lblCacheLogica;
	private Label lblCacheLogica2;
	private Scale scaleCacheLogica;
	private Label lblUltimosArchivos;
	private Label lblUltimosArchivos2;
	private Scale scaleUltimosArchivos;
	//Idioma
	private Label lblIdiomas;
	private List lstIdiomas;
	
	private Button btnSaveChanges;
	
	/**
	 * Pending values set by the sliders; they reach interfaz only when guardarConfiguracion runs.
	 */
	private int profundidadPresentacion;
	private int profundidadLogica;
	private int numUltimosArchivos;
	
	/**
	 * Registers this form with interfaz as a FormularioCambiante before building the widgets; on
	 * return the dialog is fully built but stays hidden until show() is called.
	 */
	public Configuracion(Display _display, Shell _shell, Interfaz_2 _interfaz){
		display = _display;
		shellPadre = _shell;
		interfaz = _interfaz;
		interfaz.anyadirFormularioCambiante(this);
		createForm();
	}
	/**
	 * Places every widget at absolute coordinates inside its tab composite and seeds the pending
	 * fields from interfaz, so saving without touching a slider writes the current values back
	 * unchanged.
	 */
	private void createForm(){
		int profundidadCachePresentacion = interfaz.getPresentationNodeCacheDepth();
		int profundidadCacheLogica = interfaz.getLogicNodeCacheDepth();
		profundidadLogica = profundidadCacheLogica;
		profundidadPresentacion = profundidadCachePresentacion;
		shell = new Shell(display,SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		
		tfPestanyas = new TabFolder(shell, SWT.BORDER);
		tfPestanyas.setLayout(new FillLayout());
		
		tfPestanyas.setLocation(5,5);
		tfPestanyas.setSize(225,220);
		
		//Pestaña Cache
		tiCache = new TabItem(tfPestanyas, SWT.CLOSE);
		tiCacheComposite= new Composite(tfPestanyas,SWT.NONE);
		tiCache.setControl(tiCacheComposite);
		//Pestaña Idioma
		tiIdioma = new TabItem(tfPestanyas, SWT.CLOSE);
		tiIdiomaComposite= new Composite(tfPestanyas,SWT.NONE);
		tiIdioma.setControl(tiIdiomaComposite);
		
		
		//-----------------------------------
		//		Pestaña Cache
		//-----------------------------------
		//Activar cache de presentacion
		chbCachePresentacion = new Button(tiCacheComposite, SWT.CHECK);
		chbCachePresentacion.setLocation(15,15);
		chbCachePresentacion.setSize(15,15);
		// The checkbox is ticked when the presentation depth is above 0; with a root depth of 0 it
		// stays locked in that state.
		chbCachePresentacion.setSelection(profundidadCachePresentacion>0);
		if(interfaz.getRootDepth()==0){
			chbCachePresentacion.setEnabled(false);
		}
		// Enables or disables both sliders before calling ponerCachePresentacion, so the enabled
		// check in ponerCacheLogica already sees the new state. Turning the box off records depth
		// 0; turning it on records the slider's current position.
		chbCachePresentacion.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				scaleCachePresentacion.setEnabled(chbCachePresentacion.getSelection());
				scaleCacheLogica.setEnabled(chbCachePresentacion.getSelection());
				if(scaleCachePresentacion.getEnabled()){
					ponerCachePresentacion(scaleCachePresentacion.getSelection());
				}else{
					ponerCachePresentacion(0);
				}
			}
		});
		//Profundidad cache Presentacion
		lblCachePresentacion = new Label(tiCacheComposite, SWT.NONE);
		lblCachePresentacion.setLocation(35,15);
		lblCachePresentacion.setSize(100,20);
		//valor scalePresentacion
		lblCachePresentacion2 = new Label(tiCacheComposite, SWT.RIGHT);
		lblCachePresentacion2.setLocation(150,15);
		lblCachePresentacion2.setSize(60,20);
		//scala Presentacion
		scaleCachePresentacion = new Scale(tiCacheComposite, SWT.NONE);
		scaleCachePresentacion.setLocation(10,30);
		scaleCachePresentacion.setSize(200,40);
		// The range is 1 to root depth + 1, so a root depth of 3 gives positions 1 through 4;
		// depth 0 is set by the checkbox, not by the slider.
		scaleCachePresentacion.setMinimum(1);
		scaleCachePresentacion.setMaximum(interfaz.getRootDepth()+1);
		scaleCachePresentacion.setIncrement(1);
		scaleCachePresentacion.setPageIncrement(1);
		scaleCachePresentacion.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				ponerCachePresentacion(scaleCachePresentacion.getSelection());
			}
		});
		//Profundidad cache Logica
		lblCacheLogica = new Label(tiCacheComposite, SWT.NONE);
		lblCacheLogica.setLocation(35,70);
		lblCacheLogica.setSize(100,20);
		//valor scalaLogica
		lblCacheLogica2 = new Label(tiCacheComposite, SWT.RIGHT);
		lblCacheLogica2.setLocation(150,70);
		lblCacheLogica2.setSize(60,20);
		//scala Logica
		scaleCacheLogica = new Scale(tiCacheComposite, SWT.NONE);
		scaleCacheLogica.setLocation(10,85);
		scaleCacheLogica.setSize(200,40);
		scaleCacheLogica.setMinimum(1);
		scaleCacheLogica.setMaximum(interfaz.getRootDepth()+1);
		scaleCacheLogica.setIncrement(1);
		scaleCacheLogica.setPageIncrement(1);
		scaleCacheLogica.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				ponerCacheLogica(scaleCacheLogica.getSelection());
			}
		});
		// With a presentation depth of 0 its slider stays disabled at its default position. The
		// logic slider stays usable unless the root depth is 0, and its selection is set in every
		// case.
		if(profundidadCachePresentacion==0 || interfaz.getRootDepth()==0){
			scaleCachePresentacion.setEnabled(false);
			if(interfaz.getRootDepth()==0){
				scaleCacheLogica.setEnabled(false);
			}
		}else{
			scaleCachePresentacion.setSelection(profundidadCachePresentacion);
		}
		scaleCacheLogica.setSelection(profundidadCacheLogica);
		//Numero de ultimos ficheros abiertos
		lblUltimosArchivos = new Label(tiCacheComposite, SWT.NONE);
		lblUltimosArchivos.setLocation(35,130);
		lblUltimosArchivos.setSize(100,20);
		//valor Archivos
		lblUltimosArchivos2 = new Label(tiCacheComposite, SWT.RIGHT);
		lblUltimosArchivos2.setLocation(150,130);
		lblUltimosArchivos2.setSize(60,20);
		//scala Archivos
		scaleUltimosArchivos = new Scale(tiCacheComposite, SWT.NONE);
		scaleUltimosArchivos.setLocation(10,145);
		scaleUltimosArchivos.setSize(200,40);
		// Allows 0 to 10 recent files, starting from the count held by interfaz.
		scaleUltimosArchivos.setMinimum(0);
		scaleUltimosArchivos.setMaximum(10);
		scaleUltimosArchivos.setIncrement(1);
		scaleUltimosArchivos.setPageIncrement(1);
		scaleUltimosArchivos.setSelection(interfaz.getLastOpenedFilesVisibles());
		scaleUltimosArchivos.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				ponerUltimosArchivos(scaleUltimosArchivos.getSelection());
			}
		});
		// Seeds numUltimosArchivos and its label; otherwise the field would stay 0 and saving
		// without moving the slider would store 0.
		ponerUltimosArchivos(interfaz.getLastOpenedFilesVisibles());
		
		//-----------------------------------
		//		Pestaña Idioma
		//-----------------------------------
		lblIdiomas = new Label(tiIdiomaComposite, SWT.NONE);
		lblIdiomas.setLocation(25,10);
		lblIdiomas.setSize(100,20);
		
		lstIdiomas = new List(tiIdiomaComposite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		lstIdiomas.setLocation(15,30);
		lstIdiomas.setSize(180,150);
		lstIdiomas.add("Espanyol");
		lstIdiomas.add("English");
		// indexOf gives -1 when the current language is neither entry; SWT ignores an out-of-range
		// index, so nothing is selected.
		lstIdiomas.select(lstIdiomas.indexOf(interfaz.getIdioma()));
		// A double-click applies the first selected language at once through interfaz, without
		// waiting for the save button; an empty selection does nothing.
		lstIdiomas.addMouseListener(new MouseAdapter(){
			public void mouseDoubleClick(MouseEvent e){
				String[] seleccion = lstIdiomas.getSelection();
				if(seleccion.length==0){
					return;
				}
				String idioma = seleccion[0];
				interfaz.cargarIdioma(idioma);
			}
		});
		
		//Save Changes
		btnSaveChanges = new Button(shell, SWT.NONE);
		btnSaveChanges.setLocation(120,227);
		btnSaveChanges.setSize(90,30);
		btnSaveChanges.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				guardarConfiguracion();
			}
		});
		
		// Texts are set only once every widget exists, since setInterfazText writes to all of
		// them.
		cambiarIdioma();
		shell.pack();
		// The fixed size overrides pack. The dialog is then centred on the parent: x = parent
		// client width/2 - 240/2 + parent x, so a width of 800 at x 100 gives 380.
		shell.setSize(240,295);
		shell.setLocation(shellPadre.getClientArea().width/2-shell.getSize().x/2+shellPadre.getLocation().x, 
				shellPadre.getClientArea().height/2-shell.getSize().y/2+shellPadre.getLocation().y);
	}
	/**
	 * Runs a nested event loop, so the call returns only after the shell is disposed, for example
	 * when guardarConfiguracion closes it.
	 */
	public void show(){
		shell.open();
		while(!shell.isDisposed()){
			if(!display.readAndDispatch()){
				 display.sleep ();
			}
		 }
	}
	/**
	 * Reached through FormularioCambiante on a language change; it reapplies every text in the
	 * dialog.
	 */
	@Override
	public void cambiarIdioma(){
		setInterfazText();
	}
	/**
	 * The numeric labels take their values from interfaz rather than from the pending fields, so
	 * after a language change they show the stored values even if a slider was moved and not
	 * saved.
	 */
	private void setInterfazText(){
		int profundidadCachePresentacion = interfaz.getPresentationNodeCacheDepth();
		int profundidadCacheLogica = interfaz.getLogicNodeCacheDepth();
		
		shell.setText(interfaz.getTextoIdioma("Configuracion", "Configuracion"));
		
		//Cache
		tiCache.setText(interfaz.getTextoIdioma("Configuracion", "Cache"));
		tiIdioma.setText(interfaz.getTextoIdioma("Configuracion", "Idioma"));
		lblCachePresentacion.setText(interfaz.getTextoIdioma("Configuracion","CachePresentacion"));
		lblCachePresentacion2.setText(profundidadCachePresentacion+" "+interfaz.getTextoIdioma("Configuracion","Profundidad"));
		lblCacheLogica.setText(interfaz.getTextoIdioma("Configuracion","CacheLogica"));
		lblCacheLogica2.setText(profundidadCacheLogica+" "+interfaz.getTextoIdioma("Configuracion","Profundidad"));
		lblUltimosArchivos.setText(interfaz.getTextoIdioma("Configuracion","UltimosArchivosAbiertos"));
		lblUltimosArchivos2.setText(interfaz.getLastOpenedFilesVisibles()+" "+interfaz.getTextoIdioma("Configuracion","Archivos"));
		
		//Idiomas
		lblIdiomas.setText(interfaz.getTextoIdioma("Configuracion", "Idioma"));
		
		//Boton
		btnSaveChanges.setText(interfaz.getTextoIdioma("Configuracion", "GuardarCambios"));
	}
	/**
	 * Stores the pending presentation depth and keeps the logic depth at or above it. The label is
	 * refreshed only while the slider is enabled or when the depth is 0 (checkbox off). Depth 0
	 * resets the logic slider to the root depth.
	 */
	private void ponerCachePresentacion(int profundidad){	
		profundidadPresentacion = profundidad;
		
		if(scaleCachePresentacion.getEnabled() 
				|| profundidad==0){
			lblCachePresentacion2.setText(profundidad+" "+interfaz.getTextoIdioma("Configuracion","Profundidad"));
		}
		
		// Raising presentation above logic drags logic up to the same value. ponerCacheLogica then
		// sees equal values and does not call back, which ends the mutual recursion; presentation
		// 3 with logic 2 sets logic to 3 and stops.
		if(profundidad>scaleCacheLogica.getSelection()){
			scaleCacheLogica.setSelection(profundidad);
			ponerCacheLogica(profundidad);
		}else if(profundidad==0){
			scaleCacheLogica.setSelection(interfaz.getRootDepth());
			ponerCacheLogica(interfaz.getRootDepth());
		}
	}
	/**
	 * Records the pending logic depth and its label; it may call back into ponerCachePresentacion
	 * under the rule described below.
	 */
	private void ponerCacheLogica(int profundidad){
		
		profundidadLogica = profundidad;
		lblCacheLogica2.setText(profundidad+" "+interfaz.getTextoIdioma("Configuracion","Profundidad"));
		
		// Lowering logic below presentation pulls presentation down to the same value, while the
		// presentation cache is on.
		if(scaleCachePresentacion.getEnabled() && profundidad<scaleCachePresentacion.getSelection()){
			scaleCachePresentacion.setSelection(profundidad);
			ponerCachePresentacion(profundidad);
		}
	}
	/**
	 * The parameter shadows the field, which is why this is used.
	 */
	private void ponerUltimosArchivos(int numUltimosArchivos){
		this.numUltimosArchivos = numUltimosArchivos;
		lblUltimosArchivos2.setText(numUltimosArchivos+" "+interfaz.getTextoIdioma("Configuracion","Archivos"));
	}
	/**
	 * Copies the pending values into interfaz. Depths are copied only when the root depth is above
	 * 0, since the sliders cannot be used otherwise; the file count is copied every time.
	 */
	private void guardarConfiguracion(){
		if(interfaz.getRootDepth()>0){
			interfaz.setPresentationNodeCacheDepth(profundidadPresentacion);
			interfaz.setLogicNodeCacheDepth(profundidadLogica);
		}
		interfaz.setLastOpenedFilesVisibles(numUltimosArchivos);
		
		// Writes three label:value lines to config.cfg in the working directory, reading the
		// values back from interfaz so the file matches what interfaz now holds. FileWriter
		// replaces any earlier content. Any exception is caught and dropped, and the dialog closes
		// either way.
		File archivo = new File("./config.cfg");
		try{
			if(!archivo.exists()){
				archivo.createNewFile();
			}
			try{
				PrintWriter pw = new PrintWriter(new FileWriter("./config.cfg"));
				pw.println("Profundidad nodos presentacion:"+interfaz.getPresentationNodeCacheDepth());
				pw.println("Profundidad nodos logica:"+interfaz.getLogicNodeCacheDepth());
				pw.println("Ultimos archivos abiertos visibles:"+interfaz.getLastOpenedFilesVisibles());
				pw.close();
			}catch(Exception e){}
		}catch(Exception e){}

		shell.close();
	}
}
