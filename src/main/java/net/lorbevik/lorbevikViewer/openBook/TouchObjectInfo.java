/*
 * Holds one touched object: a type code, a data string, a rectangle and a key. init resets the
 * type to 100 and both strings to empty, but leaves the rectangle values unchanged.
 */
package net.lorbevik.lorbevikViewer.openBook;

//---------------------------------------------------------------------------------------
public class TouchObjectInfo {

	/**
	 * 100 is both the initial value and the reset value, distinct from the 101 to 106 codes the
	 * bridges pass to setTouchObject.
	 */
	public int _type = 100;
	public String _strData = "";
	public float _x = 0.0f;
	public float _y = 0.0f;
	public float _w = 0.0f;
	public float _h = 0.0f;	
	public String _strKey = "";
		
	//---------------------------------------------------------------------------------------
	public void init() {
		_type = 100;
		_strData = "";
		_strKey = "";		
	}
}
//---------------------------------------------------------------------------------------
