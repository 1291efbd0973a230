package Presentacion;

import Excepciones.BuscarNodoEnCacheException;

import Interfaz.Interfaz_2;

import java.util.Vector;

import javax.swing.JOptionPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is responsible to retrieve the information from the domain layer and draw the debug tree <br>
 * All the painting operations and other UI operations associated with the debug tree are made here.
 */
public class DebugTreeWindow implements FormularioCambiante {
	private MainGUI _mGUI;
	private Interfaz_2 _interfaz;/* Reference to the interface */

	private TreeGUI treeGUI; /* GUI class with tree information */
	private MatrixGUI matrixGUI; /*
	 * Matrix GUI class with the location
	 * and sizes of tree nodes
	 */
	private VectorGUI vectorGUI; /*
	 * Vector GUI class used to locate
	 * objects of the state of objects
	 */
	private NodeImage nImg; /* List of images for the graph second figures */

	private Shell shell; /* This is the main window */
	private Display _display; /* This is the display to paint graphics */

	private Canvas canvas;

	private GC gc; /*
	 * This is a graphic context used to paint
	 * on the canvas graphs
	 */

	private CTabFolder treeFolder; /*
	 * This is the main container for the
	 * canvas
	 */

	private CTabItem treeItem; /*
	 * This item is to group related content
	 * with the debug tree window
	 */

	
	private Image _backGround;
	private Image _backPattern;
	
	private Image treeImage;

	private Image imgTopR; /* Top right image of the figure node */
	private Image imgTopL; /* Top left image of the figure node */
	private Image imgTopC; /* Top center image of the figure node */

	private Image imgBottR; /* Bottom right image of the figure node */
	private Image imgBottL; /* Bottom left image of the figure node */
	private Image imgBottC; /* Bottom center image of the figure node */

	private Image fondo; /* Image of the center (application area) */

	private Image imgSeparator; /*
	 * This image is used for the separation
	 * between the title and the
	 * aspects / attributes
	 */
	private Image imgSelection; /* Image that is used for a selected item */
	private Image imgNoSelection; /* Image that is used for a not selected item */

	private ScrolledComposite sComposite;
	private Composite composite;

	private Image _debugLeftLabel; /*
	 * Left image of the label that shows when a
	 * node of the tree is right-clicked
	 */
	private Image _debugCenterLabel; /*
	 * Middle image of the label that shows when a
	 * node of the tree is right-clicked
	 */
	private Image _debugRightLabel; /*
	 * Right image of the label that shows when a
	 * node of the tree is right-clicked
	 */
	private Image _debugAutomaticRightLabel; /*
	 * Right image of the label that shows
	 * in automatic mode
	 */

	private int selectedIndex; /*
	 * This is the aspect selected
	 * with '+' and '-'
	 */

	private long showDebugLabel; /* Number of the node whose label is shown, -1 if none */

	/**
	 * Option 0..3 chosen on the label, applied as node state 1..4 on OK.
	 */
	private int provisionalNodeState; /* Option chosen on the label before it is confirmed */

	/**
	 * Border of the square <br>
	 * value <code>5</code>
	 */
	public static final int SQUAREMARGIN = 5;
	/**
	 * Width of the canvas <br>
	 * value <code>800</code>
	 */
	public static final int CANVASDIM_W = 800; /* Width of the canvas */
	/**
	 * Height of the canvas <br>
	 * value <code>690</code>
	 */
	public static final int CANVASDIM_H = 690; /* Height of the canvas */ 
	/**
	 * Number of rows before create a scroll <br>
	 * value <code>13</code>
	 */
	public static final int numROWSEXPCANVAS = 13;

	/**
	 * This is the default constructor of the class
	 * 
	 * @param display
	 *            Display to paint
	 * @param shell
	 *            Main window
	 * @param sash
	 *            List of sashes of the folders
	 * @param mainGUI
	 *            Principal class of the presentation layer
	 * @param interfaz
	 *            Interface
	 */
	public DebugTreeWindow(Display display, Shell shell, final SashForm sash,
			MainGUI mainGUI, Interfaz_2 interfaz) {
		_display = display; 
		this.shell = shell;
		_mGUI = mainGUI;
		_interfaz = interfaz;

		treeFolder = new CTabFolder(sash, SWT.BORDER);
		treeFolder.setSimple(false);

		_interfaz.anyadirFormularioCambiante(this);
		
		createDebugTreeWindow(sash);
	}

