/*
 * Holds one field's text, position and an optional link to the ObjectNodeOI it references.
 */
package Presentacion;

class FieldOI {
	public String content;
	public int X;
	public int Y;
	public boolean isReference;
	public ObjectNodeOI toNode;
	
	public FieldOI(){
		X = 0;
		Y = 0;
		isReference = false;
		toNode = null;
	}
}
