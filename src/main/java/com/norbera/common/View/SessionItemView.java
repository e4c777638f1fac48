/*
 * Turns an AgendaData session into a list row inflated from item_session, reusing a passed-in row
 * when its tag is this ViewHolder. getView inflates and tags new rows, lets the ViewHolder fill
 * them, and then sets a gray or white background. The ViewHolder reads the user profile for
 * credit, schedule, note and like marks. It takes the subsession banner text and the
 * location-or-speakers choice from the app defines, and the track color from the manifest
 * categories.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.R;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;

/**
 * Builds and fills list rows for sessions.
 */
public class SessionItemView {

    private final static String TAG = "SessionItemView";


    /**
     * The private constructor keeps the class from being instantiated; all access goes through the
     * static getView.
     */
    private SessionItemView() {

    }

    /**
     * bDarkBg picks a light gray background instead of white. timeAgo may be null and is then
     * shown as empty text. When agendaData is null, no fill happens and a recycled row keeps its
     * earlier content.
     */
    public static View getView(Context context, View convertView, ViewGroup parent,
                               AgendaData agendaData, boolean bDarkBg, String timeAgo) {

        // A missing tag, or a tag of another type, means convertView was not built here, so a
        // fresh row is inflated instead of casting the tag.
        if (convertView == null ||
                convertView.getTag() == null ||
                !(convertView.getTag() instanceof ViewHolder)) {

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_session, parent, false);

            ViewHolder vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }

        // need to fill
        if (agendaData != null) {
            ((ViewHolder)convertView.getTag()).fill(agendaData, timeAgo);
        }


        // The background is set on every call, recycled or not, so a reused row never keeps the
        // previous position's background.
        if (bDarkBg) {
            convertView.setBackgroundColor(Color.argb(255, 248, 248, 248));	// soft gray
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }


    private static class ViewHolder {
        /** Shows the subsession title if the agenda data has a parentId */
        private TextView mBannerTv;
        /** The session's track */
        private TextView mTrackTv;
        /** The session title */
        private TextView mTitleTv;

        /**
         * Shows the timeAgo text, or nothing when getView was given null.
         */
        private TextView mTimeAgoTv;
        private TextView mTimeTv;
        private TextView mDateTv;
        /** The session's location */
        private TextView mLocationTv;
        /** Displays an icon if the user's profile has a credit for this session */
        private ImageView mCreditIv;
        /** Displays an icon if the user's profile has a schedule for this session */
        private ImageView mScheduleIv;
        /** Displays an icon if the user's profile has a note for this session */
        private ImageView mNoteIv;
        /** Displays an icon if the user's profile has a like for this session */
        private ImageView mStarIv;


        private ViewHolder(View v) {

            mBannerTv = (TextView)v.findViewById(R.id.banner);
            mTrackTv = (TextView)v.findViewById(R.id.track);
            mTitleTv = (TextView)v.findViewById(R.id.title);
            mTimeAgoTv = (TextView)v.findViewById(R.id.time_ago);
            mTimeTv = (TextView)v.findViewById(R.id.time);
            mDateTv = (TextView)v.findViewById(R.id.date);
            mLocationTv = (TextView)v.findViewById(R.id.location);
            mCreditIv = (ImageView)v.findViewById(R.id.icon_credit);
            mScheduleIv = (ImageView)v.findViewById(R.id.icon_schedule);
            mNoteIv = (ImageView)v.findViewById(R.id.icon_note);
            mStarIv = (ImageView)v.findViewById(R.id.icon_star);
        }


        /**
         * Hidden icons use INVISIBLE rather than GONE, so they keep their space and the icons do
         * not shift from row to row. The banner uses GONE to remove its line entirely.
         */
        private void fill(AgendaData agendaData, String timeAgo) {
            if (hasParent(agendaData)) {
                mBannerTv.setVisibility(View.VISIBLE);
                mBannerTv.setText(App.data().getDefine("EP_SUBSESSION_TITLE"));
            } else {
                mBannerTv.setVisibility(View.GONE);
            }
            // set track title and its category color
            setupTrack(agendaData, mTrackTv);
            mTitleTv.setText(agendaData.GetTitle());
            if (isInPast(agendaData)) {
                // #40000000 is black at alpha 0x40 out of 0xFF, so sessions whose end has passed
                // get a faded title.
                mTitleTv.setTextColor(Color.parseColor("#40000000"));
            } else {
                mTitleTv.setTextColor(Color.parseColor("#000000"));
            }

            mTimeTv.setText(getTime(agendaData));
            mDateTv.setText(getDate(agendaData));
            mLocationTv.setText(getLocation(agendaData));
            String s = (timeAgo == null) ? "" : timeAgo;
            mTimeAgoTv.setText(s);
            if (hasCredit(agendaData)) {
                mCreditIv.setVisibility(View.VISIBLE);
            } else {
                mCreditIv.setVisibility(View.INVISIBLE);
            }
            if (hasSchedule(agendaData)) {
                mScheduleIv.setVisibility(View.VISIBLE);
            } else {
                mScheduleIv.setVisibility(View.INVISIBLE);
            }
            if (hasNote(agendaData)) {
                mNoteIv.setVisibility(View.VISIBLE);
            } else {
                mNoteIv.setVisibility(View.INVISIBLE);
            }
            if (hasLike(agendaData)) {
                mStarIv.setVisibility(View.VISIBLE);
            } else {
                mStarIv.setVisibility(View.INVISIBLE);
            }
        }


