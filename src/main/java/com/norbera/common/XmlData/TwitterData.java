/*
 * Holds a parsed feed document downloaded through its own URL file store and turns its entries
 * into HTML. A completed download is renamed to twitter.xml, parsed into a lazily created
 * TwitterXml and reported to the TwitterDataHandler; failed downloads and a missing stored copy go
 * to the failure callback. The Write methods share the htmlStr buffer, so a page is built by
 * calling them in order: header, table header, entries, table footer, footer.
 * GetTwitterItemsAsHtml runs that sequence over a range of entries. GetTwitterAsHtmlRotating pages
 * through entries three at a time, keeping its position in lastTwitterIndex and raising
 * bTwitterCycled when it wraps.
 */
package com.norbera.common.XmlData;

import com.norbera.common.App;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.TwitterXml;
import com.norbera.common.UrlFileStore;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TwitterData extends XmlData implements UrlFileStore.UrlFileStoreHandler {

    private static final String TAG = "TwitterData";

    public interface TwitterDataHandler {
        public void TwitterDataUpdate();
        public void TwitterDataUpdateFailed();
    }

    private TwitterXml twitterXml = null;

    /**
     * Receives every update and failure callback; the paths below dereference it, so the
     * constructor argument must be non-null.
     */
    private TwitterDataHandler handler = null;

    /**
     * Shared output buffer. WriteHtmlHeader and the page builders reset it and the other Write
     * methods append to it, so two builds interleaved on one instance would mix their output.
     */
    private String htmlStr = "";

    // This to handle a Twitter 'rotation'
    private boolean bTwitterCycled = true;

    // This is to store the last rotated search
    private int lastTwitterIndex = 100000000;
    /**
     * Entry count captured on each rotating call and compared against lastTwitterIndex.
     */
    private int maxTwitterIndex = 0;


    public TwitterData(TwitterDataHandler handler) {
        this.handler = handler;
    }

    TwitterXml GetTwitterXml() {
        if (twitterXml == null)
            twitterXml = new TwitterXml(null, "twitter");
        return twitterXml;
    }

    /**
     * Creates the store on first use, passing this object and true, then loads the URL with this
     * object as the handler for UrlFileUpdate or UrlFileUpdateFailed.
     */
    @Override
    public boolean Request(String url) {
        if (urlFileStore == null)
            urlFileStore = new UrlFileStore(this, true);
        return urlFileStore.loadData(url, this);
    }

    /**
     * Reports whether the rotation has wrapped since the last reset; only GetTwitterAsHtmlRotating
     * sets the flag, and ResetTwitterCycled clears it.
     */
    public boolean TwitterCycled() {
        return bTwitterCycled;
    }
    public void ResetTwitterCycled() {
        bTwitterCycled = false;
    }

    @Override
    public void UrlFileUpdate(String url, String path, String filename) {
        twitterXml = GetTwitterXml();

        // rename file for parse
        File oldfile = new File(path, filename);
        File newfile = new File(path, "twitter.xml");
        oldfile.renameTo(newfile);

        InputStream is = OpenFileInputStream("twitter.xml");
        twitterXml.parseXmlFile(is, true);
        handler.TwitterDataUpdate();
    }

    /**
     * Reads only the stored file, with no bundled fallback; when there is none it signals failure
     * to the handler and returns false.
     */
    public boolean ReadTwitterData() {
        boolean bRetVal = true;

        twitterXml = GetTwitterXml();

        InputStream is;
        is = OpenFileInputStream("twitter.xml");
        if (is != null) {
            LogUtil.d(TAG, "ReadAlertData - attempting to retrieve stored twitter.xml");
            twitterXml.parseXmlFile(is, true);
            handler.TwitterDataUpdate();
        } else {
            LogUtil.d(TAG, "ReadAlertData - no stored twitter.xml");
            handler.TwitterDataUpdateFailed();
            bRetVal = false;
        }

        return bRetVal;
    }

    @Override
    public void UrlFileUpdateFailed(String url, int failcode) {
        handler.TwitterDataUpdateFailed();
    }

    /**
     * Resets the buffer and starts a full XHTML page. Inline styles cover the time, text and
     * author classes and the link and cell tags that WriteTableEntry emits, body colours come from
     * the app defines, and an opening twitter div is later closed by WriteHtmlFooter.
     */
    public void WriteHtmlHeader() {
        htmlStr = "";

        htmlStr += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
        htmlStr += "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
        htmlStr += "<head>";
        htmlStr += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";

        htmlStr += "<meta name = \"viewport\" content = \"width = device-width\">";

        htmlStr += "<title>Twitter Feed</title>\n";
        htmlStr += "<style type=\"text/css\">\n";
        htmlStr += "<!--\n";
        htmlStr += "body {\n";
        htmlStr += "    font-family:Verdana, Geneva, sans-serif;\n";
        htmlStr += "    font-size:medium;\n";
        htmlStr += "}\n";
        htmlStr += "img {\n";
        htmlStr += "    padding-right:5px;\n";
        htmlStr += "    padding-top:5px;\n";
        htmlStr += "}\n";
        htmlStr += ".text {\n";
        htmlStr += "    padding-left:5px;\n";
        htmlStr += "    padding-top:3px;\n";
        htmlStr += "    padding-bottom:5px;\n";
        htmlStr += "    word-wrap:break-word;\n";
        htmlStr += "    width:100%;\n";
        htmlStr += "}\n";
        htmlStr += ".time {\n";
        htmlStr += "    color:#999;\n";
        htmlStr += "    text-align:left;\n";
        htmlStr += "    font-size:12px;\n";
        htmlStr += "    padding-right:5px;\n";
        htmlStr += "    padding-bottom:3px;\n";
        htmlStr += "}\n";
        htmlStr += ".author {\n";
        htmlStr += "    font-weight:bold;\n";
        htmlStr += "    color:#666;\n";
        htmlStr += "    text-decoration:none;\n";
        htmlStr += "    font-style:italic;\n";
        htmlStr += "}\n";
        htmlStr += "a {\n";
        htmlStr += "    text-decoration:none;\n";
        htmlStr += "    color:#87cefa;\n";
        htmlStr += "}\n";
        htmlStr += "td {\n";
        htmlStr += "    vertical-align:top;\n";
        htmlStr += "    border-bottom:thin solid #CCC;\n";
        htmlStr += "}\n";
        htmlStr += "-->\n";
        htmlStr += "</style>\n";
        htmlStr += "</head>\n";
        htmlStr += "<body bgcolor=\"";
        htmlStr += App.data().defines().EP_BACKGROUND_COLOR;
        htmlStr += "\" TEXT=\"";
        htmlStr += App.data().defines().EP_FOREGROUND_COLOR;
        htmlStr += "\">\n";

        htmlStr += "<div id='twitter'>";
    }

    public void WriteHtmlFooter() {
        htmlStr += "</div>";

        htmlStr += "</body>";
        htmlStr += "</html>";
    }

    public void WriteTableHeader() {
        htmlStr += "<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n";
    }

    /**
     * Ampersands are replaced first so that entities added by later replacements are not escaped
     * again; for example, a<b&c becomes a&lt;b&amp;c. Null passes through as null.
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return null;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static boolean isWebUrl(String s) {
        if (s == null)
            return false;
        String lower = s.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * Appends one two-cell row: the avatar, linked to the author URL, with the relative time
     * beneath it, then the author name linked to the same URL followed by the content. img, time
     * and name are entity-escaped, nameUrl becomes empty unless it is an http(s) URL, and content
     * is appended as given, so any markup in it is rendered.
     */
    public void WriteTableEntry(String img, String time, String name, String nameUrl, String content) {
        img = escapeHtml(img);
        time = escapeHtml(time);
        name = escapeHtml(name);
        nameUrl = escapeHtml(isWebUrl(nameUrl) ? nameUrl : "");
        htmlStr += "<tr>\n";
        htmlStr += "<td>\n";
        htmlStr += "<a href=\"" + nameUrl + "\">";
        htmlStr += "<img src=\"";
        htmlStr += img;
        htmlStr += "\" width=\"48\" height=\"48\" border=\"0\"/>\n";
        htmlStr += "</a>\n";
        htmlStr += "<div class=\"time\"> \n";
        htmlStr += time;
        htmlStr += "</div>\n";
        htmlStr += "</td>\n";
        htmlStr += "<td>";
        htmlStr += "<div class=\"text\">";
        htmlStr += "<a href=\"";
        htmlStr += nameUrl;
        htmlStr += "\">";
        htmlStr += "<span class=\"author\">\n";
        htmlStr += name;
        htmlStr += "</span>";
        htmlStr += "</a> \n";
        htmlStr += content;
        htmlStr += "</div>\n";
        htmlStr += "</td>\n";
        htmlStr += "</tr>\n";
    }

    public void WriteTableFooter() {
        htmlStr += "</table>\n";
    }


    /**
     * Goes through GetTwitterXml, so it can be called before any parse has created the document.
     */
    public int GetNumTwitterItems() {
        return GetTwitterXml().getNumSubItems(0);
    }

    /**
     * The image URL is the href of the entry's second link element; an empty document, or an entry
     * with fewer than two links, gives an empty string.
     */
    public String GetTwitterItemImg(int idx) {
        String img = "";

        if ((twitterXml != null) && (twitterXml.getNumSubItems(0) != 0)) {
            ArrayList<NorbeRaElement> epList = new ArrayList<NorbeRaElement>();
            twitterXml.GetSubElements("link", 0, idx, epList);
            if (epList.size() > 1) {
                img = epList.get(1).GetAttribute("href");
            }
        }
        return img;
    }


    /**
     * Strips markup with regexes, applied in order: complete tags become spaces, then a tag cut
     * off by a newline, then any text up to the first remaining '>', and finally &nbsp; and &amp;
     * become spaces. For example, "<b>hi</b> there" becomes " hi  there".
     */
    public String GetTwitterItemText(int idx) {
        String result = "";
        NorbeRaElement epElem;

        if ((twitterXml != null) && (twitterXml.getNumSubItems(0) != 0) ) {
            epElem = twitterXml.GetSubElement("content", 0, idx);
            if (epElem != null) {
                result = epElem.GetText();
                result = result.replaceAll("<(.*?)\\>", " ");//Removes all items in brackets
                result = result.replaceAll("<(.*?)\\\n", " ");//Must be underneath
                result = result.replaceFirst("(.*?)\\>", " ");//Removes any connected item to the last bracket
                result = result.replaceAll("&nbsp;", " ");
                result = result.replaceAll("&amp;", " ");
            }
        }
        return result;
    }

    /**
     * Returns the text of the entry's author name element, or an empty string when the document is
     * empty or the entry has no author.
     */
    public String GetTwitterItemAuthor(int idx) {
        String result = "";
        NorbeRaElement epElem;
        NorbeRaElement epElemName;

        if (twitterXml!=null && twitterXml.getNumSubItems(0)!=0) {
            epElem = twitterXml.GetSubElement("author", 0, idx);
            if (epElem!=null) {
                epElemName = epElem.GetSubElement("name");
                result = epElemName.GetText();
            }
        }
        return result;
    }

    /**
     * Parses the published text as UTC in yyyy-MM-dd'T'HH:mm:ss'Z' form and measures its age
     * against the device clock. If parsing fails, twitterDate keeps a time just after curDate, so
     * the age truncates to zero and the result is "0m ago".
     */
    public String GetTwitterItemTime(int idx) {
        String result = "";
        NorbeRaElement epElem;

        if (twitterXml!=null && twitterXml.getNumSubItems(0)!=0) {
            epElem = twitterXml.GetSubElement("published", 0, idx);
            if (epElem!=null) {
                String time = epElem.GetText();

                // Twitter time is GMT/UTC; post time without redoing it
                SimpleDateFormat sdf;
                sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

                // Get time ago
                long ms = EPTime.GetTimeMs(EPTime.LOC_UTC);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(ms);
                Date curDate = new Date();
                curDate.getDate();

                Date twitterDate = new Date();
                try {
                    twitterDate = sdf.parse(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                long i = (curDate.getTime() - twitterDate.getTime()) / 1000;

                // Age is shown in whole minutes under an hour, whole hours under a day, and whole
                // days otherwise; for example, 7500 seconds gives 7500/3600 = "2h ago".
                if (i < 3600) {
                    result = "" + (i / 60) + "m ago";
                } else if (i < 86400) {
                    result = "" + (i / 3600) + "h ago";
                } else {
                    result = "" + (i / 86400) + "d ago";
                }
            }
        }
        return result;
    }


    public String GetTwitterItemsAsHtml() {
        // With no document, the count of 0 leads the ranged builder into its null-document branch;
        // an empty document makes it return null instead.
        int num = (twitterXml != null) ? twitterXml.getNumSubItems(0) : 0;
        return GetTwitterItemsAsHtml(true, 0, num);
    }

    /**
     * Resets the buffer with a full page header, then appends a second html/body pair holding
     * localized message 80 inside the open twitter div; no footer is written.
     */
    public String GetTwitterNoItemsFoundAsHtml() {
        htmlStr = "";
        WriteHtmlHeader();

        htmlStr += "\n<html><body><p>"+ EPLocal.getString(80) +"</p></body></html>";

        return htmlStr;
    }

    /**
     * Renders entries from startIdx inclusive to endIdx exclusive, and bFull adds the page header
     * and footer around the table. With no document it writes an empty table, appending to the
     * existing buffer unless bFull makes WriteHtmlHeader reset it. With an empty document, a start
     * at or past the count, or an end past it, the method returns null.
     */
    public String GetTwitterItemsAsHtml(boolean bFull, int startIdx, int endIdx) {
        if (twitterXml==null) {
           LogUtil.i(TAG, "TwitterXml is null");
           if (bFull)
           	  WriteHtmlHeader();
           WriteTableHeader();
           WriteTableFooter();
           if (bFull)
        	  WriteHtmlFooter();
           return htmlStr;
        }

        htmlStr = "";
        int num = twitterXml.getNumSubItems(0);

        if (num<=0 || startIdx>=num || endIdx>num)
            return null;

        if (bFull)
        	WriteHtmlHeader();
        WriteTableHeader();

        // Each lookup clears success when its element is missing, so only entries with a second
        // link, a published time, an author name, an author uri and content are written; the rest
        // are skipped silently.
        for (int idx = startIdx; idx < endIdx; idx++) {
           boolean success = true;

           // Get the second 'link' and isolate its 'image' location
           String img = "";
           NorbeRaElement epElem;
           NorbeRaElement epElemName;

           ArrayList<NorbeRaElement> epList = new ArrayList<NorbeRaElement>();
           twitterXml.GetSubElements("link", 0, idx, epList);
           if (epList.size() > 1) {
       	     epElem = epList.get(1);
       	     if (epElem!=null)
       	    	img = epElem.GetAttribute("href");
       	     else
       	    	success = false;
           }
           else
        	  success =  false;

           String time = "";
           epElem = twitterXml.GetSubElement("published", 0, idx);
           if (epElem!=null)
           	  time = EPUtility.GetTimeSinceGMTTime(epElem.GetText());
           else
        	  success = false;

           String nameStr = "";
           epElem = twitterXml.GetSubElement("author", 0, idx);
           if (epElem!=null) {
	           epElemName = epElem.GetSubElement("name");
	           if (epElemName!=null)
	        	   nameStr = epElemName.GetText();
	           else
	        	  success = false;
           }
           else
        	  success = false;

           String nameUrl = "";
           epElem = twitterXml.GetSubElement("author", 0, idx);
           if (epElem!=null) {
	           epElemName = epElem.GetSubElement("uri");
	           if (epElemName!=null)
	        	   nameUrl = epElemName.GetText();
	           else
	        	  success = false;
           }
           else
        	  success = false;

           String title = "";
           epElem = twitterXml.GetSubElement("content", 0, idx);
           if (epElem!=null)
           	  title = EPUtility.unescapeHTML(epElem.GetText(), 0);
           else
        	  success = false;

           // write to table
           if (success)
           	  WriteTableEntry(img, time, nameStr, nameUrl, title);
        }

        WriteTableFooter();
        if (bFull)
           WriteHtmlFooter();

        return htmlStr;
    }

    /**
     * Returns the next page of up to three entries with no page header or footer. While more than
     * three entries remain past the index it renders three and advances; otherwise it renders the
     * rest, wraps to 0 and sets bTwitterCycled. An index at or past the count only wraps and
     * returns an empty string, which is what the first call does, since the index starts very
     * large. With 7 entries, the calls give an empty string, then 0–2, 3–5, and then 6 with a
     * wrap.
     */
    public String GetTwitterAsHtmlRotating() {
        String twitterHtml = "";

        int maxIncrementBy = 3;

        maxTwitterIndex = GetNumTwitterItems();

        if (lastTwitterIndex < maxTwitterIndex - maxIncrementBy) {
            twitterHtml = GetTwitterItemsAsHtml(false, (int) lastTwitterIndex, (int) lastTwitterIndex + maxIncrementBy);
            lastTwitterIndex += maxIncrementBy;
        } else if (lastTwitterIndex < maxTwitterIndex) {
            twitterHtml = GetTwitterItemsAsHtml(false, (int) lastTwitterIndex, (int) maxTwitterIndex);
            lastTwitterIndex = 0;
            bTwitterCycled = true;
        } else {
            lastTwitterIndex = 0;
            bTwitterCycled = true;
        }

        return twitterHtml;
    }
}
