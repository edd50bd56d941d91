/*
 * Reads an EPUB NCX table of contents from a stream and turns it into a tree of EBookChapter nodes
 * hung under the book's root chapter. parseInfo builds a DOM with external entity and DTD loading
 * switched off, checks that the root is "ncx", and hands each "navMap" child to parseBookChap.
 * parseBookChap makes a chapter for each top-level "navPoint", and parseChildBookChap recurses for
 * nested ones, filling in id, playOrder, title and src. Any exception ends parsing with false, but
 * chapters already attached stay in the tree.
 */
package com.taltaria.epub2.Res;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EPubFileNCX extends EPubResFile {

	/**
	 * Returns true only when the root element is "ncx" and no exception occurs, including one
	 * thrown while building chapters.
	 */
	@Override
	public boolean parseInfo(Book bookInfo, InputStream isInfo) {
		boolean bSuc = false;
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// keep external entities and DTDs of the book file from being loaded
			docBuilderFactory.setExpandEntityReferences(false);
			try {
				// setFeature throws if this parser does not support a feature, so each failure is
				// swallowed and parsing goes on with whatever settings were accepted.
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {
			}
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(isInfo);

			// Merges adjacent text nodes, so getFirstChild on a "text" element later returns the
			// whole title rather than a fragment.
			doc.getDocumentElement().normalize();
			Node rootNode = doc.getDocumentElement();
			String rootName = rootNode.getNodeName();
			if (rootName.equals("ncx")) {
				NodeList rootChildNodeList = rootNode.getChildNodes();
				// Child lists include whitespace text nodes named "#text", which the name checks
				// skip.
				for (int i = 0; i < rootChildNodeList.getLength(); i++) {
					Node rootChildNode = rootChildNodeList.item(i);
					String nodeName = rootChildNode.getNodeName();
					// Every "navMap" found is parsed into the same root chapter, so two maps would
					// append their entries in document order.
					if (nodeName.equals("navMap")) {
						parseBookChap(rootChildNode, bookInfo.getBookChap());
					}
				}
				
				bSuc = true;
			}
		} catch (Exception e) {
		}		
		return bSuc;
	}
	
	private final void parseBookChap(Node rootChildNode, EBookChapter parentBookChap) {
		NodeList navPointNodeList = rootChildNode.getChildNodes();
		if (navPointNodeList != null) {
			
			// All siblings share one depth, one more than the parent's; if the root's depth is 0,
			// top-level entries get 1 and their children get 2.
			int nDepth = parentBookChap.getDepth() + 1;
			for (int k = 0; k < navPointNodeList.getLength(); k++) {
				EBookChapter bookChap;
				Node navMapChildNode = navPointNodeList.item(k);
				String nodeName = navMapChildNode.getNodeName();
				if (nodeName.equals("navPoint")) {
					bookChap = new EBookChapter(parentBookChap, nDepth);
					NamedNodeMap attrNNM = navMapChildNode.getAttributes();
					if (attrNNM != null) {
						// A missing id or playOrder attribute makes getNamedItem return null, and
						// the resulting exception aborts the whole parse in parseInfo. A playOrder
						// that is not an integer does the same.
						bookChap.setId(attrNNM.getNamedItem("id").getNodeValue());
						bookChap.setPlayOrder(Integer.parseInt(attrNNM.getNamedItem("playOrder").getNodeValue())); 
					}
					
					NodeList navPointChildNodeList = navMapChildNode.getChildNodes();
					if (navPointChildNodeList != null) {
						for (int m = 0; m < navPointChildNodeList.getLength(); m++) {
							// 	<navLabel>
							// 		<text>Praise</text>
							// 	</navLabel>
							Node navPointChildNode = navPointChildNodeList.item(m);
							String strNodeName = navPointChildNode.getNodeName();
							if (strNodeName.equals("navLabel")) {
								NodeList navLabelChildNodeList = navPointChildNode.getChildNodes();
								if (navLabelChildNodeList != null) {
									for (int g = 0; g < navLabelChildNodeList.getLength(); g++) {
										// <text>Praise</text>
										Node navLabelChildNode = navLabelChildNodeList.item(g);
										if (navLabelChildNode.getNodeName().equals("text")) {
											// An empty text element has no first child, so the
											// caught exception leaves the title as "". If several
											// "text" elements appear, the last one wins.
											String strTitle = "";
											try {
												strTitle = navLabelChildNodeList.item(g).getFirstChild().getNodeValue();
											} catch (Exception e) {}

											bookChap.setTitle(strTitle);
										}
									}
								}
							} else if (strNodeName.equals("content")) {
								NamedNodeMap attrNNM1 = navPointChildNode.getAttributes();
								if (attrNNM1 != null) {
									bookChap.setSrc(attrNNM1.getNamedItem("src").getNodeValue());
								}
							} else if (strNodeName.equals("navPoint")) {
								parseChildBookChap(navPointChildNode, bookChap);
							}
						}
					}
					// The chapter is attached only after its label, content and nested entries are
					// read, so its subtree is complete when added.
					parentBookChap.insertChild(bookChap);
				}
			}
		}
	}
	
	/**
	 * Handles a single nested navPoint node rather than a list, calling itself for deeper levels,
	 * so recursion depth follows the NCX nesting depth.
	 */
	private final void parseChildBookChap(Node navMapChildNode, EBookChapter parentBookChap) {

		// <navPoint>
		// 		<navLabel>
		// 			<text>开篇</text>
		// 		</navLabel>
		// 		<content src="../text/part0000.html">
		// 		<navPoint>
		int nDepth = parentBookChap.getDepth() + 1;
		String nodeName = navMapChildNode.getNodeName();
		if (nodeName.equals("navPoint")) {
			EBookChapter bookChap = new EBookChapter(parentBookChap, nDepth);
			NamedNodeMap attrNNM = navMapChildNode.getAttributes();
			if (attrNNM != null) {
				bookChap.setId(attrNNM.getNamedItem("id").getNodeValue());
				bookChap.setPlayOrder(Integer.parseInt(attrNNM.getNamedItem("playOrder").getNodeValue())); 
			}
			
			NodeList navPointChildNodeList = navMapChildNode.getChildNodes();
			if (navPointChildNodeList != null) {
				for (int m = 0; m < navPointChildNodeList.getLength(); m++) {
					// 	<navLabel>
					// 		<text>Praise</text>
					// 	</navLabel>
					Node navPointChildNode = navPointChildNodeList.item(m);
					String strNodeName = navPointChildNode.getNodeName();
					if (strNodeName.equals("navLabel")) {
						NodeList navLabelChildNodeList = navPointChildNode.getChildNodes();
						if (navLabelChildNodeList != null) {
							for (int g = 0; g < navLabelChildNodeList.getLength(); g++) {
								// <text>Praise</text>
								Node navLabelChildNode = navLabelChildNodeList.item(g);
								if (navLabelChildNode.getNodeName().equals("text")) {
									String strTitle = "";
									try {
										strTitle = navLabelChildNodeList.item(g).getFirstChild().getNodeValue();
									} catch (Exception e) {}

									bookChap.setTitle(strTitle);
								}
							}
						}
					} else if (strNodeName.equals("content")) {
						NamedNodeMap attrNNM1 = navPointChildNode.getAttributes();
						if (attrNNM1 != null) {
							bookChap.setSrc(attrNNM1.getNamedItem("src").getNodeValue());
						}
					} else if (strNodeName.equals("navPoint")) {
						// Each nested navPoint is attached to this chapter in document order,
						// before this chapter itself is attached to its parent.
						parseChildBookChap(navPointChildNode, bookChap);
					}
				}
			}
			
			parentBookChap.insertChild(bookChap);
        }
	}
}
