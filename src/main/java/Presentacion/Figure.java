/*
 * Models a drawable box in a tree of figures; each figure holds its kind, size, position, text and
 * the figures nested inside it. setHeight computes heights bottom-up, setPosition sets the
 * position and the icon hit areas, and setDrawableFigures pushes visibility top-down from each
 * figure's expanded flag. Mouse clicks go through isInFigure and isInIcon; isInIcon only flips
 * expanded, and the layout reflects that after setDrawableFigures and setHeight run. cloneFigure
 * makes a deep copy of the whole subtree.
 */
package Presentacion;

import java.util.Vector;

public class Figure {
	//Colores del sistema
	static final int RED = 0;
	static final int YELLOW = 1;
	static final int BLACK = 2;
	static final int WHITE = 4;
	static final int GREY = 5;
	
	/**
	 * setPosition uses HMIN and ICONOFFSET to place the icons.
	 */
	static final int HMIN = 20;
	static final int HMAX = 40;
	static final int WMIN = 155;
	static final int ICONOFFSET = 7;
	static final int CONTENTOFFSET = 5;
	
	//Tipos de Figuras
	static final int FHEAD = 0;
	static final int FARG = 1;
	static final int FATT = 2;  //Atributo Figura
	static final int FATTMOD = 3; //Modificador
	/**
	 * selectFigure and noSelectFigure move a figure between FATT and FSELECTED and between FATTMOD
	 * and FSELECTEDM, so type also carries the selection state.
	 */
	static final int FSELECTED = 4;
	static final int FSELECTEDM = 5; //Modificado
	static final int NULL = -1;
	static final int FR_VALUE = 6; //La figura muestra el valor al que hace referencia
	static final int FCALLER_OBJECT = 7; //La figura muestra un objeto que esta siendo apuntado
	
	/**
	 * height is the total including nested figures; initialheight is the figure's own height
	 * without them.
	 */
	int type, width, height, initialheight;
	Point position;
	boolean drawable;
	boolean expanded; //Parte basica de un Figura. Saber si esta expandido o no
	boolean extended; //Saber si se ha sido expandido o no
	boolean selected;
	String content;
	String valueContent;
	boolean withIcon;
	Point iconUpPosition; //Icono que contrae la figura (en argumentos alterna expandir/contraer)
	Point iconDownPosition; //Icono que expande la figura de cabecera
	/**
	 * Child figures, whose drawable flag follows this figure's expanded state through
	 * setDrawableFigures.
	 */
	Vector<Figure> figuresInside;
	int ID;
	
	public Figure(){
		position = new Point();
		drawable = false;
		expanded = false;
		selected = false;
		extended = false;
		type = NULL;
		width = 0;
		height = 0;
		initialheight = 0;
		content = "";
		ID = NULL;
		figuresInside = new Vector<Figure>();
		valueContent = "";
	}
	