	/**
	 * It creates the debugger window
	 * 
	 * @param sash
	 *            List of sashes
	 * 
	 */
	private void createDebugTreeWindow(SashForm sash) {
	
		
		final SashForm _sash = sash; /*
		 * Actual sash form, it is defined final
		 * because of the listener
		 */

		/* It defines the color of the open item */
		Color[] colors = new Color[2];
		colors[0] = new Color(Display.getDefault(), 0, 84, 227);/*
		   * Color to
		   * fill the
		   * selected
		   * item
		   */
		colors[1] = new Color(Display.getDefault(), 61, 149, 255); /*
		   * Color to
		   * fill the
		   * selected
		   * item
		   */

		int[] percents = new int[1];
		percents[0] = 95;

		// The tab gradient runs vertically from the first color to the second over 95% of the
		// height. SWT expects one fewer percent than colors.
		treeFolder.setSelectionBackground(colors, percents, true);
		treeFolder
				.setSelectionForeground(new Color(Display.getDefault(), 255,
						255, 255)); /* Color of letters */

		treeItem = new CTabItem(treeFolder, SWT.NONE); /*
		 * This item is the tree of
		 * the debugger
		 */
		treeItem.setImage(new Image(Display.getDefault(),
				"Images/Icons/branch_element.ico")); /* Image assigned */
		treeFolder.setSelection(0); /*
		 * This is the principal window if the
		 * debugger is opened
		 */
		sComposite = new ScrolledComposite(treeFolder, SWT.V_SCROLL
				| SWT.H_SCROLL);/* It creates the scroll composite */
		sComposite.setSize(CANVASDIM_W, CANVASDIM_H); /* It sets the size */
		sComposite.setLocation(0, 50); /*
		 * It sets the location
		 */
		sComposite.setMinSize(CANVASDIM_W, CANVASDIM_H); /*
		 * It sets the minimum size of the
		 * composite
		 */

		composite = new Composite(sComposite, SWT.NONE);/*
		 * It creates one composite to put
		 * the canvas
		 */
		sComposite.setContent(composite);
		sComposite.setExpandHorizontal(true);
		sComposite.setExpandVertical(true);

		canvas = new Canvas(composite, SWT.NO_BACKGROUND); /*
		 * It creates one canvas without
		 * background painting
		 */
		canvas.setVisible(true); /* It sets the canvas visible */
		canvas.setSize(CANVASDIM_W, CANVASDIM_H);/* It sets the initial dimention */
		canvas.setLocation(0, 0);/* It sets the initial location */

		Color colorCanvas = new Color(Display.getDefault(), 255, 255, 255);

		canvas.setBackground(colorCanvas);

		// Must come after canvas.setSize because the background takes the canvas size.
		createBackGround(_display);
		
		gc = new GC(canvas); /*
		 * It creates one new graphic context to paint on
		 * canvas
		 */

		treeItem.setControl(sComposite);

		nImg = new NodeImage();

		// -1 means no label is open; option 0 is preselected.
		showDebugLabel = -1;

		provisionalNodeState = 0;

		/* It sets the debugger mode */
		try {
			// The window starts in mode 1, where right-click opens the option label.
			_interfaz.setDebuggerMode(1); 
		} catch (BuscarNodoEnCacheException bne) {
			JOptionPane.showMessageDialog(null, bne.getMessage());
		}

		loadImages(_display);

		/* ************************************** Listeners ***************************************************** */

		composite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				Composite auxCanvas = (Composite) e.getSource();
				Rectangle rect = auxCanvas.getClientArea();
				// The canvas follows the composite's client area. The ScrolledComposite stretches
				// the composite to at least the minimum size set in scrollCanvas, so the canvas
				// reaches that size too.
				canvas.setBounds(rect);
			}
		}); 
		

		/* Special events to position the mouse over the canvas */
		canvas.addMouseListener(new MouseAdapter() {
			/**
			 * Position the mouse over the canvas<br>
			 */
			public void mouseDown(MouseEvent e) {
				try {
					// Clicks are ignored while there are no nodes; the matrix and tree used below
					// are only built once a tree exists.
					if (_interfaz.getNodesCount() > 0) {
						// if the mouse is pressed one time
						mouseDownCanvas_accion(e, gc);

						// A click can expand a figure and add rows, so the canvas size is checked
						// again after every click.
						scrollCanvas();

						// Right-click opens the option label only in mode 1.
						if (e.button == 3
								&& _interfaz.getDebuggerMode() == 1)
							mouseRightButton(e.x, e.y);

						canvas.redraw();
					}
				} catch (BuscarNodoEnCacheException bne) {
					JOptionPane.showMessageDialog(null, bne.getMessage());
				}
			}

			/**
			 * Click on the canvas twice<br>
			 */
			public void mouseDoubleClick(MouseEvent e) {
				// Double-click opens the source file only when the mode is not 0 and a node is
				// under the pointer. findSelectedNodeGUI returns -1 for empty space.
				if (_interfaz.getNodesCount() > 0
						&& _interfaz.getDebuggerMode() != 0) {
					long nodeNumber = matrixGUI
							.findSelectedNodeGUI(new Point(e.x, e.y));

					if (nodeNumber != -1) {
						NodeGUI aux = treeGUI.buscarNodoPorNumero(nodeNumber);
						_mGUI.openSourceFile(aux.getNumNode());
					}
				}
			}
		});

		
		canvas.addPaintListener(new PaintListener() {
			/**
			 * Paint a new rectangle into canvas.<br>
			 * See PaintEvent.
			 */

			@Override
			public void paintControl(PaintEvent e) {
				// Double buffering. The background, the tree, the selection outline and the option
				// label are painted into an off-screen image the size of the canvas. That image is
				// copied to the screen in one call and then disposed. Each layer draws over the
				// previous one, so this order decides what ends up on top.
				Image newImage = new Image(_display, canvas.getSize().x,
						canvas.getSize().y);
				GC newGC = new GC(newImage);
				newGC.drawImage(_backGround, 0,0);
				
				drawTreeGUI(newGC);

				long nodoSeleccionado = _interfaz.getSelectedNodeNumber();

				if (nodoSeleccionado >= 0)
					showSelection(newGC, nodoSeleccionado);

				// The option label is drawn only while its node is also the selected node. In
				// every other case the label is closed and the provisional choice goes back to
				// option 0, so selecting another node drops an open label on the next paint.
				if (showDebugLabel >= 0
						&& showDebugLabel == nodoSeleccionado)
					showDebugLabel(newGC, nodoSeleccionado);
				else {
					showDebugLabel = -1;
					provisionalNodeState = 0;
				}

				e.gc.drawImage(newImage, 0, 0);
				newGC.dispose();
				newImage.dispose();

			}
		});

		canvas.addControlListener(new ControlAdapter() {
			/**
			 * Resize the canvas<br>
			 */
			public void controlResized(ControlEvent e) {
				// The background is sized from canvas.getSize(), so it is rebuilt on every resize.
				createBackGround(_display);
			}
		});

		/* Listener to close the shell */
		treeFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			public void close(CTabFolderEvent event) {

			}
		});

		treeFolder.addMouseListener(new MouseAdapter() { // Capture events from
			// the mouse


			public void mouseDoubleClick(MouseEvent e) {

				/*
				 * It maximizes or minimizes the shell, depending on the actual
				 * state
				 */
				_mGUI.maximizeHelper(treeFolder, _sash);
				
			}
		});

	}

	private void createBackGround(Display display) {
		
		if (_backGround != null)
			_backGround.dispose();
		_backGround = new Image(Display.getDefault(), canvas.getSize().x, 
				canvas.getSize().y);
		
		GC newGC = new GC(_backGround);
		
		// The pattern file is read once and reused on every later resize.
		if (_backPattern == null) {
			_backPattern = new Image(display, "Images/backgroundPattern.png");
		}
		
		
		
		org.eclipse.swt.graphics.Point canvasSize = canvas.getSize();
		
		org.eclipse.swt.graphics.Point backSize = new org.eclipse.swt.graphics.Point(_backPattern.getBounds().width, 
				_backPattern.getBounds().height);
		
		// Integer division counts the whole tiles, and the <= in the loops adds one more tile per
		// axis to cover the remainder. Example: a canvas 800 wide and a pattern 64 wide give 12
		// whole tiles, and the loop draws 13, reaching 832; the GC clips the part past 800.
		int countH = canvasSize.x / backSize.x;
		int countV = canvasSize.y / backSize.y;
		
		
		/* Tile the pattern over the whole canvas */
		for (int i = 0; i <= countH; i++) {
			for (int j = 0; j <= countV; j++) {
				newGC.drawImage(_backPattern, (i * backSize.x), (j * backSize.y));
			}
		}
		newGC.dispose();
		
		
		
	}

	/**
	 * It restarts the debug tree window when something changes (if a new
	 * execution is made)
	 * 
	 * @throws BuscarNodoEnCacheException
	 *             When the tree can not be displayed
	 */

	public void restartDebugTreeWindow() throws BuscarNodoEnCacheException {
		createStructuresGUI();
		_mGUI.getOi().drawObjectInspector(vectorGUI, false);
		// The structures are rebuilt first, so the inspector gets the new, empty vector before the
		// canvas is redrawn.
		canvas.redraw();
	}
	
	
	/**
	 * Cambiar idioma UI
	 */
	public void cambiarIdioma() {
		setInterfazTexto();
		
	}
	
	
	/**
	 * Set text UI
	 */
	private void setInterfazTexto() {
		treeItem.setText(_interfaz.getTextoIdioma("VentanaDelArbolDeDepuracion","VentanaDelArbolDeDepuracion"));
		
	}

	/**
	 * Get the number of the nodes shown on the tree
	 * 
	 * @return Number of the nodes
	 */
	public int getNumVisibleNodes() {
		TreeGUI treeGUI = getTreeGUI();

		if (treeGUI != null)
			return treeGUI.getNodeGUIList().size();

		// 0 until a tree has been built.
		return 0;
	}

	/**
	 * Get the selected node
	 * 
	 * @return Number of the node, -1 if there are not selected nodes
	 */
	public long getSelectedNumNode() {
		TreeGUI treeGUI = getTreeGUI();

		// selectedIndex is -1 when no node is selected.
		if (treeGUI != null && getSelectedIndex() >= 0)
			return treeGUI.getNodeGUIList().get(getSelectedIndex())
					.getNumNode();

		return -1;
	}

	/**
	 * Get the selected index
	 * 
	 * @return Selected index
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Get the tree graph class
	 * 
	 * @return Tree graph class
	 */
	public TreeGUI getTreeGUI() {
		return treeGUI;
	}

	/**
	 * Get the node who has the active the label
	 * 
	 * @return Node
	 */
	public long getShowDebugLabel() {
		return showDebugLabel;
	}

	/**
	 * Get the canvas where the graph is drawn
	 * 
	 * @return Canvas where the graph is drawn
	 */
	public Canvas getCanvas() {
		return canvas;
	}

	/**
	 * Get the image of the tree
	 * 
	 * @return Image of the tree
	 */
	public Image getTreeImage() {
		return treeImage;
	}

	/**
	 * Get one particular node of the tree
	 * 
	 * @param i
	 *            Index
	 * @return Node
	 */
	public NodeGUI getNodeAt(long i) {
		// Looks the node up by its number, not by its position in the list.
		return treeGUI.buscarNodoPorNumero(i);
	}

	/**
	 * Get class VectorGUI
	 * 
	 * @return VectorGUI
	 */
	public VectorGUI getVectorGUI() {
		return vectorGUI;
	}

	/**
	 * Get the next node
	 */
	public void nextIndexNode() {
		// Stops at the last node and does not wrap.
		int selectedIndex = getSelectedIndex(); /* It gets the selected node */
		// and update the selectedIndex
		if (selectedIndex < treeGUI.getNodeGUIList().size() - 1) {
			selectedIndex++; /* It chooses the next index */
			setSelectedIndex(selectedIndex); /* Set the next selected node */
		}
	}

	/**
	 * Get the previous node
	 */
	public void prevIndexNode() {
		int selectedIndex = getSelectedIndex();
		// Stops at the first node and does not wrap.
		if (selectedIndex > 0) {
			selectedIndex--;
			setSelectedIndex(selectedIndex);
		}
	}

	/**
	 * It sets the selected index
	 * 
	 * @param numIndex
	 */

	public void setSelectedIndex(int numIndex) {

		selectedIndex = numIndex;

	}

	/**
	 * It sets the selected index from the number of a node
	 * 
	 * @param numNode
	 */

	public void setSelectedIndexFromNumNode(long numNode) {

		// If no node has this number, selectedIndex keeps its old value. A negative number sets it
		// to -1.
		if (numNode >= 0) {
			Vector<NodeGUI> nodos = treeGUI.getNodeGUIList();

			for (int i = 0; i < nodos.size(); i++) {
				if (nodos.get(i).getNumNode() == numNode) {
					selectedIndex = i;
					break;
				}
			}
		} else
			selectedIndex = -1;

	}

	/**
	 * Set the node of the tree to attach the sub-menu
	 * 
	 * @param showDebugLabel
	 */
	public void setShowDebugLabel(long showDebugLabel) {
		this.showDebugLabel = showDebugLabel;
	}

	/**
	 * General function to draw a figure <br>
	 * It also draws one bottom figure because only is necessary to move 20
	 * pixels topandbottom
	 * 
	 * @param posx
	 *            X coordinate
	 * @param posy
	 *            Y coordinate
	 * @param width
	 *            Figure width
	 * @param height
	 *            Figure height
	 * @param hTopandBottom
	 *            Top and bottom height
	 */
	private void drawNodeFigure(GC grCon, int posx, int posy, int width,
			int height, int hTopandBottom) { /* General function to draw a figure */
		NodeImage nImgTopR = new NodeImage(NodeImage.TOP_RIGHT);

		NodeImage nImgTopL = new NodeImage(NodeImage.TOP_LEFT);

		NodeImage nImgTopC = new NodeImage(NodeImage.TOP_CENTER);

		NodeImage nImgBottR = new NodeImage(NodeImage.BOTTOM_RIGHT);

		NodeImage nImgBottL = new NodeImage(NodeImage.BOTTOM_LEFT);

		NodeImage nImgBottC = new NodeImage(NodeImage.BOTTOM_CENTER);

		drawBottomOrTop(grCon, posx, posy, width, hTopandBottom / 2, nImgTopL,
				nImgTopR, nImgTopC, true); // It calls the function one time to
		// draw the top figure
		posy = hTopandBottom / 2 + posy;
		// With hTopandBottom 40 and height h, the top strip takes 20 px, the center h - 40 and the
		// bottom 20, so the figure is h tall. Every part is drawn SQUAREMARGIN lower than the
		// given y.
		posy = drawCenter(grCon, posx, posy, width, height, hTopandBottom); // It
		// calls
		// the
		// function
		// to
		// draw
		// the
		// center
		// figure
		drawBottomOrTop(grCon, posx, posy, width, hTopandBottom / 2, nImgBottL,
				nImgBottR, nImgBottC, false); // It calls the same function and it
		// draws the bottom figure.
	}

	/**
	 * It draws the top or bottom figure of a node <br>
	 * 
	 * @param posx
	 *            X coordinate of the node
	 * @param posy
	 *            Y coordinate of the node
	 * @param width
	 *            Width of the node
	 * @param height
	 *            Height of the node
	 * @param left
	 *            Left image of the node
	 * @param right
	 *            Right image of the node
	 * @param center
	 *            Center image of the node
	 * @param top
	 *            It indicates if the table represented is the top one
	 */
	private void drawBottomOrTop(GC grCon, int posx, int posy, int width,
			int height, NodeImage left, NodeImage right, NodeImage center,
			boolean top) { /* It draws the top or bottom figure of a node */

		/* It draws the left image using the coordinates */
		if (top)
			grCon.drawImage(imgTopL, 0, 0, left.getWidthImage(),
					left.getHeightImage(), posx, posy + SQUAREMARGIN,
					left.getWidthImage(), height);
		else
			grCon.drawImage(imgBottL, 0, 0, left.getWidthImage(),
					left.getHeightImage(), posx, posy + SQUAREMARGIN,
					left.getWidthImage(), height);

		int posxRight = posx + left.getWidthImage(); /*
		 * It gets initial coordinates and
		 * sizes of the top figure
		 */
		if (width > left.getWidthImage() + right.getWidthImage()) {
			// Only the center is stretched. Example: width 200 with left and right pieces 10 wide
			// draws the center 180 wide from x + 10 and the right piece at x + 190. When the width
			// is not larger than both pieces, no center is drawn and the right piece follows the
			// left one directly.
			int enlarge = width
					- (left.getWidthImage() + right.getWidthImage()); /*
					 * Calculate if the center image needs to be
					 * augmented
					 */
			int posxCenter = posxRight; /*
			 * It calculate the new position of the
			 * right
			 */
			posxRight += enlarge; /* The right images are after the center */
			if (top)
				grCon.drawImage(imgTopC, 0, 0, center.getWidthImage(), center
						.getHeightImage(), posxCenter, posy + SQUAREMARGIN,
						enlarge, height); /*
				 * It draws the image of the
				 * center
				 */
			else
				grCon.drawImage(imgBottC, 0, 0, center.getWidthImage(), center
						.getHeightImage(), posxCenter, posy + SQUAREMARGIN,
						enlarge, height); /*
				 * It draws the image of the
				 * center
				 */
		}

		if (top) {
			grCon.drawImage(imgTopR, 0, 0, right.getWidthImage(), right
					.getHeightImage(), posxRight, posy + SQUAREMARGIN, right
					.getWidthImage(), height); /*
			 * It draws the image of
			 * the right side
			 */
		} else {
			grCon.drawImage(imgBottR, 0, 0, right.getWidthImage(), right
					.getHeightImage(), posxRight, posy + SQUAREMARGIN, right
					.getWidthImage(), height); /*
			 * It draws the image of
			 * the right side
			 */
		}
	}

	/**
	 * It draws the center figure of the node <br>
	 * 
	 * @param posx
	 *            X coordinate of the node
	 * @param posy
	 *            Y coordinate of the node
	 * @param w
	 *            Width of the node
	 * @param h
	 *            Height of the node
	 * @param hTopAndBottom
	 *            Height of the top and bottom figures
	 * @return Actual Y coordinate with the center figure height
	 */
	private int drawCenter(GC grCon, int posx, int posy, int w, int h,
			int hTopAndBottom) { /* It draws the center figure */
		NodeImage imgF = new NodeImage(NodeImage.FONDO); /* It is used to get the size of the fondo */
		NodeImage imgLS = new NodeImage(NodeImage.LEFTSIDE);
		NodeImage imgRS = new NodeImage(NodeImage.RIGHTSIDE);

		// Both enlargements must be positive for anything to be drawn. The returned y still moves
		// by enlargeH, even when it is zero or negative.
		int enlargeH = h - hTopAndBottom; /* It calculates if the fondo needs to be augmented */
		int enlargeW = w - imgF.getWidthImage();

		if (enlargeH > 0 && enlargeW > 0) {
			// The fill is inset by SQUAREMARGIN + 1 on each side. Example: w 200 draws it 188 wide
			// from x + 6, and the right side starts at x + 193.
			grCon.drawImage(fondo, 0, 0, imgF.getWidthImage(), imgF
					.getHeightImage(), posx + SQUAREMARGIN + 1, posy
					+ SQUAREMARGIN, w - 2 * SQUAREMARGIN - 2, enlargeH); /*
					 * It draws
					 * the
					 * fondo
					 */
			grCon.drawImage(imgLS.loadImage(imgLS.getType(), Display
					.getDefault()), 0, 0, imgLS.getWidthImage(), imgLS
					.getHeightImage(), posx, posy + SQUAREMARGIN, imgLS
					.getWidthImage(), enlargeH); /*
			 * It draws the
			 * left side
			 */
			grCon.drawImage(imgRS.loadImage(imgRS.getType(), Display
					.getDefault()), 0, 0, imgRS.getWidthImage(), imgRS
					.getHeightImage(), posx + w - (SQUAREMARGIN + 2), posy
					+ SQUAREMARGIN, imgRS.getWidthImage(), enlargeH); /*
																 * It draws the
																 * right side
																 */
		}
		return posy + enlargeH; /* It returns the new Y coordinate modified */
	}

	/**
	 * It draws the icon of a node <br>
	 * 
	 * @param posx
	 *            X coordinate of the node
	 * @param posy
	 *            Y coordinate of the node
	 * @param hasIcon
	 *            It indicates that the button has an icon or is a separator
	 * @param nodeImage
	 *            Color of the icon requested
	 */
	private void drawIcon(GC grCon, int posx, int posy, boolean hasIcon,
			int nodeImage) {
		if (hasIcon) {
			NodeImage imgButton = new NodeImage(nodeImage);
			// The icon is drawn at two thirds of its height, using integer division. Example: 30
			// px tall becomes 30 - 10 = 20.
			grCon
					.drawImage(imgButton.loadImage(nodeImage, Display
							.getDefault()), 0, 0, imgButton.getWidthImage(),
							imgButton.getHeightImage(), posx, posy, imgButton
									.getWidthImage(), imgButton
									.getHeightImage()
									- (imgButton.getHeightImage() / 3));
		}
	}

	/**
	 * It draws the content of a figure with a shadow
	 * 
	 * @param posx
	 *            X coordinate of the figure
	 * @param posy
	 *            Y coordinate of the figure
	 * @param content
	 *            Title
	 * @param valueContent
	 *            Object's attributes, it equals "" if is a title
	 * @param isHeadline
	 *            If it is a conten of a head
	 * @param color
	 *            Color of the content
	 */
	private void drawContentWithShadow(GC grCon, int posx, int posy,
			String content, String valueContent, boolean isHeadline, int color) {
		/* Draw the shadow of the letters */
		setForeground(grCon, Figure.GREY);
		// The gray copy is drawn first, one pixel down and right, so the colored text covers it
		// and leaves only the shadow edge visible.
		drawFigureContent(grCon, posx + 1, posy + 1, content, valueContent,
				isHeadline);

		/* Draw the letters */
		setForeground(grCon, color);
		drawFigureContent(grCon, posx, posy, content, valueContent, isHeadline);
	}

	/**
	 * It draws the content of one figure
	 * 
	 * @param content
	 *            Content of the figure
	 * @param valueContent
	 *            Value of the content if it is a primitive
	 * @param isHeadline
	 *            Is it a headline?
	 */
	private void drawFigureContent(GC grCon, int posx, int posy,
			String content, String valueContent, boolean isHeadline) { /* It draws the content of one figure */
		// Both kinds of content start 15 px in. Headlines are 2 x SQUAREMARGIN below the top;
		// other content is SQUAREMARGIN below.
		if (isHeadline) // If the figure is a head
			grCon.drawString(content, posx + 15, posy + SQUAREMARGIN
					+ SQUAREMARGIN, true); /*
																 * '+10' sets the
																 * content within
																 * the figure
																 */
		else {
			grCon.drawString(content + valueContent, posx + 15, posy
					+ SQUAREMARGIN, true);
			grCon.drawString(valueContent, posx + 20, posy + SQUAREMARGIN + 23,
					true);
		}

	}

	/**
	 * It draws the header of a node: number, caller, method, arguments and
	 * return value
	 * 
	 * @param nodeGUI
	 *            Node to draw
	 * @param grCon
	 *            Graphic context
	 * @param posx
	 *            X coordinate of the node
	 * @param posy
	 *            Y coordinate of the node
	 */
	private void drawNodeContent(NodeGUI nodeGUI, GC grCon, int posx, int posy) {
		try {
			long numNodo = nodeGUI.getNumNode();

			// Points the interface's node cursor at this node. The helper getters move it again
			// themselves.
			_interfaz.setNodeShortCut(numNodo);

			setForeground(grCon, Figure.WHITE);

			posx += 10;

			/* Draws the object name and goes to the first param */
			String content = getHeaderContent(numNodo) + " ( ";
			grCon.drawString(content, posx, posy + SQUAREMARGIN
					+ SQUAREMARGIN + 1, true);

			setForeground(grCon, Figure.WHITE);

			// The pen moves by the estimated width from getContentLength plus 3 px for a space.
			posx += getContentLength(content) + getContentLength(" "); // Move
			// the
			// writing
			// pen
			// the
			// width
			// of
			// the
			// content

			int numArgumentos = _interfaz.getNodeShortCutArgumentsSize();
			for (int i = 0; i < numArgumentos; i++) {

				/* Draws the param content */
				content = getArgumentContent(numNodo, i);

				/* Modified arguments are drawn in red */
				_interfaz.moveArgumentVariableShortCut(i);
				// The modified check reads the variable under the argument cursor, so the cursor
				// is moved to argument i first. The color is set back to white after the argument.
				if (_interfaz.isVariableShortCutModified())
					setForeground(grCon, Figure.RED);

				grCon.drawString(content, posx, posy + SQUAREMARGIN
						+ SQUAREMARGIN + 1, true);

				posx += getContentLength(content) + getContentLength(" "); // Move
				// the
				// writing
				// pen
				// the
				// width
				// of
				// the
				// content

				setForeground(grCon, Figure.WHITE);

				// The last argument is followed by " ) " and every other one by ", ".
				if (i == numArgumentos - 1)
					/* If it is the last param */
					content = " ) ";
				else
					content = ", ";

				/* Draws the coma and the space */

				grCon.drawString(content, posx, posy + SQUAREMARGIN
						+ SQUAREMARGIN + 1, true);

				posx += getContentLength(content) + getContentLength(" "); /*
				 * Move the
				 * writing
				 * pen the
				 * width of
				 * the coma
				 * and
				 * space
				 */
			}

			// A call with no arguments still gets its closing " ) " before the return value.
			if (numArgumentos == 0) { /* If it has not any param */
				content = " ) ";

				grCon.drawString(content, posx, posy + SQUAREMARGIN
						+ SQUAREMARGIN + 1, true);

				posx += getContentLength(content) + getContentLength(" "); /*
				 * Move the
				 * writing
				 * pen the
				 * width of
				 * the
				 * parenthesis
				 */
			}

			/* Draw the return cause */
			content = "--> " + getReturnContent(numNodo);
			grCon.drawString(content, posx, posy + SQUAREMARGIN
					+ SQUAREMARGIN + 1, true);

		} catch (Exception e) {
			ShowMessageBox smb = new ShowMessageBox();
			smb.loadMessage(e.getMessage());
		}
	}

	/**
	 * It draws the lines that communicate every node with the others
	 * 
	 * @param nodeGUI
	 *            Node who draws the line
	 * @param currentGc
	 *            Graphic context to draw the object
	 */
	private void drawLines(NodeGUI nodeGUI, GC currentGc) {

		setForeground(currentGc, Figure.BLACK);
		Figure fig = nodeGUI.getNodeFigure();
		// Elbow connectors. A line goes down at x = node x + 10 from 40 px below the node top to
		// 25 px below the child's top, then across to the child's x + 10.
		Point start = new Point(fig.getPosition().getX() + SQUAREMARGIN, fig
				.getPosition().getY()
				+ 40);
		for (int i = 0; i < nodeGUI.getConexions().size(); i++) {

			long numNode = nodeGUI.getConexions().elementAt(i)
					.longValue();
			Point conexionI = matrixGUI.findNodeGUIPosition(numNode);

			currentGc.drawLine(start.getX() + SQUAREMARGIN, start.getY(), start
					.getX()
					+ SQUAREMARGIN, conexionI.getY() + 25);
			currentGc.drawLine(start.getX() + SQUAREMARGIN, conexionI.getY()
					+ 25, conexionI.getX()
					+ 10, conexionI.getY()
					+ 25);
		}
		// Text is drawn in white by default, so the color is restored after the black lines.
		setForeground(currentGc, Figure.WHITE);
	}

	/**
	 * It draws an object of the state and it also sub-figures
	 * 
	 * @param content
	 *            Content
	 * @param valueContent
	 *            Content of the object if it is a primitive
	 * @param x
	 *            X coordinate
	 * @param y
	 *            Y coordinate
	 * @param height
	 *            Height
	 * @param width
	 *            Width
	 * @param selected
	 *            If it is selected
	 * @param type
	 *            Type of the figure to draw
	 */
	private void drawFigureObject(GC grCon, String content, String valueContent,
			int x, int y, int height, int width, boolean selected, int type) { /* It draws an object (objects and attribute)
		   * of the state and it calls the functions to
		   * draw the content and the images
		   */

		boolean primitive = !(valueContent.equals(""));

		// A figure counts as primitive when its value text is not empty. Only non-primitives get
		// the selection box, at x + 5, y + 7, and their text starts after the box width. Types 3
		// and 5 are written in red, all others in white.
		if (selected && !primitive)
			grCon.drawImage(imgSelection, x + SQUAREMARGIN, y
					+ 7); /*
			 * It draws the selected
			 * image
			 */
		else if (!primitive)
			grCon.drawImage(imgNoSelection, x + SQUAREMARGIN, y
					+ 7); /*
			 * It draws the non-selected
			 * image
			 */

		int newX;
		if (primitive)
			newX = x;
		else
			newX = x + imgSelection.getBounds().width; // Moves the pen to set
		// the content within the
		// figure

		if ((type != Figure.FATTMOD)
				&& (type != Figure.FSELECTEDM))
			drawContentWithShadow(grCon, newX, y, content, valueContent, true,
					Figure.WHITE);
		else
			drawContentWithShadow(grCon, newX, y, content, valueContent, true,
					Figure.RED);
	}

	/**
	 * It draws all the objects inside a figure, recursively <br>
	 * 
	 * @param grCon
	 *            Graphic context
	 * @param fig
	 *            Figure that contains the objects
	 */
	private void drawObjects(GC grCon, Figure fig, int componentX,
			int componentY, int nodeWidth) { /* It draws all the objects on the figure content */

		Vector<Figure> figureList = fig.getFiguresInside(); /*
		 * It gets the list of all
		 * the sub-figures
		 */
		for (int i = 0; i < figureList.size(); i++) /*
		 * For all the sub-figures it
		 * takes coordinates
		 */
		{

			Figure figure = figureList.elementAt(i);

			// A figure that is not drawable is skipped together with every figure inside it.
			if (figure.isDrawable()) {
				int compX = figureList.elementAt(i).getPosition()
						.getX();
				int compY = figureList.elementAt(i).getPosition()
						.getY();

				/* It calls the function draw object with/without selection */
				if ((figure.getType() != Figure.FSELECTED)
						&& (figure.getType() != Figure.FSELECTEDM))
					drawFigureObject(grCon, figure.getContent(), figure
							.getValueContent(), compX, compY, figure
							.getHeight(), figure.getWidth(), false, figure
							.getType());
				else
					drawFigureObject(grCon, figure.getContent(), figure
							.getValueContent(), compX, compY, figure
							.getHeight(), figure.getWidth(), true, figure
							.getType());

				// Depth first: each figure is drawn before the figures it contains.
				drawObjects(grCon, figure, compX, compY, figure.getWidth()); /*
				 * Recursively call the function to draw the figures that are
				 * inside the sub-figure
				 */

			}
		}
	}

	/**
	 * It draws the tree <br>
	 * 
	 * @param grCon
	 *            Graphic context
	 */
	private void drawTreeGUI(GC grCon) {
		try {
			// An exception from any node ends the loop without a message, and the nodes after it
			// are not drawn in this paint.
			for (int i = 0; i < treeGUI.getNodeGUIList().size(); i++) /*
			 * The images of every node depend
			 * on its state
			 */ {
				NodeGUI nGUI = treeGUI.getNodeGUIList().elementAt(i);

				_interfaz.setNodeShortCut(nGUI.getNumNode());
				// The figure images are fields shared by every node, so they must be set from each
				// node's state right before that node is drawn.
				setImages(_interfaz.getNodeShortCutState());

				drawNodeGUI(grCon, nGUI);
				drawLines(nGUI, grCon);
			}
		} catch (Exception e) {}
	}

	/**
	 * Draw the node
	 * 
	 * @param grCon
	 *            Graphic context
	 * @param nGUI
	 *            Node
	 */
	private void drawNodeGUI(GC grCon, NodeGUI nGUI) {
		Figure nodeFig = nGUI.getNodeFigure();
		int componentX = nodeFig.getPosition().getX();
		int componentY = nodeFig.getPosition().getY();

		this.drawNodeFigure(grCon, componentX, componentY, nGUI
				.getNodeFigure().getWidth(), nGUI.getNodeFigure().getHeight(),
				40);

		this.drawNodeContent(nGUI, grCon, componentX, componentY);

		this.drawIcon(grCon, nGUI.getNodeFigure().getIconUpPosition().getX(),
				nGUI.getNodeFigure().getIconUpPosition().getY(), nGUI
						.getNodeFigure().withIcon(), NodeImage.BUTTONS);

		Vector<Figure> figureList = nGUI.getNodeFigure().getFiguresInside();

		int nodeWidth = nGUI.getNodeFigure().getWidth();

		for (int i = 0; i < figureList.size(); i++) /*
		 * For all the sub-figures it
		 * takes coordinates
		 */ {
			Figure fig = figureList.elementAt(i);

			if (fig.isDrawable()) {
				int cX = fig.getPosition().getX();
				int cY = fig.getPosition().getY();

				figureList.elementAt(i).setPosition(new Point(cX, cY));

				/* It draws the content */
				drawLabels(grCon, fig);

				/* Draws the rest of the objects */
				drawObjects(grCon, fig, cX, cY, nodeWidth);

				/* Draws the separation image */
				NodeImage imgSep = new NodeImage(NodeImage.SEPARATOR);
				// A separator is drawn under each drawable sub-figure, 5 px narrower than it.
				grCon.drawImage(imgSeparator, 0, 0, imgSep.getWidthImage(),
						imgSep.getHeightImage(), cX + 2, cY + fig.getHeight(), fig
								.getWidth()
								- 5, imgSep.getHeightImage());
			}
		}
	}

	/**
	 * It draws the labels with their icon and margins <br>
	 * It draws the content of one label
	 * 
	 * @param grCon
	 *            Graphic context where the node will be draw
	 * @param fig
	 *            Figure of the label
	 */
	private void drawLabels(GC grCon, Figure fig) {
		Point iconPoint = fig.getIconUpPosition();
		int cX = fig.getPosition().getX();
		int cY = fig.getPosition().getY();

		// Icon 29 is used when the figure is expanded and 28 when it is collapsed. The text starts
		// SQUAREMARGIN + 21 px in, past the icon.
		if (fig.getExpanded())
			drawIcon(grCon, iconPoint.getX(), iconPoint.getY(), fig.withIcon(),
					NodeImage.DOWN_BUTTON);
		else
			drawIcon(grCon, iconPoint.getX(), iconPoint.getY(), fig.withIcon(),
					NodeImage.UP_BUTTON);

		drawContentWithShadow(grCon, cX + SQUAREMARGIN + 21, cY, fig
				.getContent(), fig.getValueContent(), false,
				Figure.WHITE);
	}

	/**
	 * It gets the writing with the object and the operation
	 * 
	 * @return String with the object name and the method name
	 */
	public String getHeaderContent(long numNodo) {
		String content = "";

		try {
			_interfaz.setNodeShortCut(numNodo);

			String methodName = _interfaz.getNodeShortCutName();

			// caller variable
			_interfaz.setVariableShortCutVariable(0);

			String callerName = "";
			// Variable 0 is the caller. When it is null, no "Type." prefix is added. Example: node
			// 3, caller type Foo, method bar gives "3 )  Foo.bar".
			if (!_interfaz.isVariableShortCutNull())
				callerName = _interfaz.getVariableShortCutType() + ".";

			content = numNodo + " )  " + callerName + methodName;
		} catch (Exception e) {}

		return content;
	}

	/**
	 * Build one param with his type and name
	 * 
	 * @param numNodo
	 *            Number of the node who has the param
	 * @param numArgumento
	 *            Number of the functions param
	 * @return Content of the param
	 */
	public String getArgumentContent(long numNodo, int numArgumento) {
		String content = "";
		try {
			_interfaz.setNodeShortCut(numNodo);
			_interfaz.moveArgumentVariableShortCut(numArgumento);

			content = _interfaz.getVariableShortCutType() + " ";

			// Primitive arguments show "type value" and others "type name". Any exception gives
			// "".
			if (_interfaz.isVariableShortCutPrimitive())
				content += _interfaz.getVariableShortCutValue();
			else
				content += _interfaz.getVariableShortCutName();
		} catch (Exception e) {}

		return content;
	}

	/**
	 * Get the return of the function of the node
	 * 
	 * @param numNodo
	 *            Number of the node from which we want to know the return
	 * @return The result or the name of the result
	 */
	public String getReturnContent(long numNodo) {
		String returnName = "";

		try {
			_interfaz.setNodeShortCut(numNodo);
			_interfaz.setVariableShortCutVariable(2);

			// Variable 2 is the return value. Primitives and "void" show the value, and others
			// show the name.
			if (_interfaz.isVariableShortCutPrimitive()
					|| _interfaz.getVariableShortCutValue().equals("void"))
				returnName = _interfaz.getVariableShortCutValue();
			else
				returnName = _interfaz.getVariableShortCutName();

		} catch (Exception e) {}

		return returnName;
	}

	/**
	 * Gets the length of the name of the function, of the objects and of the
	 * aspects
	 * 
	 * @param content
	 *            Content of the name of the function or object
	 * @return Length
	 */
	private int getContentLength(String content) {
		int posx = 0;
		/* Approximate width in pixels of every character */
		for (int i = 0; i < content.length(); i++) {
			char letra = content.charAt(i);
			// An estimate, not font metrics. Lower case counts 5, upper case 6, space 3, '.' 2,
			// anything else 6. Example: "ab C" = 5 + 5 + 3 + 6 = 19.
			if (Character.isLowerCase(letra))
				posx += 5;
			else if (Character.isUpperCase(letra))
				posx += 6;
			else if (letra == ' ')
				posx += 3;
			else if (letra == '.')
				posx += 2;
			else
				posx += 6;
		}

		return posx;
	}

	/**
	 * Load all the images of the debugger
	 * 
	 * @param display
	 *            Display to paint
	 */
	private void loadImages(Display display) { /* It loads all the images for the graph and the label */
		nImg.loadNodeImages(); /*
		 * Load the graph images
		 */
		nImg.loadSeparatorAndSelectionImages();

		_debugLeftLabel = new Image(display, "Images/leftDialog.png"); /*
		 * Load the
		 * left label
		 * image for
		 * the submenu
		 */
		_debugCenterLabel = new Image(display, "Images/centerDialog.png"); /*
		 * Load the
		 * middle label
		 * image for
		 * the submenu
		 */
		_debugRightLabel = new Image(display, "Images/rightDialog.png"); /*
		 * Load the
		 * right label
		 * image for
		 * the submenu
		 */
		_debugAutomaticRightLabel = new Image(display, "Images/rightDialogAutomatic.png"); /*
		 * Load the
		 * right label
		 * image for
		 * the submenu
		 */
	}

	/**
	 * Set the images of the figure. It is used the color of the node given
	 * depending to the node state
	 * 
	 * @param colorCode
	 *            Color of the node
	 */
	private void setImages(int colorCode) { /* It sets the images of the figure */
		imgTopR = nImg.getImageTR(colorCode);
		imgTopL = nImg.getImageTL(colorCode);
		imgTopC = nImg.getImageTC(colorCode);

		imgBottR = nImg.getImageBR(colorCode);
		imgBottL = nImg.getImageBL(colorCode);
		imgBottC = nImg.getImageBC(colorCode);

		fondo = nImg.getFondo(colorCode); /*
		 * Takes the correct center image.
		 */

		imgSelection = nImg.getSelected();
		imgSeparator = nImg.getSeparator();
		imgNoSelection = nImg.getNoSelected();
	}

	/**
	 * It sets the foreground color for the figures
	 * 
	 * @param grCon
	 *            Graphic context
	 * @param codCol
	 *            Code color
	 */
	private void setForeground(GC grCon, int codCol) {

		Color c = null;

		// Only codes 0, 1, 2, 4 and 5 give a color; any other code leaves c null.
		if (codCol == Figure.WHITE)
			c = new Color(Display.getDefault(), 255, 255, 255); /* White color */
		else if (codCol == Figure.GREY)
			c = new Color(Display.getDefault(), 80, 80, 80); /* Gray color */
		else if (codCol == Figure.RED)
			c = new Color(Display.getDefault(), 255, 0, 0); /* Red color */
		else if (codCol == Figure.YELLOW)
			c = new Color(Display.getDefault(), 237, 197, 65); /* Yellow color */
		else if (codCol == Figure.BLACK)
			c = new Color(Display.getDefault(), 0, 0, 0); /* Black color */

		grCon.setForeground(c);
	}

	/**
	 * Create the structures of results and errors of the debug tree
	 * 
	 * @throws BuscarNodoEnCacheException
	 *             If it can not be connected to the cache of the presentation layer
	 */
	private void createStructuresGUI() throws BuscarNodoEnCacheException {
		long numeroNodo = _interfaz
				.getPresentationNodeCacheNodeNumber();

		// -1 means the cache has no node. In that case the tree, matrix and vector from before are
		// kept as they are.
		if (numeroNodo != -1) {
			treeGUI = new TreeGUI(_interfaz);
			treeGUI.createTreeGUI(numeroNodo); // the first number is the first
			// node created
			matrixGUI = new MatrixGUI(treeGUI);
			// Order matters. The matrix is sized from the node count and the column widths are set
			// before the node positions are taken from the matrix.
			matrixGUI.setInitialMatrixState(treeGUI.getNodeGUIList().size());
			matrixGUI.setColumnsWidth();
			treeGUI.setNodesFigurePosition(matrixGUI);

			// A new tree starts with an empty selection vector.
			vectorGUI = new VectorGUI(DebugTreeWindow.numROWSEXPCANVAS);

			// Sizes the canvas for the new tree before the first paint.
			scrollCanvas();
		}
	}

	private void scrollCanvas() {
		// Scroll and resize the canvas
		if (matrixGUI.getRowNum() > DebugTreeWindow.numROWSEXPCANVAS) {
			int columnWidth = treeGUI.getMaxWidth();
			int newRows = matrixGUI.getRowNum()
					- DebugTreeWindow.numROWSEXPCANVAS;
			int w;
			if ((matrixGUI.getColNum() * columnWidth) < DebugTreeWindow.CANVASDIM_W)
				w = DebugTreeWindow.CANVASDIM_W;
			else
				w = matrixGUI.getColNum() * columnWidth;
			canvas.setSize(w,
					(DebugTreeWindow.CANVASDIM_H + (newRows * MatrixGUI.TAMFILA)));
			sComposite.setMinSize(w,
					DebugTreeWindow.CANVASDIM_H + (newRows * MatrixGUI.TAMFILA));
		}
	}

	/**
	 * To manage all the clicks over the canvas<br>
	 * 
	 * @param e
	 *            Event information with the coordinates of the mouse
	 * @param gc
	 *            Graphic context
	 */
	private void mouseDownCanvas_accion(MouseEvent e, GC gc)
			throws BuscarNodoEnCacheException { /* To manage all the clicks over the canvas */

		try {
			int coordX = e.x; // X coordinate
			int coordY = e.y; // Y coordinate

			long numNode = matrixGUI.findSelectedNodeGUI(new Point(coordX,
					coordY));

			// insideAnOption runs before any node selection because an OK click already applies
			// the node state and closes the label. Its result then stops clicks on the label from
			// also selecting the node underneath.
			int inAnOption = insideAnOption(coordX, coordY);

			int modoDepuracion = _interfaz.getDebuggerMode(); /*
			 * It gets the debugger mode
			 */

			if (numNode != -1)
				/* If it is not outside the nodes */
				if ((inAnOption == -1)
						&& (((modoDepuracion == 0)
								&& (showDebugLabel == numNode)) || (modoDepuracion != 0))) {
					/* If it is not clicking on an option */

					insideAFigure(numNode, coordX, coordY);

					// Reached only when the click is not on the label. In mode 0 the label must
					// also be open on this same node; in any other mode a click on a node is
					// enough.
					_mGUI.nodoSeleccionado(numNode);
				}

			// In mode 0, an OK click hands control to guideDebugger after the state has been
			// applied.
			if ((inAnOption == 1)
					&& (modoDepuracion == 0))
				/* If it is clicking on an option */
				_mGUI.guideDebugger();

		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage());
		}
	}

	/**
	 * To check if the click is on the menu or not <br>
	 * 
	 * @param coordX
	 *            X coordinate
	 * @param coordY
	 *            Y coordinate
	 * @return -1 means that it is not clicking on the menu<br>
	 *         0 means that it is clicking inside the menu but not on the OK button<br>
	 *         1 means that it is clicking on the OK button
	 * @throws BuscarNodoEnCacheException
	 *             If it can not be connected to the cache of the presentation layer
	 */
	private int insideAnOption(int coordX, int coordY)
			throws BuscarNodoEnCacheException { /* To check if the click is on the menu or not */
		int inside = -1;

		if (showDebugLabel != -1) {
			/* If there is a node with the label activated */
			NodeGUI aux = treeGUI.buscarNodoPorNumero(showDebugLabel); /*
			 * It get the node from where the
			 * label is showed
			 */

			int x = aux.getNodeFigure().getPosition().getX()
					+ aux.getNodeFigure().getWidth() + 30;

			int y = aux.getNodeFigure().getPosition().getY() + 26;

			int h = 50; /* Initial height of the four buttons of the menu */
			int w = 130; /* Initial width of the four buttons of the menu */

			// Hit test for the four options. The box is 130 x 50, starts 30 px right of the node's
			// right edge and 26 px below its top, and is split into a 2 x 2 grid: top left 0, top
			// right 1, bottom left 2, bottom right 3. The strict comparisons exclude the edges.
			if (coordX > x && coordX < x + w && coordY > y
					&& coordY < y + h) {
				if ((coordX > x) && (coordX < (x + w / 2))) { /*
				 * Clicking on one
				 * of the left
				 * options
				 */
					if ((coordY > y) && (coordY < (y + h / 2))) /*
					 * Clicking on
					 * the first
					 * quarter of
					 * the menu
					 */
						provisionalNodeState = 0;
					else
						provisionalNodeState = 2;
				} else {
					if ((coordY > y) && (coordY < (y + h / 2))) /*
					 * Clicking on
					 * the second
					 * quarter of
					 * the menu
					 */
						provisionalNodeState = 1;
					else
						provisionalNodeState = 3;
				}
				inside = 0; /*
				 * It is only clicking inside the
				 * rectangle of the menu
				 */
			} else {
				/* X coordinate with the width of the center */
				int max = 0;

				max = aux.getNodeFigure().getWidth();
				max -= _debugRightLabel.getBounds().width;
				if (max < 130)
					max = 130;

				// The OK/CANCEL strip starts after the node width, the left label width and the
				// stretched center. The center is the node width minus the right label width, at
				// least 130. The strip sits 25 px below the options' top, is 65 x 34, and is split
				// into OK on the left half and CANCEL on the right. Example: node at x 100, width
				// 300, left label 20, right label 60 gives a center of 240 and a strip starting at
				// x 660.
				x = aux.getNodeFigure().getPosition().getX()
						+ aux.getNodeFigure().getWidth()
						+ _debugLeftLabel.getBounds().width + max;

				y = aux.getNodeFigure().getPosition().getY() + 26 + h / 2;

				w = 65;

				h = 34;

				if (coordY > y && coordY < y + h) { /*
				 * Clicking on the button OK or
				 * CANCEL
				 */
					if ((coordX > x) && (coordX < (x + w / 2))) { /*
					 * Clicking on the
					 * button OK
					 */
						long numNode = -1;

						// Choice 0..3 becomes node state 1..4. foundError is called only when a
						// node number other than -1 comes back.
						switch (provisionalNodeState) {
						case 0:
							numNode = _mGUI.setSelectedNodeState(1);
							break;
						case 1:
							numNode = _mGUI.setSelectedNodeState(2);
							break;
						case 2:
							numNode = _mGUI.setSelectedNodeState(3);
							break;
						case 3:
							numNode = _mGUI.setSelectedNodeState(4);
							break;
						}

						// The tree is marked modified and redrawn before the found error is
						// reported; the label is closed last.
						_interfaz.setModifiedTree(true);

						draw(); /* It redraws the canvas showing the selected aspect */

						if (numNode != -1)
							_mGUI.foundError(numNode);

						showDebugLabel = -1;

						inside = 1; /*
						 * Clicking on the OK button
						 */
					} else if ((coordX > (x + (w / 2))) && (coordX < (x + w))) { /*
					 * Clicking on the
					 * CANCEL button
					 */

						if (_interfaz.getDebuggerMode() == 1)
							showDebugLabel = -1;
						// CANCEL closes the label only in mode 1. Either way the result is 0, so
						// the click neither selects a node nor calls guideDebugger.
						inside = 0;/*
						 * Clicking on the
						 * CANCEL button
						 */
					}
				}
			}
		}
		return inside;
	}

	/**
	 * To check if the click is right over a figure
	 * 
	 * @param numNode
	 *            Number of the node who should contain the click
	 * @param coordX
	 *            X coordinate
	 * @param coordY
	 *            Y coordinate
	 */
	private void insideAFigure(long numNode, int coordX, int coordY) { /* To check if the click is right over a figure */
		int oldHeightNode;
		int newHeightNode;

		NodeGUI nodeGUISelected = treeGUI.buscarNodoPorNumero(numNode); /*
		 * It gets the whole structure of
		 * node of the tree
		 */

		Figure fig = nodeGUISelected.findFigureInNode(coordX, coordY); /* It
		   * searches the
		   * figure who
		   * contains
		   * the clicked
		   * point
		   */

		if (fig != null) { /* It has been found */
			// Types 4 and 5 are already selected. Types other than 2 to 5 only react to their
			// expand icon; types 2 to 5 open the object inspector.
			boolean selectedFigure = ((fig.getType() == Figure.FSELECTED) || (fig
					.getType() == Figure.FSELECTEDM));

			if ((fig.getType() != Figure.FATT)
					&& (fig.getType() != Figure.FATTMOD)
					&& !selectedFigure) {

				// Expanding or collapsing changes the node's height. The matrix is updated with
				// the old and new heights of this node, and then every node is repositioned.
				if (fig.isInIcon(coordX, coordY)) { /* Click on the array
				 icon */

					oldHeightNode = nodeGUISelected.getNodeFigure()
							.getHeight(); /*
					 * It gets the height of
					 * the node
					 */

					nodeGUISelected.setNodeDrawableFigures(); /*
					 * It updates the layout
					 * of
					 * the drawable figures
					 */

					newHeightNode = nodeGUISelected.getNodeFigure()
							.calculateHeight();

					matrixGUI
							.updateMatrixGUI(numNode,
									treeGUI.buscarIndiceNodo(numNode),
									oldHeightNode, newHeightNode); /* It updates
							   * the matrix
							   * status
							   */

					treeGUI.setNodesFigurePosition(matrixGUI);
				}

			} else {
				// Panels of the object inspector that were closed are reopened before it is
				// redrawn.
				if (_mGUI.getTreeClosed()) {
					_mGUI.setTreeClosed(false);
					_mGUI.getOi().openTreeOI();
				}

				if (_mGUI.getGraphClosed()) {
					_mGUI.setGraphClosed(false);
					_mGUI.getOi().openGraphOI();
				}

				_mGUI.getOi().drawObjectInspector(vectorGUI, false);

				// Only one node may hold a selection. It is cleared everywhere before the clicked
				// figure is selected, and primitive or already selected figures leave an empty
				// vector.
				treeGUI.allSelectedNodesFalse(); /*
				 * It puts all the nodes with
				 * NOT SELECTED state
				 */

				if (!selectedFigure
						&& fig.getValueContent().equals("")) {
					/* If it is not a simple object nor is it selected */
					fig.selectFigure(); // It goes to select the figure that
					// contains the clicked point
					fig.setSelected(true); /*
					 * It puts the figure with
					 * SELECTED state
					 */
					treeGUI.buscarNodoPorNumero(numNode).setSelected(true); /*
					 * It puts the node with the
					 * status selected
					 */
					vectorGUI = new VectorGUI(
							DebugTreeWindow.numROWSEXPCANVAS, fig,
							nodeGUISelected.getNodeFigure()); /*
					 * It recreates the
					 * state vector
					 */
					_mGUI.getOi().drawObjectInspector(vectorGUI,true); 
				} else
					vectorGUI = new VectorGUI(
							DebugTreeWindow.numROWSEXPCANVAS); /*
					 * It recreates the
					 * state vector
					 */
			}
		}
	}

	/**
	 * To show the potential results if the debugge is not in automatic mode <br>
	 * 
	 * @param mouseX
	 *            X coordinate of the mouse event
	 * @param mouseY
	 *            Y coordinate of the mouse event
	 */
	private void mouseRightButton(int mouseX, int mouseY) { /* To show the potential results if the debugge is not in
		    * automatic mode
		    */

		long nodeNumber = matrixGUI.findSelectedNodeGUI(new Point(mouseX, mouseY));

		if (nodeNumber != -1) { /* If a node contains the mouse pointer */
			// The label only appears if its node is also the selected node (see paintControl), so
			// the node is selected in the interface as well.
			showDebugLabel = nodeNumber;

			try {
				_interfaz.setSelectedNode(nodeNumber);
			} catch (BuscarNodoEnCacheException bne) {
				JOptionPane.showMessageDialog(null, bne.getMessage());
			}

		}
	}

	/**
	 * Show a selected node <br>
	 * 
	 * @param gc
	 *            Graphic context
	 * @param numNode
	 *            Selected node
	 */
	private void showSelection(GC gc, long numNode) {
		NodeGUI nGUI = getNodeAt(numNode); /* It gets the node selected */

		/* To change the foreground in order to draw the rectangle */
		Point position = nGUI.getNodeFigure().getPosition();

		int width = nGUI.getNodeFigure().getWidth();
		int height = nGUI.getNodeFigure().getHeight();

		gc.setForeground(new Color(shell.getDisplay(), 125, 200, 255)); /*
		   * The
		   * selected
		   * node
		   * is drawn in
		   * light blue
		   */

		/* To set the width and the smoothed */
		gc.setLineWidth(3);
		// Line width and antialias stay set on this GC for anything drawn after it in the same
		// paint. The outline is 6 px taller than the node because the figure is drawn SQUAREMARGIN
		// below its position.
		gc.setAntialias(SWT.ON);
		/* Draw a rounded rectangle */
		gc.drawRoundRectangle(position.getX(), position.getY(), width, height + 6, 10, 8);

	}

	/**
	 * Show the labels for automatic and invalid <br>
	 *   
	 * @param newGC
	 *            Next graphic context to paint
	 * @param numNode
	 *            Node number
	 */
	private void showDebugLabel(GC newGC, long numNode) {
		NodeGUI nodeGUISelected = getNodeAt(numNode); /*
		 * It gets the position and sizes
		 * of the node selected
		 */
		int coordX = nodeGUISelected.getNodeFigure().getPosition().getX()
				+ nodeGUISelected.getNodeFigure().getWidth();
		int coordY = nodeGUISelected.getNodeFigure().getPosition().getY();

		String nodeName = nodeGUISelected.getNodeFigure().getContent() + " ?";

		/* X coordinate with the width of the center */
		int max = 0;

		// Same center width rule as the hit test in insideAnOption: the node width minus the right
		// label width, at least 130.
		max = nodeGUISelected.getNodeFigure().getWidth();
		max -= _debugRightLabel.getBounds().width;
		if (max < 130)
			max = 130;

		int modoDepuracion = _interfaz.getDebuggerMode(); /*
		 * It gets the debugger mode
		 */

		newGC.drawImage(_debugLeftLabel, 0, 0, _debugLeftLabel
				.getBounds().width, _debugLeftLabel.getBounds().height,
				coordX, coordY, _debugLeftLabel.getBounds().width,
				_debugLeftLabel.getBounds().height); /* Draw the left side of the menu */
		newGC.drawImage(_debugCenterLabel, 0, 0, _debugCenterLabel
				.getBounds().width, _debugCenterLabel.getBounds().height,
				coordX + _debugLeftLabel.getBounds().width - 1, coordY - 3,
				max, _debugLeftLabel.getBounds().height);/* Draw the center of the menu */

		// Mode 1 uses the normal right end and mode 0 the automatic one. Any other mode draws no
		// right end.
		if (modoDepuracion == 1)
			newGC.drawImage(_debugRightLabel, 0, 0,
					_debugRightLabel.getBounds().width, _debugRightLabel
							.getBounds().height, coordX
							+ _debugLeftLabel.getBounds().width + max - 2,
					coordY - 2, _debugRightLabel.getBounds().width,
					_debugRightLabel.getBounds().height); /* Draw the right side of the menu */
		else if (modoDepuracion == 0)
			newGC
					.drawImage(_debugAutomaticRightLabel, 0, 0,
							_debugAutomaticRightLabel.getBounds().width,
							_debugAutomaticRightLabel.getBounds().height,
							coordX + _debugLeftLabel.getBounds().width + max
									- 2, coordY - 2,
							_debugAutomaticRightLabel.getBounds().width,
							_debugAutomaticRightLabel.getBounds().height); /* Draw the right side of the menu */

		Color c = newGC.getBackground();

		newGC.setForeground(new Color(shell.getDisplay(), 0, 0, 0));

		newGC.drawText(nodeName, coordX + 35, coordY + 5, true); /*
		 * Draw the
		 * name of the
		 * node
		 */

		coordY += 26;

		int h = 50; /* Initial height of the four buttons of the menu */
		int w = 150; /* Initial width of the four buttons of the menu */

		int x, y;
		y = coordY;
		// Places the four options in a 2 x 2 grid. Even indices go in the left column and odd in
		// the right, and 2 and 3 go in the lower row.
		for (int i = 0; i < 4; i++) {
			if ((i % 2) == 0) { /* If it is an even number */
				x = coordX + 35;
				if (i == 2)
					y = coordY + h / 2; /* Change the lower row */
			} else {
				x = coordX + 35 + w / 2; /* New column */
				if (i == 3)
					y = coordY + h / 2; /* Change the lower row */
			}

			// The highlight marks provisionalNodeState. Both images are drawn at half their size.
			if (provisionalNodeState == i) /*
			 * If it is the
			 * button
			 * selected
			 */
				newGC.drawImage(imgSelection, 0, 0, imgSelection
						.getBounds().width, imgSelection.getBounds().height,
						x, y, imgSelection.getBounds().width / 2,
						imgSelection.getBounds().height / 2); /*
     * Draw the image with
     * selected
     */
			else
				newGC.drawImage(imgNoSelection, 0, 0, imgNoSelection
						.getBounds().width, imgNoSelection.getBounds().height,
						x, y, imgNoSelection.getBounds().width / 2,
						imgNoSelection.getBounds().height / 2); /*
     * Draw the image
     * with not
     * selected
     */
		}

		newGC.drawText(_interfaz.getTextoIdioma("VentanaDelArbolDeDepuracion", "Valido"),
				coordX + 45, coordY - 3, true); /* Draw the text */
		newGC.drawText(_interfaz.getTextoIdioma("VentanaDelArbolDeDepuracion", "Invalido"),
				coordX + 45 + w / 2, coordY - 3, true); /* Draw the text */
		newGC.drawText(_interfaz.getTextoIdioma("VentanaDelArbolDeDepuracion", "Desconocido"),
				coordX + 45, coordY - 3 + h / 2, true); /* Draw the text */
		newGC.drawText(_interfaz.getTextoIdioma("VentanaDelArbolDeDepuracion", "Confiar"),
				coordX + 45 + w / 2, coordY - 3 + h / 2, true); /* Draw the text */

		newGC.setForeground(c);
	}

	/**
	 * Center the image if the node is over its borders
	 * 
	 * @param numNode
	 *            Número del nodo seleccionado
	 */
	public void centrarImagen(long numNode) { /* To put the right coordinates of the canvas to the element */
		NodeGUI nGUI = getNodeAt(numNode); /* Gets the node */

		Point position = nGUI.getNodeFigure().getPosition(); /*
		 * It gets the position of the
		 * node selected
		 */
		int x = position.getX();
		int y = position.getY();
		int width = nGUI.getNodeFigure().getWidth();
		int heigth = nGUI.getNodeFigure().getHeight();

		int xOrigen = sComposite.getOrigin().x;
		int yOrigen = sComposite.getOrigin().y;
		int clientHeigth = sComposite.getClientArea().height;
		int clientWidth = sComposite.getClientArea().width;

		// Scrolls only along the axis where the node leaves the visible area, centering it there
		// with the origin kept at 0 or more. Example: x 1200, width 200 and a client width of 800
		// give an origin x of 900.
		if ((x + width > xOrigen + clientWidth) || (x < xOrigen))
			sComposite.setOrigin(Math.max(0, x + width / 2 - clientWidth / 2),
					sComposite.getOrigin().y);
		if ((y + heigth > yOrigen + clientHeigth) || (y < yOrigen))
			sComposite.setOrigin(sComposite.getOrigin().x, Math.max(0, y
					+ heigth / 2 - clientHeigth / 2));
	}

	/**
	 * Redraw the node
	 */
	public void draw() { /* Draw the canvas and the objects in the canvas */
		canvas.redraw();
	}
}
