/*
 * Parses an EPUB package document (OPF) from a stream into the given Book, filling its BookInfo
 * metadata and the resource list, CSS paths, spine order and cover, NCX and TOC paths held by its
 * EBookResInfo. parseInfo builds a DOM, reads the root's unique-identifier and version attributes,
 * then walks the root's children once in document order and hands each metadata, manifest, spine
 * or guide element to a version-specific helper. Element names are compared after getNodeName
 * strips their namespace prefix. The helpers share BookInfo and resource state, so document order
 * matters: the manifest's cover match uses the cover id read from metadata, and the guide only
 * fills cover paths the manifest left empty.
 */
package com.taltaria.epub2.Res;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EPubFileOPF extends EPubResFile {

    /**
     * Returns true only when the root element, ignoring its prefix, is package and the walk
     * finishes; a different root or any exception thrown while parsing or inside a helper yields
     * false, and whatever the helpers stored before the failure stays in the Book.
     */
    @Override
    public boolean parseInfo(Book books, InputStream isInfo) {

        boolean result = false;
        try{
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Keeps the parser from resolving external general and parameter entities and from
                // loading an external DTD; the three calls share one try block, so if the factory
                // rejects one feature the later ones are not set, and parsing goes on with the
                // factory defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch(Exception e) {
                // parser does not support these features
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The whole stream is parsed here, so a malformed document throws before any helper
            // runs and parseInfo returns false without touching the Book.
            Document document = builder.parse(isInfo);

            // normalize merges adjacent text nodes, so the helpers, which read only an element's
            // first child, get its full text in one node.
            document.getDocumentElement().normalize();

            Node rootNode = document.getDocumentElement();
            String strText = getNodeName(rootNode.getNodeName());
            if(strText.equals("package")) {

                // Used as the id to match against identifier elements when the root has no
                // unique-identifier attribute.
                String strUniqueIdentifier = "2";
                // Stays empty when the root has no version attribute, which sends every section to
                // the version 2 helpers. Example: "2.0" is kept as is and takes the version 2
                // path, while "3.0" becomes "3".
                String strVer = "";

                // Root attributes are read before any child is visited, so the version choice
                // applies to every section whatever their order.
                NamedNodeMap attrNNM = rootNode.getAttributes();
                if(attrNNM!= null) {
                    Node attrNode = attrNNM.getNamedItem("unique-identifier");
                    if(attrNode != null)
                        strUniqueIdentifier = attrNode.getNodeValue();

                    attrNode = attrNNM.getNamedItem("version");
                    if(attrNode != null) {
                        strVer = attrNode.getNodeValue();
                        // any version containing "3" is handled as EPUB 3
                        if(strVer.indexOf("3") >= 0) {
                            strVer = "3";
                        }
                    }
                }



                NodeList rootChildNodeList = rootNode.getChildNodes();
                // The child list also holds whitespace text nodes; their names start with # and
                // match none of the branches, so they are skipped.
                for(int i = 0; i < rootChildNodeList.getLength(); i++) {
                    Node rootChildNode = rootChildNodeList.item(i);

                    String strNodeName = rootChildNode.getNodeName();
                    strNodeName = getNodeName(strNodeName);

                    if(strNodeName.equals("metadata")) {
                        // Version 3 metadata goes to parseMetaData_V3, which also marks BookInfo
                        // as version 3; every other version uses the version 2 reader.
                        if(strVer.equals("3")) {
                            parseMetaData_V3(rootChildNode, books, strUniqueIdentifier);
                        } else {
                            parseMetaData(rootChildNode, books, strUniqueIdentifier);
                        }
                    } else if(strNodeName.equals("manifest")) {
                        if(strVer.equals("3")) {
                            parseManifest_V3(rootChildNode, books);
                        } else {
                            parseManifest(rootChildNode, books);
                        }
                    } else if(strNodeName.equals("spine")) {
                        // Version 3 has no NCX to take from the spine's toc attribute.
                        if(!strVer.equals("3")) {
                            parseSpine(rootChildNode, books);
                        } else {
                            parseSpine_V3(rootChildNode, books);
                        }
                    } else if(strNodeName.equals("guide")) {
                        // Guide elements are ignored entirely for version 3.
                        if(!strVer.equals("3")) {
                            parseGuide(rootChildNode, books);
                        }
                    }
                }
                // Success leaves here; result keeps its initial false and is returned only for a
                // non-package root or after an exception.
                return true;

            }

        }catch(Exception e) {

        }
        return result;
    }

    /**
     * Removes everything up to and including the first colon. Example: "opf:metadata" gives
     * "metadata", "a:b:c" gives "b:c", and a name without a colon comes back unchanged.
     */
    private String getNodeName(String strName) {
        // strip the namespace prefix
        int k = strName.indexOf(":");
        if(k >= 0) {
            strName = strName.substring(k+1, strName.length());
        }
        return strName;
    }

    /**
     * Version 2 metadata reader. Each recognised child overwrites the matching BookInfo field, so
     * when an element repeats, such as two creator elements, the last one wins. Text values come
     * from the element's first child node only, and an element with no children leaves the field
     * as it was.
     */
    private final void parseMetaData(Node metadataChildNode, Book books, String strUniqueIdentifier) {

        BookInfo bookInfo = books.getBookInfo();

        NodeList metadataNodeList = metadataChildNode.getChildNodes();
        if(metadataNodeList != null) {
            for(int k = 0; k < metadataNodeList.getLength(); k++) {
                Node mdataChildNode = metadataNodeList.item(k);
                String strMDNodeName = mdataChildNode.getNodeName();
                strMDNodeName = getNodeName(strMDNodeName);

                if(strMDNodeName.equals("title")) {
                    // getFirstChild is the text node after normalize, so a title like "My Book" is
                    // stored whole; if the first child is some other node type, its node value is
                    // stored instead.
                    Node firstChildNode = mdataChildNode.getFirstChild();
                    if(firstChildNode != null)
                        bookInfo.m_strTitle = firstChildNode.getNodeValue();

                } else if(strMDNodeName.equals("creator")) {
                    Node firstChildNode = mdataChildNode.getFirstChild();
                    if(firstChildNode != null)
                        bookInfo.m_strCreator = firstChildNode.getNodeValue();
                } else if(strMDNodeName.equals("description")) {

                    Node firstChildNode = mdataChildNode.getFirstChild();
                    if(firstChildNode != null)
                        bookInfo.m_strDescription = firstChildNode.getNodeValue();


                } else if(strMDNodeName.equals("publisher")) {
                    Node firstChildNode = mdataChildNode.getFirstChild();
                    if(firstChildNode != null)
                        bookInfo.m_strPublisher = firstChildNode.getNodeValue();

                } else if(strMDNodeName.equals("date")) {
                    Node firstChildNode = mdataChildNode.getFirstChild();
                    if(firstChildNode != null)
                        bookInfo.m_strDate = firstChildNode.getNodeValue();

                    NamedNodeMap attrNNM = mdataChildNode.getAttributes();
                    if(attrNNM != null) {
                        // Attribute names are matched literally, prefix included, unlike element
                        // names, so the event is read only when the attribute is written exactly
                        // as opf:event.
                        Node attrNode = attrNNM.getNamedItem("opf:event");
                        if(attrNode != null)
                            bookInfo.m_strDateEvent = attrNode.getNodeValue();
                    }
                } else if(strMDNodeName.equals("meta")) {
                    NamedNodeMap attrNNM = mdataChildNode.getAttributes();
                    if(attrNNM != null) {
                        // A meta element without a name attribute contributes nothing; its text
                        // content is not read.
                        Node attrNode = attrNNM.getNamedItem("name");
                        if(attrNode != null) {
                            String strNameData = attrNode.getNodeValue();
                            if(strNameData.equals("ebook_type")) {
                                Node attrNodeData = attrNNM.getNamedItem("content");
                                if(attrNodeData != null)
                                    bookInfo.m_strType = attrNodeData.getNodeValue();
                            } else if(strNameData.equals("ReadDirection")) {
                                Node attrNodeData = attrNNM.getNamedItem("content");
                                if(attrNodeData != null)
                                    bookInfo.m_strReadDirection = attrNodeData.getNodeValue();
                            } else if(strNameData.indexOf("cover") >= 0) {
                                Node attrNodeData = attrNNM.getNamedItem("content");
                                if(attrNodeData != null)
                                    bookInfo.m_strMetaCoverId = attrNodeData.getNodeValue();
                            }
                        }
                    }
                } else if(strMDNodeName.equals("identifier")) {

                    // One identifier element can feed several targets: it is stored as the main
                    // identifier when its id equals the package's unique-identifier, and
                    // separately by its scheme below.
                    NamedNodeMap attrNNM = mdataChildNode.getAttributes();
                    String strId = "";
                    if(attrNNM != null) {
                        Node attrNode = attrNNM.getNamedItem("id");
                        if(attrNode != null)
                            strId = attrNode.getNodeValue();
                    }

                    if(strId.equals(strUniqueIdentifier)) {
                        Node firstChildNode = mdataChildNode.getFirstChild();
                        if(firstChildNode != null) {
                            bookInfo.m_strIdent = firstChildNode.getNodeValue();
                            bookInfo.m_strIdentId = strUniqueIdentifier;
                        }
                    }

                    String strScheme = "";
                    if(attrNNM != null) {
                        Node attrNode = attrNNM.getNamedItem("opf:scheme");
                        if(attrNode != null)
                            strScheme = attrNode.getNodeValue();
                    }

                    // The scheme test ignores case, so "isbn" and "ISBN" both match. ISBN and UUID
                    // go to their own fields, while GUID writes the same m_strIdent and
                    // m_strIdentId as the unique-identifier match above, so whichever of those
                    // identifier elements comes last wins.
                    if(strScheme.toUpperCase().equals("ISBN")) {

                        Node firstChildNode = mdataChildNode.getFirstChild();
                        if(firstChildNode != null) {
                            bookInfo.m_strIdentISBN = firstChildNode.getNodeValue();
                        }

                        if(attrNNM != null) {
                            Node attrNode = attrNNM.getNamedItem("id");
                            if(attrNode != null)
                                bookInfo.m_strIdentISBNId = attrNode.getNodeValue();
                        }
                        // The scheme is stored as written, not upper-cased.
                        bookInfo.m_strIdentISBNScheme = strScheme;

                    } else if(strScheme.toUpperCase().equals("GUID")) {
                        Node firstChildNode = mdataChildNode.getFirstChild();
                        if(firstChildNode != null) {
                            bookInfo.m_strIdent = firstChildNode.getNodeValue();
                        }

                        if(attrNNM != null) {
                            Node attrNode = attrNNM.getNamedItem("id");
                            if(attrNode != null)
                                bookInfo.m_strIdentId = attrNode.getNodeValue();
                        }
                        bookInfo.m_strIdentScheme = strScheme;

                    } else if(strScheme.toUpperCase().equals("UUID")) {
                        Node firstChildNode = mdataChildNode.getFirstChild();
                        if(firstChildNode != null) {
                            bookInfo.m_strIdentUUID = firstChildNode.getNodeValue();
                        }

                        if(attrNNM != null) {
                            Node attrNode = attrNNM.getNamedItem("id");
                            if(attrNode != null)
                                bookInfo.m_strIdentUUIDId = attrNode.getNodeValue();
                        }
                        bookInfo.m_strIdentUUIDScheme = strScheme;
                    }
                }
            }
        }
    }

    /**
     * Version 3 metadata reader; it marks BookInfo as version 3 first and then reads title,
     * creator, description, publisher, date and identifiers the same way as parseMetaData. Its
     * meta branch handles only ebook_type and ReadDirection, so no cover id is recorded here;
     * version 3 covers come from manifest item properties.
     */
    private final void parseMetaData_V3(Node metadataChildNode, Book books, String strUniqueIdentifier) {

        BookInfo bookInfo = books.getBookInfo();

        bookInfo.m_strVer = "3";

        NodeList metadataNodeList = metadataChildNode.getChildNodes();
        if(metadataNodeList != null) {
            for(int k = 0; k < metadataNodeList.getLength(); k++) {
                Node mdataChildNode = metadataNodeList.item(k);
                String strMDNodeName = mdataChildNode.getNodeName();
                strMDNodeName = getNodeName(strMDNodeName);

                if(strMDNodeName.equals("title")) {
                    Node firstChildNode = mdataChildNode.getFirstChild();
                    if(firstChildNode != null)
                        bookInfo.m_strTitle = firstChildNode.getNodeValue();

                } else if(strMDNodeName.equals("creator")) {
                    Node firstChildNode = mdataChildNode.getFirstChild();
                    if(firstChildNode != null)
                        bookInfo.m_strCreator = firstChildNode.getNodeValue();
                } else if(strMDNodeName.equals("description")) {

                    Node firstChildNode = mdataChildNode.getFirstChild();
                    if(firstChildNode != null)
                        bookInfo.m_strDescription = firstChildNode.getNodeValue();


                } else if(strMDNodeName.equals("publisher")) {
                    Node firstChildNode = mdataChildNode.getFirstChild();
                    if(firstChildNode != null)
                        bookInfo.m_strPublisher = firstChildNode.getNodeValue();

                } else if(strMDNodeName.equals("date")) {
                    Node firstChildNode = mdataChildNode.getFirstChild();
                    if(firstChildNode != null)
                        bookInfo.m_strDate = firstChildNode.getNodeValue();

                    NamedNodeMap attrNNM = mdataChildNode.getAttributes();
                    if(attrNNM != null) {
                        Node attrNode = attrNNM.getNamedItem("opf:event");
                        if(attrNode != null)
                            bookInfo.m_strDateEvent = attrNode.getNodeValue();
                    }
                } else if(strMDNodeName.equals("meta")) {
                    NamedNodeMap attrNNM = mdataChildNode.getAttributes();
                    if(attrNNM != null) {
                        Node attrNode = attrNNM.getNamedItem("name");
                        if(attrNode != null) {
                            String strNameData = attrNode.getNodeValue();
                            if(strNameData.equals("ebook_type")) {
                                Node attrNodeData = attrNNM.getNamedItem("content");
                                if(attrNodeData != null)
                                    bookInfo.m_strType = attrNodeData.getNodeValue();
                            } else if(strNameData.equals("ReadDirection")) {
                                Node attrNodeData = attrNNM.getNamedItem("content");
                                if(attrNodeData != null)
                                    bookInfo.m_strReadDirection = attrNodeData.getNodeValue();
                            }
                        }
                    }
                } else if(strMDNodeName.equals("identifier")) {

                    NamedNodeMap attrNNM = mdataChildNode.getAttributes();
                    String strId = "";
                    if(attrNNM != null) {
                        Node attrNode = attrNNM.getNamedItem("id");
                        if(attrNode != null)
                            strId = attrNode.getNodeValue();
                    }

                    if(strId.equals(strUniqueIdentifier)) {
                        Node firstChildNode = mdataChildNode.getFirstChild();
                        if(firstChildNode != null) {
                            bookInfo.m_strIdent = firstChildNode.getNodeValue();
                            bookInfo.m_strIdentId = strUniqueIdentifier;
                        }
                    }

                    String strScheme = "";
                    if(attrNNM != null) {
                        Node attrNode = attrNNM.getNamedItem("opf:scheme");
                        if(attrNode != null)
                            strScheme = attrNode.getNodeValue();
                    }

                    if(strScheme.toUpperCase().equals("ISBN")) {

                        Node firstChildNode = mdataChildNode.getFirstChild();
                        if(firstChildNode != null) {
                            bookInfo.m_strIdentISBN = firstChildNode.getNodeValue();
                        }

                        if(attrNNM != null) {
                            Node attrNode = attrNNM.getNamedItem("id");
                            if(attrNode != null)
                                bookInfo.m_strIdentISBNId = attrNode.getNodeValue();
                        }
                        bookInfo.m_strIdentISBNScheme = strScheme;

                    } else if(strScheme.toUpperCase().equals("GUID")) {
                        Node firstChildNode = mdataChildNode.getFirstChild();
                        if(firstChildNode != null) {
                            bookInfo.m_strIdent = firstChildNode.getNodeValue();
                        }

                        if(attrNNM != null) {
                            Node attrNode = attrNNM.getNamedItem("id");
                            if(attrNode != null)
                                bookInfo.m_strIdentId = attrNode.getNodeValue();
                        }
                        bookInfo.m_strIdentScheme = strScheme;

                    } else if(strScheme.toUpperCase().equals("UUID")) {
                        Node firstChildNode = mdataChildNode.getFirstChild();
                        if(firstChildNode != null) {
                            bookInfo.m_strIdentUUID = firstChildNode.getNodeValue();
                        }

                        if(attrNNM != null) {
                            Node attrNode = attrNNM.getNamedItem("id");
                            if(attrNode != null)
                                bookInfo.m_strIdentUUIDId = attrNode.getNodeValue();
                        }
                        bookInfo.m_strIdentUUIDScheme = strScheme;
                    }
                }
            }
        }
    }

    /**
     * Version 2 manifest reader: each item element with attributes becomes a BookItem added to the
     * resource list, CSS items also get their href registered, and each item's id and href decide
     * the cover, thumbnail and NCX paths.
     */
    private final void parseManifest(Node manifestNode, Book books) {
        EBookResInfo bookRes = books.getBookRes();

        NodeList itemNodeList = manifestNode.getChildNodes();
        if(itemNodeList != null) {
            for(int k = 0; k < itemNodeList.getLength(); k++) {

                Node itemNode = itemNodeList.item(k);

                if(getNodeName(itemNode.getNodeName()).equals("item")) {
                    NamedNodeMap attrNNM = itemNode.getAttributes();
                    if(attrNNM != null) {

                        EBookResInfo.BookItem bookItem = bookRes.createBookItem();

                        Node attrNode = attrNNM.getNamedItem("id");
                        if(attrNode != null)
                            bookItem.strId = attrNode.getNodeValue();

                        attrNode = attrNNM.getNamedItem("href");
                        if(attrNode != null)
                            bookItem.strHref = attrNode.getNodeValue();

                        attrNode = attrNNM.getNamedItem("media-type");
                        if(attrNode != null)
                            bookItem.strMediaType = attrNode.getNodeValue();

                        // The item is added before the cover and NCX checks, so it is in the
                        // resource list even when none of those checks match.
                        bookRes.addItem(bookItem);

                        if(bookItem.strMediaType.equals("text/css")) {
                            bookRes.addCSSPath(bookItem.strHref);
                        }

                        // Lower-casing the id and href makes the cover, thumbnail and ncx
                        // substring tests case-insensitive. Example: id "CoverImage", href
                        // "images/front.jpg" and media-type "image/jpeg" match "cover" and set the
                        // cover path.
                        String strTemp = bookItem.strId.toLowerCase();
                        String strTempHref = bookItem.strHref.toLowerCase();

                        BookInfo bookInfo = books.getBookInfo();

                        String strMetaCoverId = bookInfo.m_strMetaCoverId;
                        // An item whose id equals the metadata cover id can set only the meta
                        // cover path, and only for JPEG, PNG or GIF; such an item never reaches
                        // the name-based cover and thumbnail tests below, even when it is not an
                        // image.
                        if(strMetaCoverId.equalsIgnoreCase(strTemp)) {
                            if(bookItem.strMediaType.equals("image/jpeg") || bookItem.strMediaType.equals("image/png") || bookItem.strMediaType.equals("image/gif")) {
                                bookInfo.m_strMetaCoverPath = bookItem.strHref;
                            }
                        } else {
                            // The cover test comes before the thumbnail test, so an href like
                            // "cover_thumbnail.png" is stored as the cover path; a later matching
                            // item overwrites an earlier one.
                            if((strTemp.indexOf("cover") != -1) || (strTempHref.indexOf("cover") != -1)) {
                                if(bookItem.strMediaType.equals("image/jpeg") || bookItem.strMediaType.equals("image/png") || bookItem.strMediaType.equals("image/gif")) {
                                    bookInfo.m_strCoverPath = bookItem.strHref;
                                }
                            } else if((strTemp.indexOf("thumnail") != -1) || (strTempHref.indexOf("thumnail") != -1) || (strTemp.indexOf("thumbnail") != -1) || (strTempHref.indexOf("thumbnail") != -1)) {
                                if(bookItem.strMediaType.equals("image/jpeg") || bookItem.strMediaType.equals("image/png") || bookItem.strMediaType.equals("image/gif")) {
                                    bookInfo.m_strCoverThumnailPath = bookItem.strHref;
                                }
                            }

                        }

                        // Only the id is checked for ncx, not the media type or href, and each
                        // matching item replaces the NCX path set by an earlier one.
                        if(strTemp.indexOf("ncx") != -1) {
                            books.setEPubResPath_NCX(bookItem.strHref);
                        }

                    }
                }
            }
        }
    }
    /**
     * Version 3 manifest reader: builds and registers BookItems as parseManifest does and also
     * keeps the properties attribute, but finds the cover and the table of contents through that
     * attribute instead of by matching names.
     */
    private final void parseManifest_V3(Node manifestNode, Book books) {
        EBookResInfo bookRes = books.getBookRes();

        NodeList itemNodeList = manifestNode.getChildNodes();
        if(itemNodeList != null) {
            for(int k = 0; k < itemNodeList.getLength(); k++) {

                Node itemNode = itemNodeList.item(k);

                if(getNodeName(itemNode.getNodeName()).equals("item")) {
                    NamedNodeMap attrNNM = itemNode.getAttributes();
                    if(attrNNM != null) {

                        EBookResInfo.BookItem bookItem = bookRes.createBookItem();

                        Node attrNode = attrNNM.getNamedItem("id");
                        if(attrNode != null)
                            bookItem.strId = attrNode.getNodeValue();

                        attrNode = attrNNM.getNamedItem("properties");
                        if(attrNode != null)
                            bookItem.strProperties = attrNode.getNodeValue();

                        attrNode = attrNNM.getNamedItem("href");
                        if(attrNode != null)
                            bookItem.strHref = attrNode.getNodeValue();

                        attrNode = attrNNM.getNamedItem("media-type");
                        if(attrNode != null)
                            bookItem.strMediaType = attrNode.getNodeValue();

                        bookRes.addItem(bookItem);

                        if(bookItem.strMediaType.equals("text/css")) {
                            bookRes.addCSSPath(bookItem.strHref);
                        }
                       // The whole properties value must equal cover-image or nav, ignoring case;
                       // a value that lists several properties, such as "nav scripted", matches
                       // neither branch.
                       String strProperty = bookItem.strProperties.toLowerCase();
					   // A cover image sets both the cover and thumbnail paths to the same href,
					   // and a later cover-image item overwrites them.
					   if(strProperty.equals("cover-image")) {
							if(bookItem.strMediaType.equals("image/jpeg") || bookItem.strMediaType.equals("image/png") || bookItem.strMediaType.equals("image/gif")) {
								BookInfo bookInfo = books.getBookInfo();
								bookInfo.m_strCoverPath = bookItem.strHref;
								bookInfo.m_strCoverThumnailPath = bookItem.strHref;
							}
						} else if(strProperty.equals("nav")) {
							if(bookItem.strMediaType.equals("application/xhtml+xml")) {
								BookInfo bookInfo = books.getBookInfo();
								bookInfo.m_strTocPath = bookItem.strHref;
							}
						}
                    }

                }
            }
        }

    }
    /**
     * Version 2 spine reader: resolves the NCX from the toc attribute when no NCX file name is set
     * yet, then records the reading order of the itemrefs.
     */
    private void parseSpine(Node spineNode, Book books) {

        EBookResInfo bookRes = books.getBookRes();

        if(books.m_strFileNameNCX.equals("")) { // no NCX found in the manifest: use the spine's toc attribute
            NamedNodeMap attrNNM = spineNode.getAttributes();
            if(attrNNM != null) {
                Node attrNode = attrNNM.getNamedItem("toc");
                if(attrNode != null) {
                    String strTocId = attrNode.getNodeValue();
                    // The toc value is an item id looked up among items registered by
                    // parseManifest, so it can only resolve to a manifest item when the manifest
                    // element came before the spine; the NCX path is taken only when that item's
                    // media type is the NCX type.
                    EBookResInfo.BookItem item = bookRes.getItem(strTocId);
                    if(item.strMediaType.equals("application/x-dtbncx+xml")) {
                        books.setEPubResPath_NCX(item.strHref);
                    }
                }
            }
        }

        NodeList itemrefNodeList = spineNode.getChildNodes();
        if(itemrefNodeList != null) {
            // nCntSpine counts only itemrefs that carry an idref, so the positions passed to
            // addSpine run 0, 1, 2 with no gaps. Example: children text, itemref a, text, itemref
            // b give position 0 to a and 1 to b.
            int nCntSpine = 0;
            for(int k = 0; k < itemrefNodeList.getLength(); k++) {

                Node itemNode = itemrefNodeList.item(k);
                if(getNodeName(itemNode.getNodeName()).equals("itemref")) {
                    NamedNodeMap attrNNM = itemNode.getAttributes();
                    if(attrNNM != null) {
                        Node attrNode = attrNNM.getNamedItem("idref");
                        if(attrNode != null) bookRes.addSpine(nCntSpine++, attrNode.getNodeValue());
                    }

                }
            }
        }

    }
    
    /**
     * Version 3 spine reader: records itemref order the same way as parseSpine, with no NCX
     * lookup; the table of contents comes from the manifest's nav item.
     */
    private void parseSpine_V3(Node spineNode, Book books) {

        EBookResInfo bookRes = books.getBookRes();

        NodeList itemrefNodeList = spineNode.getChildNodes();
        if(itemrefNodeList != null) {
            int nCntSpine = 0;
            for(int k = 0; k < itemrefNodeList.getLength(); k++) {

                Node itemNode = itemrefNodeList.item(k);
                if(getNodeName(itemNode.getNodeName()).equals("itemref")) {
                    NamedNodeMap attrNNM = itemNode.getAttributes();
                    if(attrNNM != null) {
                        Node attrNode = attrNNM.getNamedItem("idref");
                        if(attrNode != null) bookRes.addSpine(nCntSpine++, attrNode.getNodeValue());
                    }

                }
            }
        }

    }

    /**
     * Guide reader for version 2: fills cover and thumbnail paths from reference hrefs only where
     * they are still empty, as a fallback to the manifest's name matching.
     */
    private final void parseGuide(Node guideNode, Book books) {

        BookInfo bookInfo = books.getBookInfo();

        NodeList referenceNodeList = guideNode.getChildNodes();
        if(referenceNodeList != null) {

            for(int k = 0; k < referenceNodeList.getLength(); k++) {

                Node refNode = referenceNodeList.item(k);
                if(getNodeName(refNode.getNodeName()).equals("reference")) {

                    NamedNodeMap attrNNM = refNode.getAttributes();
                    if(attrNNM != null) {
                        Node attrNode = attrNNM.getNamedItem("type");
                        if(attrNode != null) {
                            String strType = attrNode.getNodeValue();
                            String strTemp = strType.toLowerCase();
                            // The lower-cased type is tested for cover before thum, so a type such
                            // as "cover-thumbnail" fills the cover path and never the thumbnail;
                            // the first reference of each kind wins because the empty check blocks
                            // later ones.
                            if(strTemp.indexOf("cover") != -1) {
                                if(bookInfo.m_strCoverPath.length() == 0) {
                                    Node attrNode2 = attrNNM.getNamedItem("href");
                                    if(attrNode2 != null) {
                                        bookInfo.m_strCoverPath = attrNode2.getNodeValue();
                                    }
                                }
                            } else if(strTemp.indexOf("thum") != -1) {
                                if(bookInfo.m_strCoverThumnailPath.length() == 0) {
                                    Node attrNode2 = attrNNM.getNamedItem("href");
                                    if(attrNode2 != null) {
                                        bookInfo.m_strCoverThumnailPath = attrNode2.getNodeValue();
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }
}