	/**
	 * Keeps the given Point and Vector by reference; the icon positions stay unset until
	 * setPosition runs.
	 */
	public Figure(int t, int w, int ih, int h, Point p, boolean d, boolean exp, boolean s, boolean e, int id, String c
			, String vc, boolean icon, Vector<Figure> figures){
		type = t;
		width = w;
		initialheight = ih;
		height = h;
		position = p;
		drawable = d;
		extended = e;
		ID = id;
		content = c;
		valueContent = vc;
		expanded = exp;
		selected = s;
		withIcon = icon;
		figuresInside = figures;
	}
	/**
	 * Clona la figura y la devuelve como una nueva
	 * @return La figura clonada
	 */
	public Figure cloneFigure(){
		// The position is copied into a new Point, so moving the clone leaves the original in
		// place; the strings are shared, being immutable. Icon positions are not passed on, so the
		// clone gets them only when setPosition runs.
		int type2 = type;
		int width2 = width;
		int initialheight2 = initialheight;
		int height2 = height;
		int x = position.getX();
		int y = position.getY();
		Point position2 = new Point(x, y);
		boolean drawable2 = drawable;
		boolean expanded2 = expanded;
		boolean selected2 = selected;
		boolean extended2 = extended;
		int ID2 = ID;
		String content2 = content;
		String valueContent2 = valueContent;
		boolean withIcon2 = withIcon;
		// Children are cloned recursively, each through cloneFigure, so the copy shares no Figure
		// with the original.
		Vector<Figure> figuresInside2 = cloneFiguresInside();
		Figure fig = new Figure(type2,width2,initialheight2,height2, position2,drawable2,expanded2,selected2,extended2,
				ID2,content2,valueContent2,withIcon2,figuresInside2);
		return fig;
	}
	/**
	 * Clona cada figura contenida
	 * @return El Vector con las figuras contenidas
	 */
	private Vector<Figure> cloneFiguresInside(){
		// Element 0 of each returned vector is the clone of that child, with its subtree included.
		Vector<Figure> finalVector = new Vector<Figure>();
		for(int i=0; i<figuresInside.size(); i++){
			Vector<Figure> figVec = new Vector<Figure>();
			Figure fig = figuresInside.elementAt(i);
			figVec = cloneFiguresInsideVector(figVec, fig);
			finalVector.add(figVec.elementAt(0));
		}
		return finalVector;
	}
	/**
	 * Clona todas las figuras contenidas en la figura actual
	 * @param figures El vector que contiene las figuras contenidas
	 * @param currentFig la figura a la que queremos clonar todas las figuras que tiene dentro
	 * @return El vector de la figura ya clonada
	 */
	private Vector<Figure> cloneFiguresInsideVector(Vector<Figure> figures, Figure currentFig){
		// A leaf is appended to the caller's vector. For a figure with children, a new one-element
		// vector holding currentFig.cloneFigure() is returned, and that call's own recursion
		// copies the subtree.
		if(currentFig.figuresInside.size()==0){
			figures.add(currentFig.cloneFigure());
			return figures;
		}
		
		figures = new Vector<Figure>();
		Vector<Figure> finalVector = new Vector<Figure>();
		for(int i=0; i<currentFig.figuresInside.size(); i++){
			Figure fig = currentFig.figuresInside.elementAt(i);
			figures = cloneFiguresInsideVector(figures, fig);
		}
		finalVector.add(currentFig.cloneFigure());
		return finalVector;
	}
	
	
	public int getType(){
		return type;
	}
	public int getHeight(){
		return height;
	}
	public int initialHeight(){
		return initialheight;
	}
	/**
	 * Recomputes the subtree and returns the stored field; for a leaf setHeight does not write
	 * height, so the value from setInitialHeight is returned.
	 */
	public int calculateHeight(){
		setHeight();
		return height;
	}
	public boolean getExpanded(){
		return expanded;
	}
	public boolean isDrawable(){
		return drawable;
	}
	public int getWidth(){
		return width;
	}
	public boolean getSelected(){
		return selected;
	}
	public void setSelected(boolean s){
		selected = s;
	}
	public void setExtended(boolean e){
		extended = e;
	}
	public boolean getExtended(){
		return extended;
	}
	/**
	 * Side of the square icon hit area: 25 px with an icon, 0 without.
	 */
	public int getIconSize(){
		int wI = 0;
		if(withIcon){
			wI = 25;
		}
		return wI;
	}
	public String getContent(){
		return content;
	}
	public String getValueContent(){
		return valueContent;
	}
	public boolean withIcon(){
		return withIcon;
	}
	public Point getPosition(){
		return position;
	}
	public Point getIconDownPosition(){
		return iconDownPosition;
	}
	public Point getIconUpPosition(){
		return iconUpPosition;
	}
	public Vector<Figure> getFiguresInside(){
		return figuresInside;
	}
	
