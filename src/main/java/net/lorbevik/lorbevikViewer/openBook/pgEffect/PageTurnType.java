/*
 * Three page-turn kinds: upward, horizontal and downward.
 */
package net.lorbevik.lorbevikViewer.openBook.pgEffect;

enum PageTurnType {
	PageTurnType_Up,
	PageTurnType_Horizontal,
	PageTurnType_Down,
}
