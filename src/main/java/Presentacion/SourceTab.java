package Presentacion;

import java.io.FileReader;
import java.io.LineNumberReader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * One read-only tab showing a source file loaded from rutaOriginal plus the relative path.
 */
class SourceTab {
	
	public String _path=""; //Path of the source
	public int[] _codeLines=null; //Code lines to highlight
	public CTabItem _tab=null; //SWT tab 
	private StyledText _text=null; //SWT text.
	public static String rutaOriginal; //Para guarda la ruta donde deber encontrarse el .java
	
	
	public SourceTab(String path, CTabFolder folder) throws Exception{
		// Backslashes become '/', so the tab title and the file path use one separator.
		_path=path.replace('\\', '/');
		_tab=new CTabItem(folder,SWT.Close);
		_text = new StyledText(folder,SWT.H_SCROLL | SWT.V_SCROLL);
		_tab.setControl(_text);
		_tab.setText(_path);
		// The icon path is relative to the working directory; the constructor throws if the icon
		// is missing. The icon goes with its tab.
		Image img=new Image(Display.getDefault(),"Images/Icons/text_code.ico");
		_tab.setImage(img);
		_tab.addDisposeListener(e -> img.dispose());
		_text.setEditable(false);
		try{
			_text.setText(readFile());
		}catch(Exception e){
			// A file that cannot be read leaves no tab behind
			_tab.dispose();
			_text.dispose();
			throw e;
		}
	}
	
	public void selectMethod(int[] codeLines){
		if (codeLines==null) return;
		String[] aux;
		aux=_text.getText().split("\\n");
		// Every line is reset to white first, so only one highlight is visible at a time.
		_text.setLineBackground(0, aux.length, new Color(Display.getDefault(),255,255,255));
		_text.setLineBackground(codeLines[0], codeLines.length, new Color(Display.getDefault(),232,242,254));
	}
	
	public void selectWrongMethod(int[] codeLines){
		if (codeLines==null) return;
		String[] aux;
		aux=_text.getText().split("\\n");
		_text.setLineBackground(0, aux.length, new Color(Display.getDefault(),255,255,255));
		_text.setLineBackground(codeLines[0], codeLines.length, new Color(Display.getDefault(),254,215,214));
	}
	
	private String readFile() throws Exception {
		// rutaOriginal must already be set; the file is read from rutaOriginal + "/" + _path.
		String line;
		String aux="";
		try (LineNumberReader in = new LineNumberReader(new FileReader(rutaOriginal+"/"+_path))) {
			while ((line = in.readLine()) != null) {
			    aux+=line + "\n";  //Es importante agregar \n para que en setLineBackground 
			  						//funcione como se espera
			}
		}
		return aux;
	}
	
}
