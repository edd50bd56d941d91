/*
 * Page-turn direction: none, or backward/forward auto-turn, with or without dragging.
 */
package net.lorbevik.lorbevikViewer.openBook.pgEffect;

enum PageTurnDirectionType {
	None,			// 0
	Prev_AutoTurn,	// 1
	Prev_Drag_AutoTurn,	// 2
	Next_AutoTurn,		// 3
	Next_Drag_AutoTurn,	// 4
}
