package Presentacion;

import Interfaz.Interfaz_2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Tab folder with a graph tab and a tree tab that lists the contents of the selected figure. Tab
 * closes are reported back to the main window.
 */
public class ObjectInspector {
	private MainGUI _mGUI;							// Ventana principal
	private Canvas _canvas;
	private Canvas _canvasGraph;
	private Font _titleFont;						// Fuente utilizada por el panel del inspector de objetos
	private Label _nodeFigureLabel;					// Título del simple figure seleccionado
	private final int CANVASDIM_W = 230;			//	Canvas dimensión
	private final int CANVASDIM_H = 390;
	private Tree _oITree;							// Inspector de objetos  en modo árbol
	private CTabFolder _objectInspectorFolder;
	private CTabItem objectInspectorItem = null;	// Área donde se dibuja el árbol del _inspector de objetos
	private CTabItem objectInspectorGraphItem = null;
	private ObjectNodeOI _main = null;				// Item del padre principal del árbol
	
	public ObjectInspector(SashForm _sash, MainGUI mGUI, Interfaz_2 interfaz){
		// Inicializamos atributos
		_mGUI = mGUI;
		// The folder must exist before createForm, which styles it and adds both tabs to it.
		_objectInspectorFolder = new CTabFolder(_sash, SWT.BORDER);
		_objectInspectorFolder.setSimple(false);
		createForm(_sash);
	}
	
