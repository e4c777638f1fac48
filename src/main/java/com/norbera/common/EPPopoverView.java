/*
 * Adds filter behaviour for one named data table to PopoverView. The static FillFilters helpers
 * build the parallel name, label, icon and state lists before construction. The instance methods
 * keep three things in step: the state list, the user profile's "filter" items, and the table's
 * selectors and where-in ID list. Entries below mNumPrimaryFilters are primary filters, which
 * narrow the table to an ID list taken from the user profile. Later entries are secondary selector
 * filters added from a configured URN. ButtonPress handles a toggled filter, UpdateFilterState
 * re-applies the current state, and the string methods build a caption describing the active
 * filters.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class EPPopoverView extends PopoverView
{
    private static final String TAG = "EPPopoverView";

    /**
     * Table whose selectors and where-in list these methods change; it also scopes the profile's
     * stored "filter" items.
     */
    protected String tableName;
    /**
     * When true, filter state is written to and read from the user profile as "filter" items. When
     * false, state for secondary filters comes from the table's selector values and nothing is
     * written to the profile.
     */
    protected boolean bStoreSettings = true;
    /**
     * Gates NoMatchingItemsDialog, so callers can suppress the popup shown when a primary filter
     * matches nothing.
     */
    boolean bEnableDialog = true;
    /**
     * One-shot flag: while set, turning on "newmsg" with no matching IDs just leaves the filter
     * off, without the no-match dialog, and the flag is then cleared.
     */
    private boolean bAllowNewMsgAutoUnfilter = false;

    public EPPopoverView(Context context,
                         ArrayList<String> nameList1,
                         ArrayList<String> labelList1,
                         ArrayList<String> iconList1,
                         ArrayList<Boolean> stateList1,
                         int numPrimaryFilters1,
                         int numFilters1,
                         int heightOffset1,
                         String tableName,
                         PopoverViewHandler handler1) {

        // The popover title is a localized string fetched by index; tableName is assigned only
        // after the base constructor has run.
        super(context, nameList1, labelList1,
                      iconList1, stateList1,
                         EPLocal.getString(164),
                         numPrimaryFilters1,
                      numFilters1, heightOffset1, handler1);

        this.tableName = tableName;
    }

    public void SetStoreSettings(boolean val)
    {
        this.bStoreSettings = val;
    }

    public void EnableDialog(boolean val)
    {
        this.bEnableDialog = val;
    }

    /**
     * Reads the filter URN define for a table through the urn[0] out parameter. The define name is
     * "EP_" plus the upper-cased table name plus "_FILTER_URN", so table "exhibitor" reads
     * EP_EXHIBITOR_FILTER_URN, while "agenda" maps to EP_SESSION_FILTER_URN. A null or empty
     * define sets urn[0] to "" and returns false.
     */
    public static boolean FILTER_URN(String tableName, String[] urn)
    {
        boolean rc = false;
        String defineName = "EP_";
        if( tableName.equals("agenda") )
            defineName += "SESSION";
        else
            defineName += tableName.toUpperCase();

        defineName += "_FILTER_URN";

        String val = App.data().getDefine( defineName );
        if( ( val != null ) && !val.equals("") ) {
            rc = true;
            urn[0] = val;
        }
        else
            urn[0] = "";

        return rc;
    }

    /**
     * Uses the same naming rule as FILTER_URN with "EP_ENABLE_" and "_FILTERING". Only the exact
     * value "true" enables filtering, and a missing define counts as disabled.
     */
    public static boolean FILTERING_ENABLED(String tableName)
    {
        String defineName = "EP_ENABLE_";
        if( tableName.equals("agenda") )
            defineName += "SESSION";
        else
            defineName += tableName.toUpperCase();

        defineName += "_FILTERING";

        String val = App.data().getDefine( defineName );
        return (( val != null ) && val.equals("true"));
    }

    public static void FillFilters(String table,
                                      ArrayList<String> nameList,
                                      ArrayList<String> labelList,
                                      ArrayList<String> iconList,
                                      ArrayList<Boolean> stateList) {
        // Convenience overload that shows secondary filters and takes state from stored settings.
        FillFilters(table, nameList, labelList, iconList, stateList, true, true);
    }

    /**
     * nameList must already hold the primary filter names, and stateList is expected to start
     * empty, because the i-th state appended here is later read back as the state of nameList's
     * i-th entry. Secondary filters are appended to all four lists together so they stay aligned.
     */
    public static void FillFilters(String table,
                                      ArrayList<String> nameList,
                                      ArrayList<String> labelList,
                                      ArrayList<String> iconList,
                                      ArrayList<Boolean> stateList,
                                      boolean showSecondaryFilters,
                                      boolean storeSettings) {

        EPTable table_ = App.data().getTable(table);
        boolean bFilter = false;
        for( int i=0; i<nameList.size(); i++ ) {

            bFilter = false;

            // With stored settings, a filter is on if the profile has a matching "filter" item.
            // Otherwise it is on if the table has a non-empty selector value of that name.
            if( storeSettings ) {
                if (App.data().getUserProfile().ItemExists(table, "filter", nameList.get(i)))
                    bFilter = true;
            }
            else if( table_ != null ) {
                String selVal = table_.GetSelectorValue(nameList.get(i));
                bFilter = ( selVal != null ) && !selVal.equals("");
            }

            stateList.add(bFilter);
        }

        // Applies the first active like/note/schedule filter whose profile ID list is non-empty as
        // the table's where-in list, then stops. An active filter with no IDs clears the where-in
        // list, and the search continues.
        for( int i=0; i<nameList.size(); i++ ) {
            if (stateList.get(i)) {
                String name = nameList.get(i);
                if (name.equals("like") ||
                    name.equals("note") ||
                    name.equals("schedule")) {

                    ArrayList<String> idList = new ArrayList<>();
                    App.data().getUserProfile().GetFieldArrayFromType(table, nameList.get(i), idList);
                    if( table_ != null ) {
                        if( idList.size() == 0 )
                            table_.clearWhereIn();
                        else {
                            table_.setWhereIn(idList);
                            break;
                        }
                    }
                }
            }
        }

        // Secondary filters come from the URN in groups of three: index i is the label, i+1 the
        // filter name, and i+2 a third part that ButtonPress passes on when launching the
        // selector. For example, six values add two filters. Their state is read from the profile
        // whatever storeSettings says.
        if( FILTERING_ENABLED(table) && showSecondaryFilters)
        {
            ArrayList<String> values = new ArrayList<>();
            String[] urn = new String[1];
            if (FILTER_URN(table, urn)) {
                EPUtility.ParseURN(urn[0], "selections", table, values);
                // A value count of zero or one that is not a multiple of three adds no secondary
                // filter at all.
                if (((values.size() % 3) == 0) && (values.size() > 0)) {
                    for (int i = 0; i < values.size(); i += 3) {
                        nameList.add(values.get(i + 1));
                        iconList.add("menu_filter");
                        labelList.add(values.get(i));
                        bFilter = false;

                        if (App.data().getUserProfile().ItemExists(table, "filter", values.get(i + 1)))
                            bFilter = true;

                        stateList.add(bFilter);
                    }
                } else
                    LogUtil.e(TAG, "Invalid URN, incorrect number of values should be mulitple of 3");
            }
        }
    }

    /**
     * Returns the name of the first active primary filter in name[0]; when none is active, name[0]
     * is left unchanged and false is returned.
     */
    public boolean GetActivePrimaryFilter(String[] name)
    {
        boolean bFound = false;
        for( int i=0; (i<mNameList.size()) && (i<mNumPrimaryFilters); i++ ) {
            if( mStateList.get(i) == true ) {
                bFound = true;
                name[0] = mNameList.get(i);
                break;
            }
        }

        return bFound;
    }

    public boolean PrimaryFilterActive()
    {
        boolean bFound = false;
        for( int i=0; (i<mNameList.size()) && (i<mNumPrimaryFilters); i++ ) {
            if( mStateList.get(i) == true ) {
                bFound = true;
                break;
            }
        }

        return bFound;
    }

    /**
     * Unlike the two methods above, this also checks secondary filters.
     */
    public boolean FilterActive()
    {
        for( int i=0; i<mNameList.size(); i++ ) {
            if( mStateList.get(i) == true ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends a caption for each active filter to filterText, in list order, separated by ", ".
     * Known primary names map to localized strings, "credit" also appends the
     * EP_CREDIT_TRACKING_CAPTION define, and every other name is described by the table's selector
     * values. bCommaNeeded starts false, so no separator is added between the text passed in and
     * the first caption.
     */
    public String GetCurrentFilterString(String filterText)
    {
        boolean bCommaNeeded = false;
        for( int i=0; i<mNameList.size(); i++ ) {

            String name = mNameList.get(i);
            boolean b = false;
            if( mStateList.get(i) == true ) {
                if( name.equals("like") ) {
                    b = mStateList.get(i);
                    if( b ) {
                        filterText += EPLocal.getString(310);
                        bCommaNeeded = true;
                    }
                }
                else if( name.equals("note") ) {
                    b = mStateList.get(i);
                    if( b ) {
                        if( bCommaNeeded )
                            filterText += ", ";
                        filterText += EPLocal.getString(145);
                        bCommaNeeded = true;
                    }
                }
                else if( name.equals("schedule") ) {
                    b = mStateList.get(i);
                    if( b ) {
                        if( bCommaNeeded )
                            filterText += ", ";
                        filterText += EPLocal.getString(98);
                        bCommaNeeded = true;
                    }
                }
                else if( name.equals("credit") ) {
                    b = mStateList.get(i);
                    if( b ) {
                        if( bCommaNeeded )
                            filterText += ", ";
                        filterText += EPLocal.getString(312) + " ";
                        filterText += App.data().getDefine("EP_CREDIT_TRACKING_CAPTION");
                        bCommaNeeded = true;
                    }
                }
                else if( name.equals("msg") ) {
                    b = mStateList.get(i);
                    if( b ) {
                        if( bCommaNeeded )
                            filterText += ", ";
                        filterText += EPLocal.getString(292);
                        bCommaNeeded = true;
                    }
                }
                else if( name.equals("newmsg") ) {
                    b = mStateList.get(i);
                    if( b ) {
                        if( bCommaNeeded )
                            filterText += ", ";
                        filterText += EPLocal.getString(293);
                        bCommaNeeded = true;
                    }
                }
                else {
                    // Wrapped in a one-element array so the helper can append to the text and
                    // still return the updated separator flag.
                    String val[] = {filterText};
                    bCommaNeeded = GetCurrentTableFilterString(val, i, bCommaNeeded);
                    filterText = val[0];
                }
            }
        }

        // Caps the caption for display: a 50-character result becomes its first 42 characters plus
        // " ...", which is 46 characters.
        if( filterText.length() > 42 ) {
            filterText = filterText.substring(0, 42);
            filterText += " ...";
        }

        return filterText;
    }

    /**
     * Describes only the secondary entries, starting from an empty string, and does not check
     * their state: any entry with selector values on the table is included.
     */
    public String GetCurrentMetafilterString()
    {
        String result[] = {""};
        boolean bCommaNeeded = false;

        for( int i=mNumPrimaryFilters; i<mNameList.size(); i++ )
            bCommaNeeded = GetCurrentTableFilterString(result, i, bCommaNeeded);

        return result[0];
    }

    /**
     * Appends the table's selector value for the entry at index. The value is split on ";" and the
     * tokens are joined with ", ", with a separator before the first token only when bComma is
     * true. For example, "A;B" with bComma false appends "A, B" and returns true. Nothing is
     * appended when the table is missing. The returned flag tells the caller whether a separator
     * is needed before the next piece.
     */
    boolean GetCurrentTableFilterString(String[] filterText, int index, boolean bComma)
    {
        EPTable table = App.data().getTable(tableName);
        AgendaTable agendaTable = (AgendaTable)App.data().getTable("agenda");

        if( table != null ) {
            ArrayList<String> dateList = new ArrayList<>();
            agendaTable.getAgendaDayDisplayList(dateList);

            String name = mNameList.get(index);

            String val = null;
            String[] tokens = null;

            val = table.GetSelectorValue(name);
            if( val != null )
                tokens = val.split(";");

            // A "date" entry also describes the table's "start" selector. Each start value is
            // looked up in the agenda's day value list, and the display text at the same index of
            // the day display list is appended, so those two agenda lists are treated as parallel.
            if (name.equals("date")) {
                ArrayList<String> dayList = new ArrayList<>();
                agendaTable.getAgendaDayValueList(dayList);
                val = table.GetSelectorValue("start");
                if (val != null) {
                    String[] times = val.split(";");
                    for (int k = 0; k < times.length; k++) {
                        if (k != 0 || bComma)
                            filterText[0] += ", ";

                        for (int j = 0; j < dayList.size(); j++) {
                            if (dayList.get(j).equals(times[k])) {
                                filterText[0] += dateList.get(j);
                                bComma = true;
                            }
                        }
                    }
                }
            }

            for( int k=0; ( tokens != null ) && ( k<tokens.length ); k++ ) {
                if( ( k != 0 ) || bComma )
                    filterText[0] += ", ";

                // Date tokens are reformatted as day of week plus short date, while other tokens
                // are shown as stored.
                if( name.equals("date") )
                    filterText[0] += EPUtility.ConvertDateToDayOfWeekPlusShortDate(tokens[k]);
                else
                    filterText[0] += tokens[k];

                bComma = true;
            }
        }

        return bComma;
    }

    /**
     * Refreshes every state and re-applies active primary filters. With stored settings, every
     * entry's state is reloaded from the profile. Without them, only secondary states are
     * recomputed from the table selectors, and primary states are kept as they are. Returns true
     * if any filter, primary or secondary, ends up active.
     */
    public boolean UpdateFilterState()
    {
        boolean bFilter = false;

        EPTable table = App.data().getTable(tableName);

        for( int i=0; i<mNameList.size(); i++ ) {

            if (bStoreSettings) {
                boolean tmp = App.data().getUserProfile().ItemExists(tableName, "filter", mNameList.get(i));
                SetStateByIndex(i, tmp);
            } else if (IsPrimaryFilter(mNameList.get(i)) == false) {
                String sel = (table != null) ? table.GetSelectorValue(mNameList.get(i)) : null;
                SetStateByIndex(i, (sel != null) && !sel.equals(""));
            }

            if (mStateList.get(i)) {

                bFilter = true;

                if( IsPrimaryFilter(mNameList.get(i)) ) {
                    ArrayList<String> idList = new ArrayList<String>();
                    String name = mNameList.get(i);
                    // "msg" collects distinct "from" values of message records, and "newmsg" adds
                    // the "nfrom" permission to that query. Other primary filters use the profile
                    // field array whose type matches the filter name.
                    if (mNameList.get(i).equals("msg")) {
                        App.data().getUserProfile().GetDistinctFieldArrayFromType("message", "from", idList);
                    }
                    else if (mNameList.get(i).equals("newmsg")) {
                        App.data().getUserProfile().GetDistinctFieldArrayFromTypeAndPerm("message", "from", "nfrom", idList);
                    }
                    else
                        App.data().getUserProfile().GetFieldArrayFromType(tableName, name, idList);

                    // An empty ID list turns the filter back off and may show the no-match dialog,
                    // so the state can change during this loop.
                    ProcessIdList(idList, table, "filter", name);
                }

            }
        }

        return bFilter;
    }

    /**
     * True only when the name occurs at an index below mNumPrimaryFilters; a later duplicate of
     * the same name does not count.
     */
    public boolean IsPrimaryFilter(String name)
    {
        for( int i = 0; i<mNameList.size(); i++ ) {
            if( (mNameList.get(i).equals(name) && (i < mNumPrimaryFilters)) )
            return true;
        }

        return false;
    }

    public void NoMatchingItemsDialog(Context context)
    {
        if( bEnableDialog ) {
            // The dialog is not cancelable, and its only button has no listener, so pressing it
            // just dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, App.data().GetDialogTheme());
            builder.setMessage(EPLocal.getString(236))
                    .setCancelable(false)
                    .setTitle(EPLocal.getString(235))
                    .setPositiveButton(EPLocal.getString(82), null);
            // Create the alert dialog
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Persists the state under tableName when settings are stored: turning a filter on adds a
     * "priv" item with a "store" permission set to "true", and turning it off removes the item. It
     * then updates the view through the base class's two-argument SetState.
     */
    void SetState(String type, String name, boolean bFilter)
    {
        if( bStoreSettings ) {
            if (bFilter)
                App.data().getUserProfile().AddWithPerm("priv", tableName, type, name, "0", "store", "true");
            else
                App.data().getUserProfile().Remove(tableName, type, name);
        }

        SetState(name, bFilter);
    }

    /**
     * With stored settings, only primary filters that have a profile item are switched off, have
     * their selector cleared and have their item removed, and each of these counts as found.
     * Without stored settings, states are only reset, so the result is false. In both modes the
     * where-in list is cleared when the table exists.
     */
    public boolean ClearPrimaryFilters()
    {
        EPTable table = App.data().getTable(tableName);
        boolean bFound = false;
        for( int i=0; (i<mNameList.size())&&(i<mNumPrimaryFilters); i++ ) {

            if( bStoreSettings ) {
                if( (table != null) && App.data().getUserProfile().ItemExists(tableName, "filter", mNameList.get(i)) ) {
                    mStateList.set(i, false);
                    table.clearSelector(mNameList.get(i));
                    App.data().getUserProfile().Remove(tableName, "filter", mNameList.get(i));
                    bFound = true;
                }
            } else
                mStateList.set(i, false);
        }

        if( table != null )
            table.clearWhereIn();

        return bFound;
    }

    /**
     * An empty list clears the where-in list, switches the filter off and offers the no-match
     * dialog. A non-empty list becomes the table's where-in list. The return value reflects only
     * whether the list had IDs, even when the table is missing.
     */
    public boolean ProcessIdList(ArrayList<String> idList, EPTable table, String type, String name)
    {
        boolean bFilter = false;
        if (idList.size() == 0) {
            if(table != null ) {
                table.clearWhereIn();
                SetState(name, false);
                NoMatchingItemsDialog(mContext);
            }
        } else {
            if(table != null ) {
                table.setWhereIn(idList);
                SetState(name, true);
            }
            bFilter = true;
        }

        return bFilter;
    }

    /**
     * Protected hooks where the primary filters get their ID lists, so a subclass can override
     * where the IDs come from.
     */
    protected void GetFilteredList(String tableName, String name, ArrayList<String> idList)
    {
        App.data().getUserProfile().GetFieldArrayFromType(tableName, name, idList);
    }

    protected void GetFilteredList(String tableName, String name, String from_field, ArrayList<String> idList)
    {
        App.data().getUserProfile().GetDistinctFieldArrayFromTypeAndPerm(tableName, name, from_field, idList);
    }

    /**
     * Handles a toggled filter. Each primary name first clears all primary filters, so at most one
     * primary filter stays active, and then records the result of ProcessIdList, so a filter with
     * no IDs stays off. Any other name is looked up among the URN's secondary triples, and a
     * matching one launches "urn:norbera:all:selector:<table>:<label>|<name>|<third value>".
     * Returns false for a null name or one with no matching triple.
     */
    public boolean ButtonPress(Activity act, String name, boolean bFilter)
    {
        EPTable table = App.data().getTable(tableName);

        if (name != null) {

            ArrayList<String> idList = new ArrayList<String>();
            if (name.equals("like") ||
                name.equals("note") ||
                name.equals("schedule")) {

                ClearPrimaryFilters();

                if (bFilter) {
                    GetFilteredList(tableName, name, idList);
                    SetState("filter", name, ProcessIdList(idList, table, "filter", name));
                } else {
                    table.clearWhereIn();
                    SetState("filter", name, false);
                }

                return true;
            }
            else if(name.equals("msg")) {

                ClearPrimaryFilters();

                if (bFilter) {
                    GetFilteredList("message", "from", idList);
                    App.data().getUserProfile().GetDistinctFieldArrayFromType("message", "from", idList);
                    SetState("filter", name, ProcessIdList(idList, table, "filter", name));
                } else {
                    table.clearWhereIn();
                    SetState("filter", name, false);
                }

                return true;
            }
            else if(name.equals("newmsg")) {

                ClearPrimaryFilters();

                if (bFilter) {
                    GetFilteredList("message", "from", "nfrom", idList);
                    // This branch uses the one-shot auto-unfilter flag: no new-message senders
                    // just leaves the filter off, with no dialog.
                    if( bAllowNewMsgAutoUnfilter && (idList.size() == 0) ) {
                        SetState("filter", name, false);
                        bAllowNewMsgAutoUnfilter = false;
                    }
                    else
                        SetState("filter", name, ProcessIdList(idList, table, "filter", name));
                } else {
                    table.clearWhereIn();
                    SetState("filter", name, false);
                }

                return true;
            }
            else if(name.equals("credit")) {

                ClearPrimaryFilters();

                if (bFilter) {
                    GetFilteredList(tableName, "credit", "privt", idList);
                    SetState("filter", name, ProcessIdList(idList, table, "filter", name));
                } else {
                    table.clearWhereIn();
                    SetState("filter", name, false);
                }

                return true;
            }

            ArrayList<String> values = new ArrayList<>();

            String defineName = "EP_";
            if( tableName.equals("agenda") )
                defineName += "SESSION"; // the agenda's filter define, as FILTER_URN reads it
            else
                defineName += tableName.toUpperCase();

            defineName += "_FILTER_URN";

            String urn = App.data().getDefine(defineName);
            EPUtility.ParseURN(urn, "selections", tableName, values );

            // Unlike FillFilters, an empty list passes this check and then matches nothing.
            if( (values.size() % 3) == 0 ) {
                for( int i=0; i<values.size(); i+=3 ) {
                    if( values.get(i+1).equals(name) ) {

                        String fullUrn = "urn:norbera:all:selector:";
                        fullUrn += tableName;
                        fullUrn += ":";
                        fullUrn += values.get(i);
                        fullUrn += "|";
                        fullUrn += values.get(i+1);
                        fullUrn += "|";
                        fullUrn += values.get(i+2);

                        NorbeRaLaunchFactory.LaunchURN(act, fullUrn);
                        return true;
                    }
                }
            }
            else
                LogUtil.e( TAG, "Invalid URN, incorrect number of values should be mulitple of 3" );
        }

        return false;
    }

    public void setNewMsgAutoUnfilter(boolean bVal)
    {
        bAllowNewMsgAutoUnfilter = bVal;
    }

    /**
     * Clears every entry's selector, state and stored profile item, then the where-in list. A
     * "date" entry also clears "start", because the date caption is built from that selector.
     * Returns true only if a stored profile item was removed.
     */
    public boolean ClearAllFilters()
    {
        boolean bFound = false;
        EPTable table = App.data().getTable(tableName);
        for (int i = 0; i < mNameList.size(); i++) {
            if( table != null ) {
                table.clearSelector(mNameList.get(i));

                if( mNameList.get(i).equals("date") )
                    table.clearSelector("start");
            }

            SetStateByIndex(i, false);

            if (bStoreSettings) {
                boolean tmp = App.data().getUserProfile().ItemExists(tableName, "filter", mNameList.get(i));
                if( tmp ) {
                    App.data().getUserProfile().Remove(tableName, "filter", mNameList.get(i));
                    bFound = true;
                }
            }
        }

        if( table != null )
            table.clearWhereIn();

        return bFound;
    }
}
