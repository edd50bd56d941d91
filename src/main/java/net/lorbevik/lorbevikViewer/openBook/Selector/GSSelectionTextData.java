/*
 * Accumulator that selection collection appends text into, with start and end indexes initialised
 * to -1.
 */
package net.lorbevik.lorbevikViewer.openBook.Selector;

public class GSSelectionTextData {
    public int nStartIndex = -1;
    public int nEndIndex = -1;
    public StringBuilder sb = new StringBuilder();
}
