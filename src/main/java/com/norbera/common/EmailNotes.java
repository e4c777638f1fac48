/*
 * Builds an HTML report of the user's liked and annotated items and saved contacts in an Email
 * builder. The constructor picks section titles from localized strings, replaced by layout tab
 * titles and activity titles when a layout is present, and turns on the journal section only when
 * a Journal tab exists. email() refills the per-category lists from the user profile, then writes
 * sessions, speakers, members, exhibitors, journal, slides and contacts in that order. GetEmail
 * returns what the builder holds, so email() has to run first.
 */
package com.norbera.common;

import android.util.Log;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.Journal.JournalManager;
import com.norbera.common.Manifest.LayoutXml;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.Map;

public class EmailNotes
{
	String		 uid = "";

	/**
	 * One builder per instance; each call to email() starts it over with InitEmail.
	 */
	Email			email			= new Email();

	private boolean toggleJournal = false;
	
	private String sessionsTitle = EPLocal.getString(107);
	private String speakersTitle = EPLocal.getString(115);
	private String exhibitorsTitle = EPLocal.getString(45);
	private String slidesTitle = EPLocal.getString(59);
	private String contactsTitle = EPLocal.getString(17);
	private String membersTitle = EPLocal.getString(60);
	private String journalTitle = EPLocal.getString(333);
	
	/**
	 * For each category the item, like and note lists are filled together by GetLikesAndNotes, so
	 * index i in each list refers to the same item.
	 */
	private ArrayList<String> sessionList = new ArrayList<String>();
	private ArrayList<String> sessionLikeList = new ArrayList<String>();
	private ArrayList<String> sessionNoteList = new ArrayList<String>();
	private ArrayList<String> speakerList = new ArrayList<String>();
	private ArrayList<String> speakerLikeList = new ArrayList<String>();
	private ArrayList<String> speakerNoteList = new ArrayList<String>();
	private ArrayList<String> memberList = new ArrayList<String>();
	private ArrayList<String> memberLikeList = new ArrayList<String>();
	private ArrayList<String> memberNoteList = new ArrayList<String>();
	private ArrayList<String> exhibitorList = new ArrayList<String>();
	private ArrayList<String> exhibitorLikeList = new ArrayList<String>();
	private ArrayList<String> exhibitorNoteList = new ArrayList<String>();
	private ArrayList<String> slidesList = new ArrayList<String>();
	private ArrayList<String> slidesLikeList = new ArrayList<String>();
	private ArrayList<String> slidesNoteList = new ArrayList<String>();
	private ArrayList<String> slidesIndexList = new ArrayList<String>();		// note a paired list to slidesList
	
	/**
	 * CaptionOverride is applied first, so a layout tab for AgendaCategories still wins over it;
	 * without a layout, every title keeps its localized default and the journal stays off.
	 */
	public EmailNotes() {
		sessionsTitle = EPUtility.CaptionOverride("EP_CAPTION_SESSIONS",sessionsTitle);
		LayoutXml layoutXml	= App.getManifest().getLayoutXml();
		if( layoutXml != null ) {
			DefinesLayout	  defLayout	= layoutXml.GetLayout();
			int numTabs = defLayout.GetNumLayoutItems();
			for (int i=0; i<numTabs; i++) {
				String activityStr = defLayout.GetLayoutActivity(i);
				if (activityStr.equals("AgendaCategories")) {
					sessionsTitle = defLayout.GetLayoutTitle(i);
				} else if (activityStr.equals("Contacts")) {
					contactsTitle = defLayout.GetLayoutTitle(i);
				} else if (activityStr.equals("Journal")) {
					toggleJournal = true;
					journalTitle = defLayout.GetLayoutTitle(i);
				}
			}
			// These four titles come from the defines whenever a layout exists, whether or not a
			// matching tab was found in the loop above.
			slidesTitle = App.data().defines().getActivityTitle("Media");
			membersTitle = App.data().defines().getActivityTitle("Members");
			exhibitorsTitle = App.data().defines().getActivityTitle("Expo");
			speakersTitle = App.data().defines().getActivityTitle("Speakers");
		}
	}
	
