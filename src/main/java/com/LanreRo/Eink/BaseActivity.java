/*
 * Activity base class with shared helpers for the book manager singleton and the web store.
 * v_InitBookMgr creates and initializes the BookMgr, which the other helpers read for the user and
 * device ids. v_goWebStore and v_BuyBook build single-sign-on store URLs from an encrypted user id
 * and a one-time key from v_IssueOTPKey, and open them with a VIEW intent. v_IsRegDevice asks the
 * content server whether the device is registered, and v_checkReaderVer loads an XML version
 * document into the BookMgr.
 */
package com.LanreRo.Eink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.ContentServer;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;
import net.lorbevik.lorbevikViewer.mgr.protocol.OTPWritePrcl;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseActivity extends Activity
{
    Activity mActivity = null;

    public void goBackPressed()
    {
    }

    public void i_hideProgressDialog()
    {
    }

    // return : 정상=>BookMgr, 실패=>null (errorMsg 있음)
    protected BookMgr v_InitBookMgr(StringBuilder sbErrorMsg)
    {
        // BookMgr is a process-wide singleton created on first use; mIsLoaded is set to true in
        // both branches before initialization runs.
        BookMgr bookMgr = BookMgr.getInstance();
        if (bookMgr == null)
        {
            BookMgr.createInstance();
            bookMgr = BookMgr.getInstance();
            bookMgr.mIsLoaded = true;
        }
        else
        {
            bookMgr.mIsLoaded = true;
        }

        boolean bResultInit = bookMgr.initFirst_System(sbErrorMsg, this, 100, 100);
        // A failed initialization returns null, with the reason written into the caller's
        // sbErrorMsg by initFirst_System.
        if (bResultInit != true)
            bookMgr = null;

        return bookMgr;
    }

    protected String v_IssueOTPKey(BookMgr bookMgr, String strOTPUserId)
    {
        OTPWritePrcl otp = new OTPWritePrcl();
        // Requests a one-time key for the given user from the configured issue URL; the callers
        // below treat an empty string as no key.
        return otp.issueOTL(bookMgr, ConfigPath.m_defIssueOTPUrl, strOTPUserId);
    }

    protected void v_goWebStore(BookMgr bookMgr, Activity act)
    {
        // Guests (empty user id) get the plain mobile store page; signed-in users get an SSO link
        // that carries their identity.
        if (bookMgr.getUserId().equals(""))
        {
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(ConfigPath.m_defMobileStoreMainUrl));
            act.startActivity(viewIntent);
        }
        else
        {
            String strSeedKey = Data9Drm.getLorbevikSeedKey();
            // The URL takes the form ?authType=L&uid=<encrypted id>&otp=<encrypted key>, each
            // value encrypted with the same seed key and then URL-encoded. Each parameter name is
            // appended before its value is computed, so if encoding throws or no key is issued,
            // the name stays with an empty value, e.g. ...&uid=<id>&otp=.
            String strSSOUrl = ConfigPath.m_defWebStoreUrl_SSO + "?authType=L";

            // uid
            strSSOUrl += "&uid=";
            try
            {
                String strEncUserId = Data9Drm.Encrypt(bookMgr.getUserId(), strSeedKey);
                strSSOUrl += URLEncoder.encode(strEncUserId, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
            }

            // otp
            strSSOUrl += "&otp=";
            String strOTPKey = v_IssueOTPKey(bookMgr, bookMgr.getUserId());
            // An empty key leaves otp empty instead of abandoning the link.
            if (strOTPKey.equals(""))
            {
            }
            else
            {
                try
                {
                    // reply OTPKey
                    String strEncOTPKey = Data9Drm.Encrypt(strOTPKey, strSeedKey);
                    strSSOUrl += URLEncoder.encode(strEncOTPKey, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                }
            }

            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(strSSOUrl));
            act.startActivity(viewIntent);
        }
    }

    public void i_goReader(Book openBook)
    {
    }

    public void i_goLibrary()
    {
    }

    /**
     * Opens the store purchase page for a single book or a book inside a group, using authType=P.
     * Signed-in users get the same encrypted uid and otp parameters as in v_goWebStore.
     */
    protected void v_BuyBook(BookMgr bookMgr, Activity act, boolean isGroup, String strBuyGrpKey, String strBuyBookKey)
    {
        // ------------------------------------------------------------------------------------------------
        String strSSOUrl = ConfigPath.m_defWebStoreUrl_SSO + "?authType=P";
        // ------------------------------------------------------------------------------------------------
        // uid
        if (bookMgr.getUserId().equals(""))
        {
            // A guest purchase still sends both parameters, with empty values:
            // ?authType=P&uid=&otp=.
            strSSOUrl += "&uid=&otp=";
        }
        else
        {
            // 유저일때
            String strSeedKey = Data9Drm.getLorbevikSeedKey();

            strSSOUrl += "&uid=";
            try
            {
                String strEncUserId = Data9Drm.Encrypt(bookMgr.getUserId(), strSeedKey);
                strSSOUrl += URLEncoder.encode(strEncUserId, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
            }

            // otp
            strSSOUrl += "&otp=";
            String strOTPKey = v_IssueOTPKey(bookMgr, bookMgr.getUserId());
            if (strOTPKey.equals(""))
            {
            }
            else
            {
                try
                {
                    // reply OTPKey
                    String strEncOTPKey = Data9Drm.Encrypt(strOTPKey, strSeedKey);
                    strSSOUrl += URLEncoder.encode(strEncOTPKey, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                }
            }
        }
        // ------------------------------------------------------------------------------------------------
        strSSOUrl += "&svcSQ=";
        // The service id and the product keys below are appended as given, without URL encoding.
        strSSOUrl += ConfigValue.m_defSvcSQ;
        // ------------------------------------------------------------------------------------------------
        if (isGroup == true)
        {
            // For a group, prodSQ is the group and trgProdSQ the book: group G1 with book B7 gives
            // &prodSQ=G1&trgProdSQ=B7.
            strSSOUrl += "&prodSQ=";
            strSSOUrl += strBuyGrpKey;

            strSSOUrl += "&trgProdSQ=";
            strSSOUrl += strBuyBookKey;
        }
        else
        {
            // A single book goes in prodSQ and trgProdSQ stays empty: book B7 gives
            // &prodSQ=B7&trgProdSQ=. strBuyGrpKey is ignored on this path.
            strSSOUrl += "&prodSQ=";
            strSSOUrl += strBuyBookKey;

            strSSOUrl += "&trgProdSQ=";
        }
        // ------------------------------------------------------------------------------------------------

        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(strSSOUrl));
        act.startActivity(viewIntent);
    }

    /**
     * Requires the BookMgr singleton to exist, as v_InitBookMgr ensures, because getInstance can
     * return null before createInstance. Sends the user id and this device's id. Only
     * RC_RegDevice_Succ marks the device registered; the server's code is returned unchanged, so
     * callers handle every other result.
     */
    protected int v_IsRegDevice(String strUserId)
    {
        BookMgr bookMgr = BookMgr.getInstance();

        StringBuilder sbResultMsg = new StringBuilder();
        int nResultCode = ContentServer.send_IsRegDevice(sbResultMsg, ConfigPath.m_defIsRegDeviceUrl, strUserId, bookMgr.getDeviceId());
        if (nResultCode == ConfigValue.RC_RegDevice_Succ)
        {
            bookMgr.setRegDevice(true);
        }
        return nResultCode;
    }

    /**
     * Fetches the reader version XML, expecting a root App element whose direct children VCode,
     * VName, FCode and FreeBookVer each hold a text value. Returns false without touching bookMgr
     * only when the root has another name; otherwise it stores the values and returns true.
     */
    protected boolean v_checkReaderVer(BookMgr bookMgr)
    {
        String strVCode       = "";
        String strVName       = "";
        String strFCode       = "";
        String strFreeBookVer = "";
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // DOCTYPE 선언을 막아 외부 엔티티를 읽지 않도록 한다 (지원하지 않는 파서는 무시)
            try
            {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (Exception e)
            {
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(ConfigPath.m_defReaderVersionInfoUrl);
            document.getDocumentElement().normalize();

            Node rootNode = document.getDocumentElement();
            if (rootNode.getNodeName().equals("App") == false)
            {
                return false;
            }

            NodeList rootChildNodeList = rootNode.getChildNodes();
            for (int i = 0; i < rootChildNodeList.getLength(); i++)
            {
                Node rootChildNode  = rootChildNodeList.item(i);
                String strNodeName = rootChildNode.getNodeName();

                // Only the first child's value is taken. An empty element has no child and keeps
                // the empty-string default, and unknown elements are skipped.
                if (strNodeName.equals("VCode"))
                {
                    Node firstChildNode = rootChildNode.getFirstChild();
                    if (firstChildNode != null)
                    {
                        strVCode = firstChildNode.getNodeValue();
                    }
                }
                else if (strNodeName.equals("VName"))
                {
                    Node firstChildNode = rootChildNode.getFirstChild();
                    if (firstChildNode != null)
                    {
                        strVName = firstChildNode.getNodeValue();
                    }
                }
                else if (strNodeName.equals("FCode"))
                {
                    Node firstChildNode = rootChildNode.getFirstChild();
                    if (firstChildNode != null)
                    {
                        strFCode = firstChildNode.getNodeValue();
                    }
                }
                else if (strNodeName.equals("FreeBookVer"))
                {
                    Node firstChildNode = rootChildNode.getFirstChild();
                    if (firstChildNode != null)
                    {
                        strFreeBookVer = firstChildNode.getNodeValue();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any network or parse failure stores VCode "0" and FreeBookVer "-1", while VName and
            // FCode keep whatever was read, normally empty.
            strVCode = "0";
            strFreeBookVer = "-1";
        }

        bookMgr.setVerCode(strVCode, strVName, strFCode, strFreeBookVer);

        return true;
    }
}
