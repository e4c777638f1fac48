/*
 * Builds an HTML email body by appending fragments to one string in call order. InitEmail must
 * come first because it replaces body with the doctype, head and title heading. InitTable, the row
 * and column helpers and FinishTable then add tables, and FinishEmail closes the document with a
 * footer and returns the result. Caller text goes into the markup as given, and GetEmail returns
 * the body at any point without closing it.
 */
package com.norbera.common;

import android.util.Log;

import com.norbera.common.Manifest.Defines;
import com.norbera.common.Utils.EPLocal;

public class Email {
    /**
     * Accumulated HTML; every method appends to it except InitEmail, which replaces it.
     */
    String body = "";
    /**
     * Numeric entity for a star; the star cells below write the same text as a literal.
     */
    public static final String EMAIL_STAR_CHAR = "&#9733";

    //------------------------------------------------------------------------------------------------------------------------------------------------

    void PushTableHeader(String title, String titleUrl, String subHeader) {
        // Writes two rows spanning three columns: the title on a coloured band, then the
        // sub-header text.
        body += "<tr>\n";
        body += "  <td colspan=\"3\" bgcolor=\"#3399CC\" class=\"ItemTitle\">\n";
        body += "<h3><color=\"#3399CC\">";
        body += title;
        body += "</color></h3></td>\n";
        body += "</tr>\n";
        body += "<tr>\n";
        body += "  <td colspan=\"3\" class=\"subheader\">\n";
        body += subHeader;
        body += "  <br/>\n";
        body += "  </td>\n";
        body += "</tr>\n";
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------

    void PushTableContact(String organization, String position, String email, String phone, String web_site, String contact_note) {
        body += "<tr>\n";
        body += "  <td colspan=\"3\" class=\"subheader\"><b>\n";
        // Null parts are skipped but their rows are still written, so a missing organization
        // leaves an empty row.
        if (organization != null) {
            body += organization;
        }
        body += "  <br/></td>\n";
        body += "</tr>\n";

        body += "<tr>\n";
        body += "  <td colspan=\"3\" class=\"subheader\"><b>\n";
        if (position != null) {
            body += position;
        }
        body += "  <br/></td>\n";
        body += "</tr>\n";

        // phone, email, site url
        body += "<tr>\n";
        body += "  <td colspan=\"3\" class=\"subheader\"><b>\n";

        if (phone != null) {
            body += "  <div style=\"color:#505050;font-style:italic;text-decoration:none;\">";
            body += "    <a href=\"";
            body += "tel://";
            body += phone;
            body += "\">";
            body += phone;
            body += "\n";
            body += "    </a>";
            body += "  </div>";
        }

        if (email != null) {
            body += "  <div style=\"color:#505050;font-style:italic;text-decoration:none;\">";
            body += "    <a href=\"";
            body += "mailto:";
            body += email;
            body += "\">";
            body += email;
            body += "\n";
            body += "    </a>";
            body += "  </div>";
        }

        if (web_site != null) {
            body += "  <div style=\"color:#505050;font-style:italic;text-decoration:none;\">";
            body += "    <a href=\"";
            body += "http://";
            body += web_site;
            body += "\">";
            body += web_site;
            body += "\n";
            body += "    </a>";
            body += "  </div>";
        }

        if (contact_note != null) {
            body += "  <div style=\"color:#505050;font-style:italic;text-decoration:none;\">";
            body += contact_note;
            body += "\n";
            body += "  </div>";
        }

        body += "  </b></td>\n";
        body += "</tr>\n";
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------

    void PushRow(String text) {
        // Writes one row with a single cell holding text.
        body += "<tr colspan=\"3\">\n";
        body += "  <td>";
        body += text;
        body += "  </td>\n";
        body += "</tr>\n";
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------

    void PushTableRow(String rowClass, String fileName, String img, String textLine, String bodyText, boolean portrait) {
        body += "  <tr>\n";
        body += "  <td width=\"20\" align=\"left\">";
        body += rowClass;
        body += "  </td>\n";
        // With an empty fileName no link cell is written and bodyText follows the first cell
        // directly; a null fileName throws.
        if (fileName.length() > 0) {
            body += "  <td width=\"90\"><p><a href=\"";
            body += fileName;
            body += "\">";
            if (textLine != null) {
                body += textLine;
            }
            body += "</a></p>";
            body += "  <td >\n";
        }
        // portrait puts a star before bodyText, the same text as EMAIL_STAR_CHAR.
        if (portrait) {
            body += "&#9733 \n";
        }
        body += bodyText;
        body += "  </td>\n";
        body += "</tr>\n";
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    void Break() {
        body += "<br/>\n";
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    void BreakWithLine() {
        body += "------------------------------------<br/>";
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------

    void StartColumn() {
        // Starts a row; call the PushColumn methods once per cell and then EndColumn.
        body += "<tr>\n";
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    void PushColumnString(String columnString) {
        body += "  <td align=\"left\" valign=\"top\">\n";
        body += columnString;
        body += "  </td>\n";
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------
    void PushColumnImg(String fileName, String img, String textLine) {
        body += "  <td width=\"90\" valign=\"top\"><a href=\"";
        body += fileName;
        body += "\">";
        body += textLine;
        body += "</a><br/>";
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    void PushColumnThumb() {
        // The thumb and no-thumb cells share a 30-pixel width, so rows line up with or without a
        // star.
        body += "  <td width=\"30\" valign=\"top\">\n";
        body += "&#9733 \n";
        body += "  </td>\n";
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------

    void PushColumnNoThumb() {
        body += "  <td width=\"30\" valign=\"top\">\n";
        body += "  </td>\n";
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------

    void PushColumnStar() {
        body += "  <td valign=\"top\">\n";
        body += "&#9733 \n";
        body += "  </td>\n";
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    void EndColumn() {
        body += "</tr>\n";
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    void InitEmail(String title) {
        // Assignment, not append: any earlier content is discarded, so this must be the first
        // call.
        body = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
        body += "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n";
        body += "<head>\n";
        body += "<style type=\"text/css\">\n";
        body += "</style>\n";
        body += "</head>\n";
        body += "<body>\n";
        body += "<br />\n";
        body += " <h1 style=\"color:#3399CC;\">";
        body += title;
        body += "</h1>\n";
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    void InitTable(String tableTitle) {
        // Call InitTable before the rows and FinishTable after them; several tables can follow one
        // another.
        body += "<br/><h1 style=\"color:#505050;font-style:italic;\">";
        body += tableTitle;
        body += "</h1>\n";
        body += "------------------------------------<br/>";
        body += "<table width=\"100%\" border=\"0\" cellspacing=\"2\">\n";
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    void FinishTable() {
        body += "</table>\n";
        body += "<hr style=\"color:#c00;background-color:#c00;height:1px;border:none;\" /><br />\n";
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    String FinishEmail() {

        body += "<p align=\"right\"><font color=\"gray\">";
        body += "--------------------<br/>\n";
        // The footer text comes from the EP_USERPROFILE_POWERED_BY define.
        body += App.data().getDefine("EP_USERPROFILE_POWERED_BY");
        body += "</font></p>\n";
        body += "</body>\n";
        body += "</html>\n";

        App.data().defines();
        // The full body is logged only when the debug flag is on.
        if (Defines.EP_DEBUG)
            Log.i("Email", body);

        return body;
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------

    String FinishEmail(String createdby, String createdby_url) {
        // Both values must be non-null; otherwise nothing is appended, the body and html tags stay
        // open, and the body is returned unchanged.
        if (createdby != null && createdby_url != null) {
            body += "<p align=\"right\"><font color=\"gray\">";

            // A localized label comes before the creator link.
            body += EPLocal.getString(96);
            body += " <a href=\"";
            body += createdby_url;
            body += "\">";
            body += createdby;
            body += "</a></font></p>\n";
            body += "</body>\n";
            body += "</html>\n";
        }
        return body;
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------

    String GetEmail() {
        // Returns the body as built so far, without adding any closing tags.
        return body;
    }
    //------------------------------------------------------------------------------------------------------------------------------------------------


    // class Email
}