	public void email(){
		int					i,num;

		// Clearing first keeps a second call from appending the previous run's entries to the new
		// ones.
		sessionList.clear();
		sessionLikeList.clear();
		sessionNoteList.clear();
		speakerList.clear();
		speakerLikeList.clear();
		speakerNoteList.clear();
		memberList.clear();
		memberLikeList.clear();
		memberNoteList.clear();
		exhibitorList.clear();
		exhibitorLikeList.clear();
		exhibitorNoteList.clear();
		slidesList.clear();
		slidesLikeList.clear();
		slidesNoteList.clear();
		slidesIndexList.clear();
		
		UserProfile up = App.data().getUserProfile();
		// Only the media call passes an index list; the other categories pass null because their
		// notes are always read with index "0".
		up.GetLikesAndNotes("agenda",sessionList,sessionLikeList,sessionNoteList,null);
		up.GetLikesAndNotes("speakers",speakerList,speakerLikeList,speakerNoteList,null);
		up.GetLikesAndNotes("members",memberList,memberLikeList,memberNoteList,null);
		up.GetLikesAndNotes("exhibitors",exhibitorList,exhibitorLikeList,exhibitorNoteList,null);
		up.GetLikesAndNotes("media",slidesList,slidesLikeList,slidesNoteList,slidesIndexList);

		if(App.data().defines().EP_DEBUG ) Log.i("EmailNotesActivity", "Session   Notes: " + sessionList.size());
		if(App.data().defines().EP_DEBUG ) Log.i("EmailNotesActivity", "Speaker   Notes: " + speakerList.size());
		if(App.data().defines().EP_DEBUG ) Log.i("EmailNotesActivity", "Member    Notes: " + memberList.size());
		if(App.data().defines().EP_DEBUG ) Log.i("EmailNotesActivity", "Exhibitor Notes: " + exhibitorList.size());
		if(App.data().defines().EP_DEBUG ) Log.i("EmailNotesActivity", "Slide     Notes: " + slidesList.size());

		for(i=0; i<slidesList.size(); i++)
		{
			if(App.data().defines().EP_DEBUG ) Log.i("EmailNotesActivity", "Slide     Index: " + slidesIndexList.get(i));
		}
		
		// The report title define is followed by ": " as the email's heading prefix.
		email.InitEmail(App.data().getDefine("EP_EMAIL_REPORT_TITLE") + ": ");

		// Sessions
		if( sessionList.size() > 0 )
		{
			email.InitTable(sessionsTitle);
			num = sessionList.size();
			for( i = 0; i < num; ++i)
			{
				String uid	= sessionList.get(i);
				// The note is fetched before the table lookup, so it is read even for sessions
				// whose data is missing and then skipped.
				String note = NotesViewActivity.GetNote("agenda", "note", uid, "0");
				AgendaTable	agendaTable = (AgendaTable)App.data().getTable("agenda");
				AgendaData	agendaData	= new AgendaData();
				// A session uid that no longer resolves in the agenda table is skipped without any
				// output.
				if( agendaTable.GetTableData(uid, agendaData) )
				{
					String title	= agendaData.GetTitle();
					// A liked item gets a space and a star marker written as an HTML character
					// reference appended to its title.
					if( sessionLikeList.get(i) != null && sessionLikeList.get(i).equals("like") ){
						title	+= " ";
						title	+= "&#9733";
					}
					int			numSpeakers	= agendaData.GetNumSpeaker();
					SpeakerTable	speakerTable= (SpeakerTable)App.data().getTable("speakers");
					// The list is filled with empty SpeakerData objects, one per speaker id, for
					// GetListFromIds to populate.
					ArrayList<TableData> speakerDataList = new ArrayList<TableData>();
					for( int n = 0; n < numSpeakers; ++n )
						speakerDataList.add(new SpeakerData());
					String speakerNames = "";
					speakerTable.GetListFromIds(agendaData.GetSpeaker(), speakerDataList, false);
					// Each name is followed by a space, so two speakers give "A B " with a
					// trailing space.
					for( int j = 0; j < speakerDataList.size(); ++j )
					{
						SpeakerData spkrData = (SpeakerData)speakerDataList.get(j);
						speakerNames += spkrData.GetName();
						speakerNames += " ";
					}
					// The speaker names go in the header's third field and the escaped note
					// follows as a separate row.
					email.PushTableHeader(title, "", speakerNames);
					email.PushRow(Replacer(note));
				}
			}
			email.FinishTable();
		}

		// Speakers
		if( speakerList.size() > 0 )
		{
			email.InitTable(speakersTitle);

			String root_domain = App.data().getDefine("ROOT_DOMAIN");
			if( root_domain.equals("http://localhost:8888/") )
				root_domain = "http://10.0.2.2:8888/";
			num = speakerList.size();
			for( i = 0; i < num; ++i)
			{
				String uid	= speakerList.get(i);
				String note = NotesViewActivity.GetNote("speakers", "note", uid, "0");
				SpeakerTable speakerTable	= (SpeakerTable)App.data().getTable("speakers");
				if( speakerTable != null )
				{
					SpeakerData	speakerData	= new SpeakerData();
					if( speakerTable.GetTableData(uid, speakerData) )
					{
						String firstName = speakerData.GetFirstName();
						String lastName =	speakerData.GetLastName();
						String name =	firstName;
						name +=		" ";
						name +=		lastName;
						String title =	speakerData.GetTitle();
						String link =	speakerData.GetURL();
						String emailStr =speakerData.GetEmail();
						String img =	speakerData.GetImage();
						if( img.equals("") )
						{
							img = root_domain;
							img += "doc/common/images/tab_contacts_sta_b.png";
						}
						
						if( speakerLikeList.get(i) != null && speakerLikeList.get(i).equals("like") ){
							name	+= " ";
							name	+= "&#9733";
						}
						email.PushTableHeader(name,"",title);
						// URL and email rows are added only when non-empty; the email row starts
						// with a line break so it sits below the URL.
						if( !link.equals("") ){
							String val = "URL: <a href=\"";
							val += link;
							val += "\">";
							val += link;
							val += "</a>";
							email.PushRow(val);
						}
						if( !emailStr.equals("") ){
							String val = "<br/>\n";
							val += EPLocal.getString(35);
							val += ": <a href=\"mailto:";
							val += emailStr;
							val += "\">";
							val += emailStr;
							val += "</a>";
							email.PushRow(val);
						}
						// The column is opened and closed even when the note is empty, so every
						// speaker entry is closed the same way.
						email.StartColumn();
						if( !note.equals("") ){
							String tmp = "<br/>" + Replacer(note);
							email.PushColumnString(tmp);
						}
						email.EndColumn();
					}
				}
			}
			email.FinishTable();
		}

		// Members
		if( memberList.size() > 0 )
		{
			email.InitTable(membersTitle);

			String root_domain = App.data().getDefine("ROOT_DOMAIN");
			if( root_domain.equals("http://localhost:8888/") )
				root_domain = "http://10.0.2.2:8888/";
			num = memberList.size();
			for( i = 0; i < num; ++i)
			{
				String uid	= memberList.get(i);
				String note = NotesViewActivity.GetNote("members", "note", uid, "0");
				// Members are read through the same SpeakerTable and SpeakerData types as
				// speakers, from the "members" table.
				SpeakerTable memberTable	= (SpeakerTable)App.data().getTable("members");
				if( memberTable != null )
				{
					SpeakerData	memberData	= new SpeakerData();
					if( memberTable.GetTableData(uid, memberData) )
					{
						String firstName = memberData.GetFirstName();
						String lastName =	memberData.GetLastName();
						String name =	firstName;
						name +=		" ";
						name +=		lastName;
						String title =	memberData.GetTitle();
						String link =	memberData.GetURL();
						String emailStr =memberData.GetEmail();
						String img =	memberData.GetImage();
						if( img.equals("") )
						{
							img = root_domain;
							img += "doc/common/images/tab_contacts_sta_b.png";
						}
						
						if( memberLikeList.get(i) != null && memberLikeList.get(i).equals("like") ){
							name	+= " ";
							name	+= "&#9733";
						}
						email.PushTableHeader(name,"",title);
						if( !link.equals("") ){
							String val = "URL: <a href=\"";
							val += link;
							val += "\">";
							val += link;
							val += "</a>";
							email.PushRow(val);
						}
						if( !emailStr.equals("") ){
							String val = "<br/>\n";
							val += EPLocal.getString(35);
							val += ": <a href=\"mailto:";
							val += emailStr;
							val += "\">";
							val += emailStr;
							val += "</a>";
							email.PushRow(val);
						}
						email.StartColumn();
						if( !note.equals("") ){
							String tmp = "<br/>" + Replacer(note);
							email.PushColumnString(tmp);
						}
						email.EndColumn();
					}
				}
			}
			email.FinishTable();
		}

		// Exhibitors
		if( exhibitorList.size() > 0 )
		{
			email.InitTable(exhibitorsTitle);
			num = exhibitorList.size();
			for( i = 0; i < num; ++i)
			{
				String uid	= exhibitorList.get(i);
				String note = NotesViewActivity.GetNote("exhibitors", "note", uid, "0");
				ExhibitorTable exhibitorsTable	= (ExhibitorTable)App.data().getTable("exhibitors");
				if( exhibitorsTable != null )
				{
					ExhibitorData  exhibitorData	= new ExhibitorData();
					if( exhibitorsTable.GetTableData(uid, exhibitorData) )
					{
						String title	= exhibitorData.GetTitle();
						String link		= exhibitorData.GetURL();
						String emailStr	= exhibitorData.GetEmail();
						if( exhibitorLikeList.get(i) != null && exhibitorLikeList.get(i).equals("like") ){
							title	+= " ";
							title	+= "&#9733";
						}
						// Exhibitors have no subtitle, so the header's third field is empty.
						email.PushTableHeader(title,"","");
						if( !link.equals("") ){
							String val = "URL: <a href=\"";
							val += link;
							val += "\">";
							val += link;
							val += "</a>";
							email.PushRow(val);
						}
						if( !emailStr.equals("") ){
							String val = "<br/>\n";
							val += EPLocal.getString(35);
							val += ": <a href=\"mailto:";
							val += emailStr;
							val += "\">";
							val += emailStr;
							val += "</a>";
							email.PushRow(val);
						}
						email.StartColumn();
						if( !note.equals("") ){
							String tmp = "<br/>" + Replacer(note);
							email.PushColumnString(tmp);
						}
						email.EndColumn();
					}
				}
			}
		}

		// Journal
		if(toggleJournal == true){
			boolean bJournalTitle	= false;	
			boolean bFirstIssueInJournal = true;
			// Journal articles are found by walking volume, issue, category and article in that
			// order, with the journal manager supplying the counts and ids.
			JournalManager	jMgr = App.data().getJournalManager(null);
			MediaTable		mediaTable = (MediaTable)App.data().getTable("mediaext");
			MediaData		mediaData	= new MediaData();

			for( int vIdx = 0; vIdx < jMgr.GetNumVolumes(); ++vIdx )
			{
				for( int iIdx = 0; iIdx < jMgr.GetNumIssues(vIdx); ++iIdx )
				{
					boolean bIssue	= false;
					// One-element arrays act as out parameters that GetIssue fills.
					String		iTitle[]	= new String[1];
					String		url[]		= new String[1];
					String		img[]		= new String[1];
					if( jMgr.GetIssue(vIdx, iIdx, iTitle, url, img) )
					{
						for( int cIdx = 0; cIdx < jMgr.GetNumCategories(vIdx,iIdx); ++cIdx )
						{
							String	category[] = new String[1];
							if( jMgr.GetCategory(vIdx, iIdx, cIdx, category) )
							{
								ArrayList<String> idList	= new ArrayList<String>();
								int numArt					= jMgr.GetArticlesIdList(category[0], vIdx, iIdx, idList);
								for(	  int aIdx=0; aIdx < numArt; ++aIdx )
								{
									mediaTable.GetTableData(idList.get(aIdx), mediaData);
									boolean bLike = App.data().getUserProfile().ItemExists("mediaext", "like", idList.get(aIdx));
									String note = NotesViewActivity.GetNote("mediaext", "note", idList.get(aIdx), "0");
									// An article is listed only when it is liked or has a
									// non-empty note.
									if( bLike || note.length() > 0 )
									{
										// The journal table is opened on the first qualifying
										// article, so a journal with no likes or notes adds no
										// section.
										if( !bJournalTitle )
										{
											email.InitTable(journalTitle);
											bJournalTitle	= true;
										}
										// Each issue header is pushed once, before its first
										// listed article; later issues are preceded by a ruled
										// break.
										if( !bIssue )
										{
											if( !bFirstIssueInJournal )
											{
												email.BreakWithLine();
											}
											bFirstIssueInJournal = false;
											email.PushTableHeader(iTitle[0], "", "");
											bIssue	= true;
										}
										
										String aTitle	= mediaData.GetName();
										String authors	= mediaData.GetMetaId3();
										// Here the star is put before the title, unlike the other
										// sections, which append it.
										if( bLike )
											aTitle	= "&#9733" + aTitle;
										// Authors appear in italics above the note, separated by
										// two line breaks.
										if( authors.length() > 0 )
											note	= "<i>" + authors + "</i><br><br>" + note;

										
										email.PushTableHeader(aTitle, "" , note);
										email.Break();
										email.EndColumn();
									}
								}
							}
						}
					}
					// The issue column is closed only if the issue header was pushed.
					if( bIssue )
						email.EndColumn();	// end iIdx
				}
			}
			if( bJournalTitle )
				email.FinishTable();
		}

		// Slides
		if( slidesList.size() > 0 )
		{
			MediaData  mediaData = new MediaData();
			MediaTable mediaTable = (MediaTable)App.data().getTable("media");

			email.InitTable(slidesTitle);
			for (i = 0; i < slidesList.size(); i++)
			{
				String uid = slidesList.get(i);
				if( mediaTable.GetTableData(uid, mediaData) ) {
					String title = mediaData.GetName();
					if( slidesLikeList.get(i) != null && slidesLikeList.get(i).equals("like") ){
						title	+= " ";
						title	+= "&#9733";
					}
					String desc = mediaData.GetDesc();
					// Descriptions containing an html tag are replaced with empty text.
					if( desc.contains("<html>") )
						desc	= "";

					email.PushTableHeader(title,"",desc);
				}

				// A null entry leaves the empty array, which becomes the single index "0"; a value
				// like "2,5" gives one note row each for indexes 2 and 5.
				String[] slidesIndexes = new String[0];
				if( slidesIndexList.get(i) != null )
					slidesIndexes = slidesIndexList.get(i).split(",");

				if( slidesIndexes.length == 0 )
				{
					slidesIndexes = new String[1];
					slidesIndexes[0] = "0";
				}
				
				for(int index = 0; index < slidesIndexes.length; ++index)
				{
					String str = NotesViewActivity.GetNote("media", "note", uid, slidesIndexes[index]);

					String pageURL = "";
					String pageLabel = "";
					String second="";
					String description="";
					if( mediaData.GetType().equals("xpub") )
					{
						// A non-numeric index makes parseInt throw NumberFormatException, which
						// leaves email() unfinished.
						int slideNum	= Integer.parseInt(slidesIndexes[index]);
						// For xpub media each row links to its own page, e.g. index "3" gives the
						// media URL plus "/index.php?page=3".
						pageURL		= mediaData.GetURL() + "/index.php?page=" + slideNum;
						pageLabel	= EPLocal.getString(391);
						pageLabel	+=	" ";
						pageLabel	+=	EPLocal.getString(478);
						second	+=	"<br>";
						description+="<br/>";
					}
					if( mediaData.GetType().equals("pdf") )
					{
						// For pdf media every row links to the whole document with no page number.
						pageURL = mediaData.GetURL();
						pageLabel = EPLocal.getString(391);
						pageLabel	+=	" ";
						pageLabel	+=	EPLocal.getString(478);
						second	+=	"<br>";
						description+="<br/>";
					}
					// Any other media type gets neither link nor label, only the escaped note.
					description+=Replacer(str);
					email.PushTableRow(second, pageURL, "", pageLabel, description, false);
				}

				// Each slide's rows are closed by one EndColumn after all of its indexes.
				email.EndColumn();
			}
		}

		// Contacts
		ArrayList<Map<String, String>>	mapDataList	= new ArrayList<Map<String, String>>();

		App.data().getUserProfile().GetContacts(mapDataList);

		int numContacts = mapDataList.size();
		if( numContacts > 0 )
		{
			email.InitTable(contactsTitle);
			for(int j = 0; j < numContacts; j++)
			{
				MECard	card	= new MECard();

				// Each contact map stores its encoded card under the "val" key, which MECard
				// decodes into its fields.
				card.Decode(mapDataList.get(j).get("val"));

				String first	= card.GetFirstName();
				String last		= card.GetLastName();
				String title	= card.GetTitle();
				String org		= card.GetOrg();
				String phone	= card.GetPhone();
				String email_c	= card.GetEmail();
				String url		= card.GetURL();
				String notes	= card.GetNote();

				email.PushTableHeader(first + " " + last, "", "");
				email.PushTableContact(org, title, email_c, phone, url, notes);
			}
			// A single EndColumn closes the contact list after all entries are pushed.
			email.EndColumn();
		}
		// This FinishTable runs whether or not any contacts were found.
		email.FinishTable();

		email.FinishEmail();
	} //email

	/**
	 * Returns only what the last email() call built.
	 */
	String GetEmail()
	{
		return email.GetEmail();
	}
	
	// Escapes note text for inclusion in the HTML email body
	String Replacer(String note)
	{
		// The angle brackets are escaped before newlines become <br/>, so the inserted tags stay
		// live, e.g. "a<b\nc" becomes "a&lt;b<br/>c"; ampersands and double quotes pass through
		// unchanged.
		note = note.replace("<", "&lt;");
		note = note.replace(">", "&gt;");
		note = note.replace("'", "&apos;");
		note = note.replace("\n", "<br/>");
		return note;
	}
}