	/**
	 * Crea el area del inspector de objetos
	 * */
	private void createForm(SashForm _sash){
		final SashForm sash = _sash;
		Color [] colors = new Color[2];
        colors[0] = new Color(Display.getDefault(), 0, 84, 227);
        colors[1] = new Color(Display.getDefault(), 61, 149, 255);
        // Two colors need one percent, so the selected tab fades from the first color to the
        // second over 95% of its height. The fade is vertical because of the true flag.
        int [] percents = new int[] { 95 };
        _objectInspectorFolder.setSelectionBackground(colors, percents, true); 
        _objectInspectorFolder.setSelectionForeground(new Color(Display.getDefault(), 255, 255, 255));
		// The font must exist before openTreeOI applies it to the title label.
		_titleFont = new Font(Display.getDefault(), "Arial", 10, SWT.BOLD);
		// Each open call selects its own tab, so opening the graph tab first leaves the tree tab
		// selected.
		openGraphOI();
		openTreeOI();
		_objectInspectorFolder.addCTabFolder2Listener(new CTabFolder2Adapter(){
			@Override
			public void close(CTabFolderEvent event) {
				// The closed tab is matched against both items, and the main window gets the
				// matching closed flag. The open methods clear the flag again.
				CTabItem item = (CTabItem) event.item;
				if (objectInspectorItem == item){
					_mGUI.setTreeClosed(true);
				}
				if(objectInspectorGraphItem == item){
					_mGUI.setGraphClosed(true);	
				}
			}
		});	
		_objectInspectorFolder.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				_mGUI.maximizeHelper(_objectInspectorFolder, sash);}});
	}
	
	public void openGraphOI(){
		objectInspectorGraphItem = new CTabItem(_objectInspectorFolder, SWT.CLOSE);
		objectInspectorGraphItem.setText("Graph Object Inspector");
		_mGUI.setGraphClosed(false);
		if (_canvasGraph != null)
			_canvasGraph.dispose();
		_canvasGraph = new Canvas(_objectInspectorFolder, SWT.NONE);
		_canvasGraph.setVisible(true);
		_canvasGraph.setSize(CANVASDIM_W, CANVASDIM_H);
		_canvasGraph.setLocation(0, 0);
		Color col = new Color (Display.getDefault(), 255, 255, 245);
		_canvasGraph.setBackground(col);
		_objectInspectorFolder.setSelection(objectInspectorGraphItem);
		objectInspectorGraphItem.setControl(_canvasGraph);
		
	}
	
	/**
	 *  Abre la ventana del inspector de objetos
	 * */
	public void openTreeOI(){
		objectInspectorItem = new CTabItem(_objectInspectorFolder, SWT.CLOSE);
		objectInspectorItem.setText("Tree Object Inspector");
		_mGUI.setTreeClosed(false);
		if (_canvas != null)
			_canvas.dispose();
		_canvas = new Canvas(_objectInspectorFolder, SWT.NONE);
		_canvas.setVisible(true);
		_canvas.setSize(CANVASDIM_W, CANVASDIM_H);
		_canvas.setLocation(0, 0);
		Color col = new Color (Display.getDefault(), 255, 255, 255);
		_canvas.setBackground(col);
		objectInspectorItem.setControl(_canvas);
		_objectInspectorFolder.setSelection(objectInspectorItem);
		_nodeFigureLabel = new Label(_canvas, SWT.NONE);
		_nodeFigureLabel.setLocation(30, 10);
		_nodeFigureLabel.setBackground(col);
		_nodeFigureLabel.setSize(200, 50);
		_nodeFigureLabel.setFont(_titleFont);
		_oITree = new Tree(_canvas, SWT.H_SCROLL | SWT.V_SCROLL);
		// The tree takes the canvas size, 230 by 390, and sits at 10, 40 below the title label.
		_oITree.setSize(_canvas.getSize().x, _canvas.getSize().y);
		_oITree.setLocation(10, 40);
	}
	
	/**
	 * Dibuja el árbol resultante de inspeccionar el nodo de diseño simple
	 * */
	public void drawObjectInspector(VectorGUI vGUI, boolean visible){
		// Hiding swaps the old tree for a fresh empty one without scroll bars, so the next draw
		// starts blank. When visible with an empty vector, nothing changes. When visible
		// otherwise, a new root is appended to the current tree and earlier items are kept.
		if (! visible){
			_nodeFigureLabel.setText("");
			_oITree.setVisible(false);
			_oITree.dispose();
			_oITree = new Tree(_canvas, SWT.NONE);
			_oITree.setSize(_canvas.getSize().x, _canvas.getSize().y);
			_oITree.setLocation(10, 40);
		}
		else if (! vGUI.empty()){
			_oITree.setVisible(true);
			// The label gets ten pixels per character plus fifty. A 12 character title gives (12 +
			// 5) * 10 = 170.
			int length = (vGUI.getNodeFigure().getContent().length() + 5) * 10;
			_nodeFigureLabel.setSize(length, 20);
			_nodeFigureLabel.setText(vGUI.getNodeFigure().getContent());
			TreeItem head = new TreeItem(_oITree, SWT.BORDER);
			head.setText(vGUI.getFigure().getContent());
			_main = new ObjectNodeOI();
			_main.title = vGUI.getFigure().getContent();
			// Same offset as the tree.
			_main.pos = new Point(10, 40);
			for (int i = 0; i < vGUI.getFigure().getFiguresInside().size(); ++i){
				addObjectFigures(vGUI.getFigure().getFiguresInside().elementAt(i), head);
			}
		}
	}
	
	/**
	 * Método recursivo para dibujar las figuras de la inspección
	 * */
	private void addObjectFigures(Figure currentFigure, TreeItem fatherItem){
		// Figures with children become branches and recurse once per nesting level. Leaves are
		// drawn black, or red when type is 3, and get a child item with their value only when it
		// is not empty.
		if (currentFigure.getFiguresInside().size() != 0){
			TreeItem figureSelected = new TreeItem(fatherItem, SWT.NONE);
			figureSelected.setText(currentFigure.getContent());
			for(int i = 0; i < currentFigure.getFiguresInside().size(); ++i){
				addObjectFigures(currentFigure.getFiguresInside().elementAt(i), figureSelected);
			}
		}
		else{
			Color cl = new Color(Display.getDefault(), 0, 0, 0);
			TreeItem figSelected = new TreeItem(fatherItem, SWT.NONE);
			figSelected.setText(currentFigure.getContent());
			if (currentFigure.type == Figure.FATTMOD) cl = new Color(Display.getDefault(), 255, 0, 0);
			figSelected.setForeground(cl);
			if (!"".equals(currentFigure.getValueContent())){
				TreeItem value = new TreeItem(figSelected, SWT.NONE);
				value.setForeground(cl);
				value.setText(currentFigure.getValueContent());	
			}
		}
	}
}
