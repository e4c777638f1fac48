/*
 * Maps a row's table name, and for media rows the stored media type, to a TYPE value whose ordinal
 * serves as a numeric view type. getViewType only wraps getViewEnum, which reads the media table
 * through App.data() when the table is media.
 */
package com.norbera.common.View;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Table.MediaTable;

public class EPItemViews {
    /**
     * Returns 0 to 26. These numbers change if TYPE members are reordered or inserted before
     * others, so new members belong at the end.
     */
    public static int getViewType(String table, String tid) {
        return EPItemViews.getViewEnum(table, tid).ordinal();
    }

    public static TYPE getViewEnum(String table, String tid) {
        TYPE type;

        // Table names must match exactly, including case; any unmatched name ends as OTHER.
        if (table.equals("speakers")) {
            type = TYPE.SPEAKER;
        } else if (table.equals("members")) {
            type = TYPE.ATTENDEE;
        } else if (table.equals("exhibitors")) {//exhibitor
            type = TYPE.EXHIBITOR;
        } else if (table.equals("agenda")) {
            type = TYPE.SESSION;
        } else if (table.equals("mediaext")) {
            type = TYPE.MEDIAEXT;
        } else {
            if (table.equals("media")) {
                MediaData mediaData = new MediaData();

                // Loads the row for tid into mediaData. A null type becomes an empty string, so
                // the comparisons below run and end at OTHER.
                MediaTable mediaTable = (MediaTable) App.data().getTable("media");
                mediaTable.GetTableData(tid, mediaData);
                String mediaType = mediaData.GetType();
                if (mediaType == null) {
                    mediaType = "";
                }

                // Each known media type returns at once; an unknown type falls out of the chain to
                // OTHER.
                if (mediaType.equals("ad")) {
                    return TYPE.MEDIA_AD;
                }
                else if (mediaType.equals("youtube")) {
                    return TYPE.MEDIA_YOUTUBE;
                }
                else if (mediaType.equals("alert")) {
                    return TYPE.MEDIA_ALERT;
                }
                else if (mediaType.equals("message")) {
                    return TYPE.MEDIA_MESSAGE;
                }
                else if (mediaType.equals("xpub")) {
                    return TYPE.MEDIA_XPUB;
                }
                else if (mediaType.equals("pdf")) {
                    return TYPE.MEDIA_PDF;
                }
                else if (mediaType.equals("html")) {
                    return TYPE.MEDIA_HTML;
                }
                else if (mediaType.equals("cache/html")) {
                    return TYPE.MEDIA_CACHE_HTML;
                }
                else if (mediaType.equals("ext/html")) {
                    return TYPE.MEDIA_EXT_HTML;
                }
                else if (mediaType.equals("int/html")) {
                    return TYPE.MEDIA_INT_HTML;
                }

            } else if (table.equals("search")) {
                // search and user are checked only after media, giving SEARCH_MORE and NETWORK.
                return TYPE.SEARCH_MORE;
            } else if (table.equals("user")) {
                return TYPE.NETWORK;
            }

            type = TYPE.OTHER;
        }

        return type;
    }

    /**
     * getViewEnum never returns SESSION_PARENT, DETAIL_AD, DETAIL_COMMENT or any SESSION_BANNER or
     * SESSION_DETAIL member.
     */
    public enum TYPE {
        OTHER, /* MUST BE 1ST */
        SPEAKER, /* 1 */
        ATTENDEE, /* 2 */
        NETWORK, /* 3 */
        EXHIBITOR,
        SESSION,
        SESSION_PARENT,
        MEDIAEXT,
        MEDIA_AD,
        MEDIA_YOUTUBE,
        MEDIA_ALERT,
        MEDIA_MESSAGE,
        MEDIA_XPUB,
        MEDIA_PDF,
        MEDIA_HTML,
        MEDIA_CACHE_HTML,
        MEDIA_EXT_HTML,
        MEDIA_INT_HTML,
        SEARCH_MORE,
        SESSION_BANNER_SUBSESSION,
        SESSION_BANNER_TRACK,
        DETAIL_AD,
        SESSION_DETAIL_TITLE,
        SESSION_DETAIL_TIME_LOC,
        SESSION_DETAIL_DESCRIPTION,
        DETAIL_COMMENT,
        SESSION_DETAIL_HANDOUT,
        /* KEEP LAST */
    };
}
