/*
 * Maps integer type codes to declared pixel sizes and to PNG files under Images/, and keeps the
 * loaded SWT images in fields for later lookup. There are four node variants, each a set of six
 * connector pieces and a background, stored in folders NormalNode, RightNode, WrongNode and
 * DontKnowNode; separator, selection and clean images are stored singly. A caller first runs
 * loadNodeImages, loadSeparatorAndSelectionImages and loadCleanImage on one instance. It then
 * reads images through the getters, which choose a variant by a color number from 0 to 4. Every
 * getter returns null for any image group that has not been loaded yet.
 */
package Presentacion;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class NodeImage {
	/**
	 * Types of different images
	 * */
	static final int TOP_RIGHT = 0;
	static final int TOP_LEFT = 1;
	static final int TOP_CENTER = 2;
	static final int BOTTOM_RIGHT = 3;
	static final int BOTTOM_LEFT = 4;
	static final int BOTTOM_CENTER = 5;
	static final int FONDO = 6;
	static final int TOP_RIGHT_R = 10;
	static final int TOP_LEFT_R = 11;
	static final int TOP_CENTER_R = 12;
	static final int BOTTOM_RIGHT_R = 13;
	static final int BOTTOM_LEFT_R = 14;
	static final int BOTTOM_CENTER_R = 15;
	static final int FONDO_R = 16;
	static final int TOP_RIGHT_W = 20;
	static final int TOP_LEFT_W = 21;
	static final int TOP_CENTER_W = 22;
	static final int BOTTOM_RIGHT_W = 23;
	static final int BOTTOM_LEFT_W = 24;
	static final int BOTTOM_CENTER_W = 25;
	static final int FONDO_W = 26;
	static final int TOP_RIGHT_D = 30;
	static final int TOP_LEFT_D = 31;
	static final int TOP_CENTER_D = 32;
	static final int BOTTOM_RIGHT_D = 33;
	static final int BOTTOM_LEFT_D = 34;
	static final int BOTTOM_CENTER_D = 35;
	static final int FONDO_D = 36;
	/**
	 * The single images take the unused codes 7 to 9, 17 to 19 and 27 to 29, so every code in the
	 * file stays distinct.
	 */
	static final int BUTTONS = 7;
	static final int LEFTSIDE = 8;
	static final int RIGHTSIDE = 9;
	static final int SEPARATOR = 17;
	static final int SELECTED = 18;
	static final int UNSELECTED = 19;
	static final int CLEAN = 27;
	static final int UP_BUTTON = 28;
	static final int DOWN_BUTTON = 29;
	
	/**
	 * Images of group of nodes (Group include top and bottom images of connections)
	 * */
	Image imgTopR, imgTopL, imgTopC, imgBottR, imgBottL, imgBottC, fondo;
	/**
	 * Each line holds one variant: the _w fields come from WrongNode, _r from RightNode and _d
	 * from DontKnowNode. Each field stays null until its group loader runs.
	 */
	Image imgTopR_w, imgTopL_w, imgTopC_w, imgBottR_w, imgBottL_w, imgBottC_w, fondo_w;
	Image imgTopR_r, imgTopL_r, imgTopC_r, imgBottR_r, imgBottL_r, imgBottC_r, fondo_r;
	Image imgTopR_d, imgTopL_d, imgTopC_d, imgBottR_d, imgBottL_d, imgBottC_d, fondo_d;
	
	/**
	 * Separator image
	 * */
	Image separator;
	
	/**
	 * Selected  and  no selected images
	 * */
	Image selection;
	Image noSelection;
	
	/**
	 * Clean image **/
	Image clean;
	
	// Atributos
	int _widthImage, _heightImage;
	/**
	 * Holds the code passed to the int constructor and is returned by getType. The no-argument
	 * constructor leaves it at 0, which is the same value as TOP_RIGHT.
	 */
	int _type;
	
	// Constructor
	NodeImage(){
		// Both sizes start at zero, and no image or type is set.
		_heightImage = 0;
		_widthImage = 0;
	}
	
	/**
	 * Only records the declared width, height and type for a code and loads no file. A code with
	 * no case, such as 99, keeps both sizes at 0 but is still stored in _type.
	 */
	NodeImage(int type){
		// Sizes depend only on the piece's position, not on its variant. TOP_RIGHT, TOP_RIGHT_R,
		// TOP_RIGHT_W and TOP_RIGHT_D are all 69 by 29.
		switch(type){
			case TOP_RIGHT:
				_widthImage = 69;
				_heightImage = 29;
				break;
			case TOP_LEFT:
				_widthImage = 69;
				_heightImage = 29;
				break;
			case TOP_CENTER:
				_widthImage = 10;
				_heightImage = 29;
				break;
			case BOTTOM_RIGHT:
				_widthImage = 24;
				_heightImage = 30;
				break;
			case BOTTOM_LEFT:
				_widthImage = 24;
				_heightImage = 30;
				break;
			case BOTTOM_CENTER:
				_widthImage = 10;
				_heightImage = 30;
				break;
			case FONDO:
				_widthImage = 75;
				_heightImage = 25;
				break;
			case BUTTONS:
				_widthImage = 51;
				_heightImage = 15;
				break;
			case LEFTSIDE:
				_widthImage = 7;
				_heightImage = 134;
				break;
			case RIGHTSIDE:
				_widthImage = 7;
				_heightImage = 134;
				break;
			case SEPARATOR:
				_widthImage = 172;
				_heightImage = 2;
				break;
			case SELECTED: 
				_widthImage = 16;
				_heightImage = 16;
				break;
			case UNSELECTED:
				_widthImage = 16;
				_heightImage = 16;
				break;
			case TOP_RIGHT_R:
				_widthImage = 69;
				_heightImage = 29;
				break;
			case TOP_LEFT_R:
				_widthImage = 69;
				_heightImage = 29;
				break;
			case TOP_CENTER_R:
				_widthImage = 10;
				_heightImage = 29;
				break;
			case BOTTOM_RIGHT_R:
				_widthImage = 24;
				_heightImage = 30;
				break;
			case BOTTOM_LEFT_R:
				_widthImage = 24;
				_heightImage = 30;
				break;
			case BOTTOM_CENTER_R:
				_widthImage = 10;
				_heightImage = 30;
				break;
			case FONDO_R:
				_widthImage = 75;
				_heightImage = 25;
				break;
			case TOP_RIGHT_W:
				_widthImage = 69;
				_heightImage = 29;
				break;
			case TOP_LEFT_W:
				_widthImage = 69;
				_heightImage = 29;
				break;
			case TOP_CENTER_W:
				_widthImage = 10;
				_heightImage = 29;
				break;
			case BOTTOM_RIGHT_W:
				_widthImage = 24;
				_heightImage = 30;
				break;
			case BOTTOM_LEFT_W:
				_widthImage = 24;
				_heightImage = 30;
				break;
			case BOTTOM_CENTER_W:
				_widthImage = 10;
				_heightImage = 30;
				break;
			case FONDO_W:
				_widthImage = 75;
				_heightImage = 25;
				break;
			case CLEAN:
				_widthImage = 66;
				_heightImage = 25;
				break;
			case UP_BUTTON:
				_widthImage = 26;
				_heightImage = 15;
				break;
			case DOWN_BUTTON:
				// DOWN_BUTTON is declared 25 wide, one pixel less than UP_BUTTON at 26, with the
				// same height of 15.
				_widthImage = 25;
				_heightImage = 15;
				break;
			case TOP_RIGHT_D:
				_widthImage = 69;
				_heightImage = 29;
				break;
			case TOP_LEFT_D:
				_widthImage = 69;
				_heightImage = 29;
				break;
			case TOP_CENTER_D:
				_widthImage = 10;
				_heightImage = 29;
				break;
			case BOTTOM_RIGHT_D:
				_widthImage = 24;
				_heightImage = 30;
				break;
			case BOTTOM_LEFT_D:
				_widthImage = 24;
				_heightImage = 30;
				break;
			case BOTTOM_CENTER_D:
				_widthImage = 10;
				_heightImage = 30;
				break;
			case FONDO_D:
				_widthImage = 75;
				_heightImage = 25;
				break;
		}
		// Set after the switch so the code is kept even when no case matched.
		_type = type;
	}
	
	/**
	 * Reads no instance field, so the result depends only on type and display. Each call builds a
	 * new Image from a file path resolved against the process working directory, and a missing or
	 * unreadable file makes the SWT Image constructor fail. The declared _widthImage and
	 * _heightImage are not compared with the file's real size.
	 */
	public Image loadImage(int type, Display display){
		// Stays null for any code without a case, and that null is passed on to the caller.
		Image img = null;
		switch(type){
			case TOP_RIGHT:
				img = new Image(display, "Images/NormalNode/topRight.png");
				break;
			case TOP_LEFT:
				img = new Image(display, "Images/NormalNode/topLeft.png");
				break;
			case TOP_CENTER:
				img = new Image(display, "Images/NormalNode/topCenter.png");
				break;
			case BOTTOM_RIGHT:
				img = new Image(display, "Images/NormalNode/bottomRight.png");
				break;
			case BOTTOM_LEFT:
				img = new Image(display, "Images/NormalNode/bottomLeft.png");
				break;
			case BOTTOM_CENTER:
				img = new Image(display, "Images/NormalNode/bottomCenter.png");
				break;
			case FONDO:
				img = new Image(display, "Images/NormalNode/fondo.png");
				break;
			case BUTTONS:
				img = new Image(display, "Images/NormalNode/buttons.png");
				break;
			case LEFTSIDE:
				img = new Image(display, "Images/NormalNode/leftSide.png");
				break;
			case RIGHTSIDE:
				img = new Image(display, "Images/NormalNode/rightSide.png");
				break;
			case SEPARATOR:
				img = new Image(display, "Images/NormalNode/separator.png");
				break;
			case SELECTED:
				img = new Image(display, "Images/NormalNode/selected.png");
				break;
			case UNSELECTED:
				img = new Image(display, "Images/NormalNode/unselected.png");
				break;
			case TOP_RIGHT_R:
				img = new Image(display, "Images/RightNode/topRight.png");
				break;
			case TOP_LEFT_R:
				img = new Image(display, "Images/RightNode/topLeft.png");
				break;
			case TOP_CENTER_R:
				img = new Image(display, "Images/RightNode/topCenter.png");
				break;
			case BOTTOM_RIGHT_R:
				img = new Image(display, "Images/RightNode/bottomRight.png");
				break;
			case BOTTOM_LEFT_R:
				img = new Image(display, "Images/RightNode/bottomLeft.png");
				break;
			case BOTTOM_CENTER_R:
				img = new Image(display, "Images/RightNode/bottomCenter.png");
				break;
			case FONDO_R:
				img = new Image(display, "Images/RightNode/fondo.png");
				break;
			case TOP_RIGHT_W:
				img = new Image(display, "Images/WrongNode/topRight.png");
				break;
			case TOP_LEFT_W:
				img = new Image(display, "Images/WrongNode/topLeft.png");
				break;
			case TOP_CENTER_W:
				img = new Image(display, "Images/WrongNode/topCenter.png");
				break;
			case BOTTOM_RIGHT_W:
				img = new Image(display, "Images/WrongNode/bottomRight.png");
				break;
			case BOTTOM_LEFT_W:
				img = new Image(display, "Images/WrongNode/bottomLeft.png");
				break;
			case BOTTOM_CENTER_W:
				img = new Image(display, "Images/WrongNode/bottomCenter.png");
				break;
			case FONDO_W:
				img = new Image(display, "Images/WrongNode/fondo.png");
				break;
			case CLEAN:
				// CLEAN, UP_BUTTON and DOWN_BUTTON read from the NormalNode folder even though
				// their codes lie in the range used by the wrong and don't-know variants.
				img = new Image(display, "Images/NormalNode/clean.png");
				break;
			case UP_BUTTON:
				img = new Image(display, "Images/NormalNode/UpButton.png");
				break;
			case DOWN_BUTTON:
				img = new Image(display, "Images/NormalNode/DownButton.png");
				break;
			case TOP_RIGHT_D:
				img = new Image(display, "Images/DontKnowNode/topRight.png");
				break;
			case TOP_LEFT_D:
				img = new Image(display, "Images/DontKnowNode/topLeft.png");
				break;
			case TOP_CENTER_D:
				img = new Image(display, "Images/DontKnowNode/topCenter.png");
				break;
			case BOTTOM_RIGHT_D:
				img = new Image(display, "Images/DontKnowNode/bottomRight.png");
				break;
			case BOTTOM_LEFT_D:
				img = new Image(display, "Images/DontKnowNode/bottomLeft.png");
				break;
			case BOTTOM_CENTER_D:
				img = new Image(display, "Images/DontKnowNode/bottomCenter.png");
				break;
			case FONDO_D:
				img = new Image(display, "Images/DontKnowNode/fondo.png");
				break;
		}
		// Returns a new Image on every call, so loading the same code twice gives two separate
		// objects.
		return img;
	}
	
	/**
	 * Returns the size declared in the constructor table, not the size of any loaded file.
	 */
	public int getWidthImage(){ return _widthImage; }
	public int getHeightImage(){ return _heightImage; }
	public int getType(){ return _type; }
	
	/**
	 * Loads all normal Node images
	 * */
	private void loadNodeGroupImage(){
		// Temporary NodeImage objects serve only to carry a type code into loadImage; their
		// declared sizes are never read here.
		NodeImage nImgTopR, nImgTopL, nImgTopC, nImgBottR, nImgBottL, nImgBottC, nImgFondo;
		nImgTopR = new NodeImage(NodeImage.TOP_RIGHT);
		nImgTopL = new NodeImage(NodeImage.TOP_LEFT);
		nImgTopC = new NodeImage(NodeImage.TOP_CENTER);
		nImgBottR = new NodeImage(NodeImage.BOTTOM_RIGHT);
		nImgBottL = new NodeImage(NodeImage.BOTTOM_LEFT);
		nImgBottC = new NodeImage(NodeImage.BOTTOM_CENTER);
		nImgFondo = new NodeImage(NodeImage.FONDO);
		
		// Calling loadImage on the temporary object instead of on this gives the same image,
		// because loadImage uses only its arguments.
		imgTopR = nImgTopR.loadImage(nImgTopR.getType(), Display.getDefault());
		imgTopL = loadImage(nImgTopL.getType(), Display.getDefault());
		imgTopC = loadImage(nImgTopC.getType(), Display.getDefault());
		imgBottR = loadImage(nImgBottR.getType(), Display.getDefault());
		imgBottL = loadImage(nImgBottL.getType(), Display.getDefault());
		imgBottC = loadImage(nImgBottC.getType(), Display.getDefault());
		fondo = loadImage(nImgFondo.getType(), Display.getDefault());
	}
	
	/**
	 * Loads all right Node images
	 * */
	private void loadNodeGroupImageRight(){
		NodeImage nImgTopR, nImgTopL, nImgTopC, nImgBottR, nImgBottL, nImgBottC, nImgFondo;
		nImgTopR = new NodeImage(NodeImage.TOP_RIGHT_R);
		nImgTopL = new NodeImage(NodeImage.TOP_LEFT_R);
		nImgTopC = new NodeImage(NodeImage.TOP_CENTER_R);
		nImgBottR = new NodeImage(NodeImage.BOTTOM_RIGHT_R);
		nImgBottL = new NodeImage(NodeImage.BOTTOM_LEFT_R);
		nImgBottC = new NodeImage(NodeImage.BOTTOM_CENTER_R);
		nImgFondo = new NodeImage(NodeImage.FONDO_R);
		
		imgTopR_r = loadImage(nImgTopR.getType(), Display.getDefault());
		imgTopL_r = loadImage(nImgTopL.getType(), Display.getDefault());
		imgTopC_r = loadImage(nImgTopC.getType(), Display.getDefault());
		imgBottR_r = loadImage(nImgBottR.getType(), Display.getDefault());
		imgBottL_r = loadImage(nImgBottL.getType(), Display.getDefault());
		imgBottC_r = loadImage(nImgBottC.getType(), Display.getDefault());
		fondo_r = loadImage(nImgFondo.getType(), Display.getDefault());
	}
	
	/**
	 * Loads wrong Node images
	 * */
	private void loadNodeGroupImageWrong(){
		NodeImage nImgTopR, nImgTopL, nImgTopC, nImgBottR, nImgBottL, nImgBottC, nImgFondo;
		nImgTopR = new NodeImage(NodeImage.TOP_RIGHT_W);
		nImgTopL = new NodeImage(NodeImage.TOP_LEFT_W);
		nImgTopC = new NodeImage(NodeImage.TOP_CENTER_W);
		nImgBottR = new NodeImage(NodeImage.BOTTOM_RIGHT_W);
		nImgBottL = new NodeImage(NodeImage.BOTTOM_LEFT_W);
		nImgBottC = new NodeImage(NodeImage.BOTTOM_CENTER_W);
		nImgFondo = new NodeImage(NodeImage.FONDO_W);
		
		imgTopR_w = loadImage(nImgTopR.getType(), Display.getDefault());
		imgTopL_w = loadImage(nImgTopL.getType(), Display.getDefault());
		imgTopC_w = loadImage(nImgTopC.getType(), Display.getDefault());
		imgBottR_w = loadImage(nImgBottR.getType(), Display.getDefault());
		imgBottL_w = loadImage(nImgBottL.getType(), Display.getDefault());
		imgBottC_w = loadImage(nImgBottC.getType(), Display.getDefault());
		fondo_w = loadImage(nImgFondo.getType(), Display.getDefault());
	}
	
	/**
	 * Loads don't know Node images
	 * */
	private void loadNodeGroupImageDontKnow(){
		NodeImage nImgTopR, nImgTopL, nImgTopC, nImgBottR, nImgBottL, nImgBottC, nImgFondo;
		nImgTopR = new NodeImage(NodeImage.TOP_RIGHT_D);
		nImgTopL = new NodeImage(NodeImage.TOP_LEFT_D);
		nImgTopC = new NodeImage(NodeImage.TOP_CENTER_D);
		nImgBottR = new NodeImage(NodeImage.BOTTOM_RIGHT_D);
		nImgBottL = new NodeImage(NodeImage.BOTTOM_LEFT_D);
		nImgBottC = new NodeImage(NodeImage.BOTTOM_CENTER_D);
		nImgFondo = new NodeImage(NodeImage.FONDO_D);
		
		imgTopR_d = loadImage(nImgTopR.getType(), Display.getDefault());
		imgTopL_d = loadImage(nImgTopL.getType(), Display.getDefault());
		imgTopC_d = loadImage(nImgTopC.getType(), Display.getDefault());
		imgBottR_d = loadImage(nImgBottR.getType(), Display.getDefault());
		imgBottL_d = loadImage(nImgBottL.getType(), Display.getDefault());
		imgBottC_d = loadImage(nImgBottC.getType(), Display.getDefault());
		fondo_d = loadImage(nImgFondo.getType(), Display.getDefault());
	}
	
	/**
	 * Loads all different node images
	 * */
	public void loadNodeImages(){
		// The group loaders set disjoint fields, so their order does not matter. Calling this
		// again replaces the stored images with new ones.
		loadNodeGroupImage();
		loadNodeGroupImageRight();
		loadNodeGroupImageWrong();
		loadNodeGroupImageDontKnow();
	}
	
	/**
	 * Loads separator image
	 * Loads selected and unselected images
	 * */
	public void loadSeparatorAndSelectionImages(){
		// Fills separator, selection and noSelection, which getSeparator, getSelected and
		// getNoSelected return.
		loadSeparator();
		loadSelection();
	}
	
	/**
	 * Loads separator image
	 * */
	private void loadSeparator(){
		// SEPARATOR is declared 172 by 2.
		NodeImage sep = new NodeImage(NodeImage.SEPARATOR);
		separator = loadImage(sep.getType(), Display.getDefault());
	}
	
	/**
	 * Loads selected and unselected images
	 * */
	private void loadSelection(){
		// Both images are declared 16 by 16.
		NodeImage sel = new NodeImage(NodeImage.SELECTED);
		NodeImage noSel = new NodeImage(NodeImage.UNSELECTED);
		
		selection = loadImage(sel.getType(), Display.getDefault());
		noSelection = loadImage(noSel.getType(), Display.getDefault());
	}
	
	/**
	 * Loads clean image
	 * */
	public void loadCleanImage(){
		// Fills the clean field returned by getCleanImage. CLEAN is declared 66 by 25.
		NodeImage c = new NodeImage(NodeImage.CLEAN);
		
		clean = loadImage(c.getType(), Display.getDefault());
	}
		
	/**
	 * Get image of the top right connector of node acording to his color
	 * @param int color
	 * */
	public Image getImageTR(int color){
		// Returns null for any color other than 0 to 4, and also for a valid color whose group
		// loader has not run.
		Image img = null;
		// The color numbers map to variants as follows: 0 is normal, 1 is right, 2 is wrong, 3 is
		// don't-know, and 4 reuses the right images. The five other getters below use the same
		// mapping.
		switch(color){
			case 0:
				img = imgTopR;
				break;
			case 1:
				img = imgTopR_r;
				break;
			case 2:
				img = imgTopR_w;
				break;
			case 3:
				img = imgTopR_d;
				break;
			// Color 4 returns imgTopR_r, the same object returned for color 1.
			case 4:
				img = imgTopR_r;
				break;
		}
		return img;
	}
	
	/**
	 * Get image of the top left connector of node acording to his color
	 * @param int color
	 * */
	public Image getImageTL(int color){
		Image img = null;
		switch(color){
			case 0:
				img = imgTopL;
				break;
			case 1:
				img = imgTopL_r;
				break;
			case 2:
				img = imgTopL_w;
				break;
			case 3:
				img = imgTopL_d;
				break;
			case 4:
				img = imgTopL_r;
				break;
		}
		return img;
	}
	
	/**
	 * Get image of the top center connector of node acording to his color
	 * @param int color
	 * */
	public Image getImageTC(int color){
		Image img = null;
		switch(color){
			case 0:
				img = imgTopC;
				break;
			case 1:
				img = imgTopC_r;
				break;
			case 2:
				img = imgTopC_w;
				break;
			case 3:
				img = imgTopC_d;
				break;
			case 4:
				img = imgTopC_r;
				break;
		}
		return img;
	}
	
	/**
	 * Get image of the bottom right connector of node acording to his color
	 * @param int color
	 * */
	public Image getImageBR(int color){
		Image img = null;
		switch(color){
			case 0:
				img = imgBottR;
				break;
			case 1:
				img = imgBottR_r;
				break;
			case 2:
				img = imgBottR_w;
				break;
			case 3:
				img = imgBottR_d;
				break;
			case 4:
				img = imgBottR_r;
				break;
		}
		return img;
	}
	
	/**
	 * Get image of the bottom left connector of node acording to his color
	 * @param int color
	 * */
	public Image getImageBL(int color){
		Image img = null;
		switch(color){
			case 0:
				img = imgBottL;
				break;
			case 1:
				img = imgBottL_r;
				break;
			case 2:
				img = imgBottL_w;
				break;
			case 3:
				img = imgBottL_d;
				break;
			case 4:
				img = imgBottL_r;
				break;
		}
		return img;
	}
	
	/**
	 * Get image of the bottom center connector of node acording to his color
	 * @param int color
	 * */
	public Image getImageBC(int color){
		Image img = null;
		switch(color){
			case 0:
				img = imgBottC;
				break;
			case 1:
				img = imgBottC_r;
				break;
			case 2:
				img = imgBottC_w;
				break;
			case 3:
				img = imgBottC_d;
				break;
			case 4:
				img = imgBottC_r;
				break;
		}
		return img;
	}
	
	/*
	 * Background image of node acording to his color
	 */
	public Image getFondo(int color){
		// Follows the same color mapping as the connector getters, so getFondo(4) and getFondo(1)
		// both return fondo_r.
		Image img = null;
		switch(color){
			case 0:
				img = fondo;
				break;
			case 1:
				img = fondo_r;
				break;
			case 2:
				img = fondo_w;
				break;
			case 3:
				img = fondo_d;
				break;
			case 4:
				img = fondo_r;
				break;
		}
		return img;
	}
	
	/**
	 * Separator image
	 * */
	public Image getSeparator(){
		// Returns null until loadSeparatorAndSelectionImages has run.
		return separator;
	}
	
	/**
	 * Get image of the selected node 
	 * */
	public Image getSelected(){
		// Returns null until loadSeparatorAndSelectionImages has run.
		return selection;
	}
	
	/**
	 * Get image of the no selected node 
	 * */
	public Image getNoSelected(){
		return noSelection;
	}
	
	/**
	 * Clean image
	 * */
	public Image getCleanImage(){
		// Returns null until loadCleanImage has run.
		return clean;
	}	

}
