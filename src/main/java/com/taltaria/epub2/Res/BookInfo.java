/*
 * Plain metadata record of public string fields. They all start empty except the version, which
 * defaults to "2". clone copies every field into an object the caller supplies, not into a new
 * one.
 */
package com.taltaria.epub2.Res;

public class BookInfo
{
	/**
	 * Stays "2" unless the OPF parser sets it, so the loader treats such a book as one that has an
	 * NCX to read.
	 */
	public String			m_strVer						= "2";
	public String			m_strTitle						= "";

	public String			m_strCreator					= "";
	public String			m_strCreatorRole				= "";
	public String			m_strCreatorAs					= "";

	public String			m_strPublisher					= "";
	public String			m_strDate						= "";
	public String			m_strDateEvent					= "";
	public String			m_strType						= "";
	public String			m_strReadDirection				= "";
	public String			m_strFormat						= "";
	public String			m_strSource						= "";
	public String			m_strRights						= "";

	/**
	 * Each identifier kind has a value, scheme and id field, and clone copies all three of each.
	 */
	public String			m_strIdent						= "";
	public String			m_strIdentScheme				= "";
	public String			m_strIdentId					= "";

	public String			m_strIdentGuid					= "";
	public String			m_strIdentGuidScheme			= "";
	public String			m_strIdentGuidId				= "";

	public String			m_strIdentISBN					= "";
	public String			m_strIdentISBNScheme			= "";
	public String			m_strIdentISBNId				= "";

	public String			m_strIdentUUID					= "";
	public String			m_strIdentUUIDScheme			= "";
	public String			m_strIdentUUIDId				= "";

	public String			m_strLanguage					= "";

	public String			m_strSubject					= "";
	public String			m_strDescription				= "";

	public String			m_strCoverPath					= "";
	public String			m_strLogoPath					= "";
	public String			m_strCoverThumnailPath			= "";

	public String			m_strMetaCoverId         		= "";
	public String			m_strMetaCoverPath         		= "";

	public String			m_strTocPath					= "";

	/**
	 * Copies all 34 fields one by one, so any new field must also be added here or copies will
	 * keep the target's old value; strings are immutable, so sharing the references is enough.
	 * Returns false, copying nothing, for a null target.
	 */
	public final boolean	clone( BookInfo bookInfo )
	{
		if (bookInfo == null)
			return false;

		bookInfo.m_strVer           	= m_strVer;
		bookInfo.m_strTocPath			= m_strTocPath;
		bookInfo.m_strTitle				= m_strTitle;
		bookInfo.m_strCreator			= m_strCreator;
		bookInfo.m_strCreatorRole		= m_strCreatorRole;
		bookInfo.m_strCreatorAs			= m_strCreatorAs;
		bookInfo.m_strPublisher			= m_strPublisher;
		bookInfo.m_strDate				= m_strDate;
		bookInfo.m_strDateEvent			= m_strDateEvent;
		bookInfo.m_strType				= m_strType;
		bookInfo.m_strReadDirection		= m_strReadDirection;
		bookInfo.m_strFormat			= m_strFormat;
		bookInfo.m_strSource			= m_strSource;
		bookInfo.m_strRights			= m_strRights;
		bookInfo.m_strIdent				= m_strIdent;
		bookInfo.m_strIdentScheme		= m_strIdentScheme;
		bookInfo.m_strIdentId			= m_strIdentId;
		bookInfo.m_strIdentGuid			= m_strIdentGuid;
		bookInfo.m_strIdentGuidScheme	= m_strIdentGuidScheme;
		bookInfo.m_strIdentGuidId		= m_strIdentGuidId;
		bookInfo.m_strIdentISBN			= m_strIdentISBN;
		bookInfo.m_strIdentISBNScheme	= m_strIdentISBNScheme;
		bookInfo.m_strIdentISBNId		= m_strIdentISBNId;
		bookInfo.m_strIdentUUID			= m_strIdentUUID;
		bookInfo.m_strIdentUUIDScheme	= m_strIdentUUIDScheme;
		bookInfo.m_strIdentUUIDId		= m_strIdentUUIDId;
		bookInfo.m_strLanguage			= m_strLanguage;
		bookInfo.m_strSubject			= m_strSubject;
		bookInfo.m_strDescription		= m_strDescription;
		bookInfo.m_strCoverPath			= m_strCoverPath;
		bookInfo.m_strLogoPath			= m_strLogoPath;
		bookInfo.m_strCoverThumnailPath = m_strCoverThumnailPath;
		bookInfo.m_strMetaCoverId       = m_strMetaCoverId;
		bookInfo.m_strMetaCoverPath     = m_strMetaCoverPath;

		return true;
	}
}
