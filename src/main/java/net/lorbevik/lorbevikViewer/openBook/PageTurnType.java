/*
 * Three page-turn types: up, horizontal and down.
 */
package net.lorbevik.lorbevikViewer.openBook;

//---------------------------------------------------------------------------------------
enum PageTurnType {

	PageTurnType_Up,
	PageTurnType_Horizontal,
	PageTurnType_Down;
}
//---------------------------------------------------------------------------------------
