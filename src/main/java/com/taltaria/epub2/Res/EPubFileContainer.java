/*
 * Parses META-INF/container.xml from the given stream with a DOM parser, checks that the root
 * element is named container, and scans the children of each of its child nodes for rootfile
 * elements. For each rootfile whose media-type is the OPF package type, a non-empty full-path is
 * passed to Book.setEPubResPath_OPF, so when several match the last one wins. Any exception, such
 * as a rootfile missing either attribute, returns false; it returns true even when nothing
 * matched, and the OPF path then stays empty.
 */
package com.taltaria.epub2.Res;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EPubFileContainer extends EPubResFile
{
    @Override
	public boolean parseInfo( Book bookInfo, InputStream isInfo )
    {
		try
		{
			/*
			 * XML parsing
			 */
			DocumentBuilderFactory	factory			= DocumentBuilderFactory.newInstance();
			// keep external entities out of untrusted book content
			factory.setExpandEntityReferences( false );
			// Some parsers don't support these features; the exception is ignored and parsing goes
			// on with the parser's defaults.
			try
			{
				factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
				factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			}
			catch( ParserConfigurationException e )
			{
			}
			DocumentBuilder builder					= factory.newDocumentBuilder();
			Document document						= builder.parse( isInfo );
			// Merges adjacent text nodes so the tree has a single, stable form.
			document.getDocumentElement().normalize();
	
			/*
			 * Root node
			 */
			Node rootNode = document.getDocumentElement();
			
			//	container xml
			if( rootNode.getNodeName().equals( "container" ) == false )
				return false;
			
			/*
			 * Root child nodes
			 */
			NodeList rootChildNodeList = rootNode.getChildNodes();
			// Text and whitespace nodes are walked as well; their children never match rootfile.
			for( int i = 0; i < rootChildNodeList.getLength(); i++ )
			{
				Node rootChildNode = rootChildNodeList.item( i );
		
				/* Get rootfiles */
				if( rootChildNode.getNodeName().equals( "rootfiles" ) == true )
				{
				}
				
				/*
				 *	Get rootfiles node list
				 */
				NodeList rootfileNodeList = rootChildNode.getChildNodes();
				for( int k = 0 ; k < rootfileNodeList.getLength() ; k++ )
				{
					Node rootfileNode = rootfileNodeList.item( k );
		
					/*
					 *  Search rootfile node
					 */
					if( rootfileNode.getNodeName().equals("rootfile") )
					{
						/*
						 *	Get attributes of rootfile
						 */
						NamedNodeMap attrNNM = rootfileNode.getAttributes();
						// getNamedItem returns null for a missing attribute, and the call on it
						// then throws, which ends the parse with false.
						if( attrNNM.getNamedItem("media-type").getNodeValue().equals( "application/oebps-package+xml" ) )
						{
							String		strOPFPath	= attrNNM.getNamedItem("full-path").getNodeValue();
							if( strOPFPath.length() > 0 )
							{
								bookInfo.setEPubResPath_OPF( strOPFPath );
							}
						}
					}
				}
			}
		}
		catch ( Exception e )
		{
		    //	FAILURE
		    return false;
		}	
	    //	SUCCESS
        return true;
    }
}
