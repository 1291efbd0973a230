/*
 * Manages a closable tab folder inside a sash form, with one read-only source tab per file path.
 * Paths are normalised to forward slashes and used as keys, so a repeated request selects and
 * re-highlights the existing tab instead of opening another. Closing a tab removes its key by the
 * tab text. setRutaOriginal must be called before any file is opened, because every tab reads its
 * file relative to that base directory.
 */
package Presentacion;

import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class SourceConsoleGUI {

	private CTabFolder _sourcesFolder;
	/**
	 * Keys are the paths with '\\' replaced by '/', as SourceTab writes them in the tab text, so
	 * closing a tab removes its entry by that text.
	 */
	private Hashtable<String, SourceTab> _openedFiles;

	public SourceConsoleGUI(SashForm sash){
		// Held in a final local so the anonymous mouse listener can reach the sash.
		final SashForm _sash=sash;
		
		_sourcesFolder=new CTabFolder(sash,SWT.CLOSE);
		_sourcesFolder.setSimple(false);
		Color[] colors = new Color[2];
		colors[0] = new Color(Display.getDefault(), 0, 84, 227);
		colors[1] = new Color(Display.getDefault(), 61, 149, 255);
		int[] percents= new int[1];
		// The selected tab's background runs from the first blue to the second over the first 95%
		// of its height, drawn vertically.
		percents[0]=95;

		_sourcesFolder.setSelectionBackground(colors,percents,true);
		_sourcesFolder.setSelectionForeground(new Color(Display.getDefault(), 255, 255, 255));
		
		_openedFiles = new Hashtable<String, SourceTab>();
		
		_sourcesFolder.addMouseListener(new MouseAdapter(){
			public void mouseDoubleClick(MouseEvent e) {
				maximizeHelper(_sourcesFolder,_sash);
			}			
		});
		
		//To close a tab!...
		_sourcesFolder.addCTabFolder2Listener(new CTabFolder2Adapter(){
			public void close(CTabFolderEvent event){
				CTabItem aux=(CTabItem)event.item;
				// The tab text equals the normalised path key, so this removes exactly the entry
				// that openFile stored.
				closeFile(aux.getText());
			}
		});
		
	}

	/**
	 * Lines are highlighted with the normal colour. If SourceTab throws while reading the file,
	 * the exception escapes before put(), so no entry is left for that path.
	 */
	public void openFile(String source, int[] codeLines) throws Exception {
		source=source.replace('\\', '/');
		if (_openedFiles.containsKey(source)){
			SourceTab myTab=_openedFiles.get(source); //Tab of that file
			myTab.selectMethod(codeLines);
			_sourcesFolder.setSelection(myTab._tab);
		} else {
			SourceTab myTab=new SourceTab(source, _sourcesFolder);
			_openedFiles.put(source,myTab);
			myTab.selectMethod(codeLines);
			_sourcesFolder.setSelection(myTab._tab);			
		}	
	}
	
	
	/**
	 * Receives an already normalised path from the close listener, so no replacement is done here.
	 */
	public void closeFile(String source){
		if (_openedFiles.containsKey(source)){
			_openedFiles.remove(source);
		}
	}
	
	/**
	 * Same flow as openFile, but the lines get the error colour instead.
	 */
	public void openWrongMethod(String source, int[] codeLines) throws Exception {
		source=source.replace('\\', '/');
		if (_openedFiles.containsKey(source)){
			SourceTab myTab=_openedFiles.get(source); //Tab of that file
			myTab.selectWrongMethod(codeLines);
			_sourcesFolder.setSelection(myTab._tab);
		} else {
			SourceTab myTab=new SourceTab(source,_sourcesFolder);
			_openedFiles.put(source,myTab);
			myTab.selectWrongMethod(codeLines);
			_sourcesFolder.setSelection(myTab._tab);			
		}	
	}
	
	/**
	 * Toggles the maximization of the given control inside the sash form
	 */
	private void maximizeHelper(Control control,SashForm sashForm) {
        // Double-clicking the folder fills the sash with it, and a second double-click restores
        // the other panes.
        if (control == sashForm.getMaximizedControl()) {
            sashForm.setMaximizedControl(null);
        } else {
            sashForm.setMaximizedControl(control);
        }
    }

	/**
	 * Static, so it changes the base directory for every tab opened afterwards, but not for tabs
	 * already open.
	 */
	public void setRutaOriginal(String rutaOriginal) {
		SourceTab.rutaOriginal = rutaOriginal;
	}
	
}
