/*
 * Plain holder for an inspector node's position, title and size.
 */
package Presentacion;

class ObjectNodeOI {

	public Point pos; 
	public String title;
	public int width;
	public int height;
	
	public ObjectNodeOI() {
		pos = new Point(0, 0);
		title = "";
		width = 0;
		height = 0;
	}
}
