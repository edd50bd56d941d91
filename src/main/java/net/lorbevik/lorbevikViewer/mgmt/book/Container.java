/*
 * Keeps the ordered list of book categories and a page index, and loads and saves them as XML in
 * the file at ConfigPath.m_defFileCategorys. A real load first makes sure the folder and the file
 * exist, seeding a missing file with ConfigValue.m_defCategorys. It then parses the file into
 * Category objects and calls load(manager) on each one. m_bSave acts as a dirty flag: the methods
 * that change state set it, and saveCategories writes only while it is true. The first category in
 * the list is the default, and deleteCategory moves books into it.
 */
package net.lorbevik.lorbevikViewer.mgmt.book;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lorbevik.lorbevikViewer.mgmt.Manager;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

///////////////////////////////////////////////////////////////////////////////////////////////
public class Container
{
	/**
	 * Cleared only after a successful write, so a failed save leaves it true and a later
	 * saveCategories call writes again.
	 */
	boolean m_bSave = false;
	/**
	 * Kept in file order, with index 0 as the default category. Set to null by destory, after
	 * which the other methods cannot use it.
	 */
	private List<Category>	m_listCategory = new LinkedList<Category>();
	/**
	 * Read from and written to the idx attribute of the root Categorys element.
	 */
	int				m_nPageIndex = 0;
	
	public void destory()
	{
		if (m_listCategory != null)
		{
			for (Category item : m_listCategory) {
				item.destroy();
			}
			m_listCategory.clear();
			m_listCategory = null;
		}
	}

	public void setSave(boolean bSave){
		m_bSave = bSave;
	}
	////////////////////////////////////////////////////////////////////////////////////
	public void load(Manager manager, boolean isRealLoad)
	{
		if(!isRealLoad)
		{
			m_listCategory.add(new Category(ConfigValue.m_defCategoryName,
											ConfigValue.m_defCategoryKey,
											"0", this));			
		}else{
			File fileDir = new File(ConfigPath.m_defPathCategory);
			// Creates the folder first so the seeding write below has somewhere to go.
			if(!fileDir.exists())
				fileDir.mkdirs();
			File file = new File(ConfigPath.m_defFileCategorys);
			if(!file.exists())
			{
				// If the seeding write fails, the partial file is deleted; readCateogrys then
				// fails to parse and falls back to the default category.
				FileOutputStream fileoutputstream = null;
				try{
					fileoutputstream = new FileOutputStream(ConfigPath.m_defFileCategorys); 
					OutputStreamWriter out = new OutputStreamWriter(fileoutputstream, "UTF-8");
					out.write(ConfigValue.m_defCategorys);	
					out.flush();
					out.close();
				}catch(Exception e){
					e.printStackTrace();
					IPubUtility.closeQuietly(fileoutputstream);
					file.delete();
				}
			}
			// Parsing must finish first, so that every Category exists before load(manager) runs
			// on it.
			readCateogrys();
			createCategories(manager);
		}
	}
	
	/**
	 * Appends to the current list without clearing it, and returns true only when the root element
	 * is Categorys. Example: parsing <Categorys idx="2"><Category key="k1"
	 * idx="0"><![CDATA[Novels]]></Category></Categorys> sets m_nPageIndex to 2 and adds
	 * Category("Novels","k1","0").
	 */
	private boolean readCateogrys()
	{
		try 
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new File(ConfigPath.m_defFileCategorys));
			document.getDocumentElement().normalize();
			Node rootNode = document.getDocumentElement();
            NamedNodeMap attrNNM = rootNode.getAttributes();
            if (attrNNM != null) 
            {
                // A non-numeric idx becomes 0, while a missing idx keeps the current m_nPageIndex.
                Node attrNode = attrNNM.getNamedItem("idx");
                if (attrNode != null) 
                {
                	try
                	{
	           			m_nPageIndex = Integer.parseInt(attrNode.getNodeValue());    	                		
                	}catch(Exception e){
                		m_nPageIndex = 0;
                	}
                 } 
            }else{
            	m_nPageIndex = 0;
            }
            
