/*
 * Lists the page-turn directions: None, plus previous and next, each either as a plain auto turn
 * or as a drag followed by an auto turn.
 */
package net.lorbevik.lorbevikViewer.openBook;

//---------------------------------------------------------------------------------------
enum PageTurnDirectionType {

	None,
	Prev_AutoTurn,
	Prev_Drag_AutoTurn,
	Next_AutoTurn,
	Next_Drag_AutoTurn;
}
//---------------------------------------------------------------------------------------