	public void setContent(String c){
		content = c;
	}
	public void setValueContent(String vc){
		valueContent = vc;
	}
	/**
	 * Sets both values, which is how a leaf's height gets its value.
	 */
	public void setInitialHeight(int h){
		initialheight = h;
		height = h;
	}
	/**
	 * A non-drawable figure returns 0 without looking at its children, so hidden subtrees add
	 * nothing. A drawable figure with children stores and returns initialheight plus each nonzero
	 * child height plus a 4 px margin: initialheight 20 with two drawable 20 px leaves gives
	 * 20+24+24 = 68.
	 */
	public int setHeight(){
		int margin = 4;
		if(figuresInside.size()==0){
			if(drawable){
				return initialheight;
			}else{
				return 0;
			}
		}else{
			if(drawable){
				int myHeight = initialheight;
				for(int i=0; i<figuresInside.size(); i++){
					Figure fig = figuresInside.elementAt(i);
					int figHeight = fig.setHeight();
					if(figHeight!=0){
						myHeight = myHeight + figHeight + margin;
					}
				}
				height = myHeight;
				return myHeight;
			}else{
				return 0;
			}
		}
	}
	public void setWidth(int w){
		width = w;
	}
	public void setType(int t){
		type = t;
	}
	public void setDrawable(boolean d){
		drawable = d;
	}
	public void setExpanded(boolean e){
		expanded = e;
	}
	public int getID(){
		return ID;
	}
	public void setID(int id){
		ID = id;
	}
	public void setWithIcon(boolean wi){
		withIcon = wi;
	}
	/**
	 * Call this after setHeight, since a header's icons sit in a bottom strip computed from
	 * height. For FHEAD at (10,10) with height 40, the up icon is at (17,37) and the down icon 25
	 * px to its right at (42,37). Argument, reference-value and caller-object figures get one icon
	 * at (x+7, y+7); other types keep their earlier icon positions.
	 */
	public void setPosition(Point p){
		position = p;
		if(type == FHEAD){
			iconUpPosition = new Point(p.getX()+ICONOFFSET, p.getY()+height-HMIN+ICONOFFSET);
			iconDownPosition = new Point(p.getX()+ICONOFFSET+(25), p.getY()+height-HMIN+ICONOFFSET);
		}else if(type == FARG || type==FCALLER_OBJECT || type==FR_VALUE){
			iconUpPosition = new Point(p.getX()+ICONOFFSET,p.getY()+ICONOFFSET);
		}
	}
	public void setFiguresInside(Vector<Figure> figures){
		figuresInside = figures;
	}
	/**
	 * Inclusive square test, getIconSize pixels wide and tall, starting from iconPoint.
	 */
	private boolean iconClicked(int posx, int posy, Point iconPoint){
		Point posFig = iconPoint;
		if(posx>=posFig.getX() && posx<=posFig.getX()+getIconSize() && posy>=posFig.getY() &&posy<=posFig.getY()+getIconSize()){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Handles a click and returns whether it hit an icon. On a header the down icon expands and
	 * the up icon collapses; both bounds are inclusive, so a point exactly 25 px right of the up
	 * icon hits both, and up, tested last, wins. The other icon-bearing types toggle expanded.
	 * Without withIcon nothing is hit.
	 */
	public boolean isInIcon(int posx, int posy){
		boolean isInUp = false;
		boolean isInDown = false;
		
		if(type==FHEAD){
			if(withIcon){
				isInUp = iconClicked(posx, posy,iconUpPosition);
				isInDown = iconClicked(posx, posy,iconDownPosition);
			}
			
			if(isInDown){
				expanded = true;
			}
			if(isInUp){
				expanded = false;
			}
		}else if(type==FARG || type==FR_VALUE || type==FCALLER_OBJECT){
			if(withIcon){
				isInUp = iconClicked(posx, posy,iconUpPosition);
			}
			if(isInUp && !expanded){
				expanded = true;
			}else if(isInUp && expanded){
				expanded = false;
			}
		}
		
		if(isInDown || isInUp){
			return true;
		}else{
			return false;
		}
		
	}
	
	/**
	 * Uses strict bounds, so border pixels do not count, and reads the stored height, so setHeight
	 * must already have run for a figure with children.
	 */
	public boolean isInFigure(int x, int y){
		boolean found = false;
		if(drawable==true){
			int figureWidth = getWidth();
			int figureHeight = getHeight();
			Point posFigure = getPosition();
			
			found = x>posFigure.getX() && x<posFigure.getX()+figureWidth
					&& y>posFigure.getY() && y<posFigure.getY()+figureHeight;
		}
		return found;
	}
	/**
	 * Each child's drawable copies this figure's expanded flag, and the recursion applies each
	 * child's own flag to its children. A grandchild can therefore stay drawable under a hidden
	 * child, but setHeight still ignores it because it stops at the hidden child.
	 */
	public void setDrawableFigures(){
		for(int i=0; i<figuresInside.size(); i++){
			Figure fig = figuresInside.elementAt(i);
			if(expanded){
				fig.drawable = true;
			}else{
				fig.drawable = false;
			}
			fig.setDrawableFigures();
		}
	}
	public void selectFigure(){
		if(type==FATT){
			type = FSELECTED;
		}else if(type==FATTMOD){
			type = FSELECTEDM;
		}
	}
	public void noSelectFigure(){
		if(type==FSELECTED){
			type = FATT;
		}else if(type==FSELECTEDM){
			type = FATTMOD;
		}
	}
	/**
	 * Sets extended only when the figure is selected; it never clears it.
	 */
	public void selectAndExtendFigure(){
		if(selected){
			extended = true;
		}
	}
	public boolean isSelected(){
		return selected;
	}
	/**
	 * Counts this figure and every descendant: a leaf gives 1, and a figure with two leaves gives
	 * 3.
	 */
	public int figuresInsideCounter(){
		int counter = 0;
		if(figuresInside.size() == 0){
			return 1;
		}else{
			for(int i=0; i<figuresInside.size(); i++){
				Figure f = figuresInside.elementAt(i);
				int counter2 = f.figuresInsideCounter();
				counter = counter + counter2;
			}
			return counter+1;
		}
	}
	/**
	 * Searches only this figure and its direct children; every child with a matching ID is
	 * updated, and deeper figures are not searched.
	 */
	public void extendFigure(int id, boolean e){
		if(ID != id){
			for(int i=0; i<figuresInside.size(); i++){
				Figure f = figuresInside.elementAt(i);
				if(f.ID == id){
					f.extended = e;
				}
			}
		}else{
			extended = e;
		}
	}
		
}