        private boolean isInPast(AgendaData agendaData) {
            // Compares the current time, taken with EPTime.LOC_CONF as year-month-day
            // hours:minutes:seconds, with the session's date joined to its stop time by a space.
            // Because the stop time is what counts, a session that has started but not ended is
            // not past.
            String nowDateTime = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);
            String agendaDateTime = agendaData.GetDate() + " " + agendaData.GetStop();
            return EPUtility.GetTimeMs(nowDateTime) > EPUtility.GetTimeMs(agendaDateTime);
        }


        private String getTime(AgendaData agendaData) {
            String timeStart = EPUtility.GetLocalizedTime2(agendaData.GetStart());
            String timeEnd = EPUtility.GetLocalizedTime2(agendaData.GetStop());
            // Produces the start and stop times joined by a hyphen, with no spaces.
            return timeStart + "-" + timeEnd;
        }


        private String getDate(AgendaData agendaData) {
            return EPUtility.GetLocalizedShortDate2(agendaData.GetDate());
        }


        private String getLocation(AgendaData agendaData) {
            String location = "";
            // When the SESSION_CELL_SPEAKER define is the string true, this line shows the
            // session's speakers instead of its location. If there is no speakers table, it stays
            // empty.
            if (App.data().getDefine("SESSION_CELL_SPEAKER").equals("true")) {
                SpeakerTable speakerTable = (SpeakerTable)App.data().getTable("speakers");
                if (speakerTable != null) {
                    location = speakerTable.GetSpeakersStringForSession(agendaData);
                }
            } else {
                location = agendaData.GetLocation();
            }
            return location;
        }


        private boolean hasCredit(AgendaData agendaData) {
            return App.data().getUserProfile().ItemExists(
                    "agenda", "credit", agendaData.GetId());
        }


        private boolean hasSchedule(AgendaData agendaData) {
            return App.data().getUserProfile().ItemExists(
                    "agenda", "schedule", agendaData.GetId());
        }


        private boolean hasLike(AgendaData agendaData) {
            return App.data().getUserProfile().ItemExists(
                    "agenda", "like", agendaData.GetId());
        }


        private boolean hasNote(AgendaData agendaData) {
            UserProfileItem item = App.data().getUserProfile().GetItem(
                    "agenda", "note", agendaData.GetId());
            // A note record with an empty value counts as no note.
            return item != null && !item.GetVal().equals("");
        }


        private boolean hasParent(AgendaData agendaData) {
            // A null or empty parent id means the session has no parent, so it gets no banner.
            return agendaData.GetParentId() != null && !agendaData.GetParentId().equals("");
        }


        private void setupTrack(AgendaData agendaData, TextView trackTv) {
            String trackTitle = agendaData.GetCategory();
            // FFFFFF is white, if track color not found, will use white
            String trackColor = "#FFFFFF";
            CategoriesXml catXml = App.getManifest().getCategoriesXml();
            int num = catXml.getNumSubItems(0);
            // Every category element is checked without stopping, so when several share the track
            // title the last one's color wins. A null category matches none and keeps white.
            for (int idx = 0; idx < num; idx++) {
                NorbeRaElement elem = catXml.GetElement(idx);
                if (trackTitle != null && trackTitle.equals(elem.GetAttribute("s"))) {
                    trackColor = elem.GetAttribute("color");
                }
            }
            // Color.parseColor throws IllegalArgumentException if a matched element's color
            // attribute is not a valid color string.
            int color = Color.parseColor(trackColor);

            trackTv.setText(trackTitle);
            trackTv.setBackgroundColor(color);
        }
    }


}