            if (rootNode.getNodeName().equals("Categorys"))
            {
                NodeList rootChildNodeList = rootNode.getChildNodes();
                for(int i=0;i<rootChildNodeList.getLength();i++) 
                {
	                Node rootChildNode = rootChildNodeList.item(i);
	                String strNodeName = rootChildNode.getNodeName();
	
	                String strName = "";
	                String strKey = "";
	                String strIdx = "0";
	                
	                // Only Category elements are used; whitespace text and other nodes between
	                // them are skipped.
	                if(strNodeName.equals("Category")) 
	                {
                        NamedNodeMap attrNNM1 = rootChildNode.getAttributes();
                        if (attrNNM1 != null) 
                        {
                        	Node attrNode = null;
                        	attrNode = attrNNM1.getNamedItem("key");
                            if (attrNode != null)
                               strKey = attrNode.getNodeValue();         
                            
                            attrNode = attrNNM1.getNamedItem("idx");
                           if (attrNode != null)
                              strIdx = attrNode.getNodeValue();      							                            	
                         }
                        
	                   Node firstChildNode = rootChildNode.getFirstChild();
	                   if (firstChildNode != null) 
	                   {
	                	   // The name is the value of the first child, which is the CDATA section
	                	   // that saveCategories writes.
	                	   strName = firstChildNode.getNodeValue();       
	                   }
	
	                   // Entries that lack a name or a key are dropped, and repeated keys are
	                   // added again without any check.
	                   if(!strName.equals("") && !strKey.equals(""))
	                   {
	                	  m_listCategory.add(new Category(strName, strKey, strIdx, this));
	                   }
	                }      	                
                }
                return true;
            }else{
            	// When the root has the wrong name, the default category is added only if nothing
            	// is loaded, and the method returns false.
            	if(m_listCategory.size() == 0)
            		m_listCategory.add(new Category(ConfigValue.m_defCategoryName,
    				ConfigValue.m_defCategoryKey,
    				"0", this));			    		            		
            }
		} catch (Exception e) {
			// Any parse error falls back the same way, and categories appended before the error
			// stay in the list.
			if(m_listCategory.size() == 0)
        		m_listCategory.add(new Category(ConfigValue.m_defCategoryName,
					ConfigValue.m_defCategoryKey,
					"0", this));			    		            		
		}
        return false;
    }

	/**
	 * Forces the dirty flag so the new index is written at once.
	 */
	public void setPageIndex(int nPageIndex)
	{
		m_nPageIndex = nPageIndex;
		m_bSave = true;
		saveCategories();
	}

	public int getPageIndex()
	{
		return m_nPageIndex;
	}

	/**
	 * Builds the XML by plain concatenation: the name goes inside CDATA, while the key and idx are
	 * written raw into attributes. The output has the same shape that readCateogrys reads.
	 */
	public void saveCategories()
	{
		if(m_bSave){
			FileOutputStream fileoutputstream = null;
			try{
				fileoutputstream = new FileOutputStream(ConfigPath.m_defFileCategorys);
				OutputStreamWriter out = new OutputStreamWriter(fileoutputstream, "UTF-8");
				
				out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?><Categorys idx=\"");
				out.write(Integer.toString(m_nPageIndex));	
				out.write("\" >");	
				for(Category category : m_listCategory)
				{
					out.write("<Category key=\"");
					out.write(category.getkey());	
					out.write("\" idx=\"");
					String strPageIndex = "0";
					// If getPageIndex throws, idx is written as "0".
					try{ strPageIndex = Integer.toString(category.getPageIndex()); }catch(Exception e){}
					out.write(strPageIndex);
					out.write("\" ><![CDATA[");	
					out.write(category.getName());				
					out.write("]]></Category>");
				}
				out.write("</Categorys>");			
				
				out.flush();
				out.close();				
				m_bSave = false;
			}catch(Exception e){
				e.printStackTrace();
				IPubUtility.closeQuietly(fileoutputstream);
			}
		}
	}

	private void createCategories(Manager manager)
	{
		for(Category category : m_listCategory)
		{
			category.load(manager);
		}
	}
	
	/**
	 * Throws IndexOutOfBoundsException when the list is empty, for example after clear().
	 */
	public Category getDefaultCategory()
	{
		return m_listCategory.get(0);
	}
	
	/**
	 * Returns null instead of throwing when the index is out of range.
	 */
	public Category getCategory(int nDestIndex)
	{
		Category category = null;
		try{
			category = m_listCategory.get(nDestIndex);
		}catch(Exception e){}	
		return category;
	}
	
	/**
	 * Returns the live list, not a copy, so changes made through it do not set m_bSave.
	 */
	public List<Category> getCategoryList()
	{
		return m_listCategory;
	}

	/**
	 * The new category is saved by itself, and then the whole categories file is rewritten;
	 * m_bSave is reset to false afterwards even if that write failed.
	 */
	public Category createCategory(String strName)
	{
		m_bSave = true;
		Category newBookCategory = new Category(strName, IPubUtility.getKey(), "0", this, true);
		m_listCategory.add(newBookCategory);
		newBookCategory.saveCategory();
		saveCategories();
		m_bSave = false;
		return newBookCategory;
	}
	
	/**
	 * Marks the state dirty but does not save; the caller must call saveCategories.
	 */
	public void addCategory(Category category)
	{
		m_bSave = true;
		m_listCategory.add(category);
	}

	/**
	 * Books move into the default category, which is saved before the deleted category is removed,
	 * so its books survive; the categories file itself is not rewritten here.
	 */
	public void deleteCategory(Category deleteBookCategory)
	{
		m_bSave = true;
		Category defaultBookCategory = m_listCategory.get(0);
		defaultBookCategory.moveBookItem(deleteBookCategory);	
		defaultBookCategory.saveCategory();
		deleteBookCategory.delete();
		deleteBookCategory.destroy();
		m_listCategory.remove(deleteBookCategory);
	}
	
	/**
	 * Appends to the caller's list without clearing it first.
	 */
	public void getBookCategoryList(List<Category> listCategory)
	{
		for(Category category : m_listCategory)
		{
			listCategory.add(category);
		}
	}

	/**
	 * A save after this writes an empty Categorys element, and getDefaultCategory throws until a
	 * category is added.
	 */
	public void clear()
	{
		m_bSave = true;
		m_listCategory.clear();
	}

	public void migrate(Context ctx)
	{
		for(Category category : m_listCategory)
		{
			category.migrate(ctx);
		}
	}
}
