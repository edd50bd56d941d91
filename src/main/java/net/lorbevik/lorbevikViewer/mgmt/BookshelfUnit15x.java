/*
 * Bookshelf sizing whose hook keeps the base class values unchanged.
 */
package net.lorbevik.lorbevikViewer.mgmt;

public class BookshelfUnit15x extends BookshelfUnit {

	public BookshelfUnit15x() {
	}
	
	@Override
	public void _initFixedSizeByUnit() {
		//do nothing.
	}
	
}
