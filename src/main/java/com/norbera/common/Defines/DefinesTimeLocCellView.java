/*
 * Builds a session cell that shows time and date on the left and location and session number on
 * the right, inside a padded vertical layout. SetParameters stores the strings, colors and a
 * callback handler, and BuildView reads them to create the views. Taps on the time, date and
 * location views come back through onClick. onClick tells them apart by integer tags and forwards
 * each to the matching handler method. The location is drawn in the banner color when the maps
 * table has an entry for it. Otherwise it uses the text color chosen in SetParameters.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.Utils.EPUtility;

public class DefinesTimeLocCellView extends DefinesView implements View.OnClickListener
{
    public interface DefinesTimeLocCellViewHandler
    {
        public void onTimeButtonPress();

        public void onDateButtonPress();

        public void onLocationButtonPress();
    }

    /**
     * The views are told apart by these string hash codes; they are boxed as Integer tags and
     * compared with equals in onClick.
     */
    private static int TIME_VIEW = new String("session_time_tag").hashCode();
    private static int DATE_VIEW = new String("session_date_tag").hashCode();
    private static int LOC_VIEW = new String("session_loc_tag").hashCode();

    String backgroundColor;
    String textColor;
    int textColorInt;
    String timeStr = "";
    String endTimeStr = "";
    String dateStr = "";
    String locationStr = "";
    String sessnumStr = "";

    TextView timeTv = null;
    TextView dateTv = null;
    TextView locTv = null;
    TextView sesTv = null;

    DefinesTimeLocCellViewHandler handler = null;

    /**
     * dateStr, locationStr and sessnumStr are trimmed, so they must be non-null. endTimeStr must
     * also be non-null, because BuildView calls equals on it.
     */
    public void SetParameters(String timeStr, String endTimeStr, String dateStr, String locationStr, String sessnumStr, DefinesTimeLocCellViewHandler handler, String tColor, String bColor)
    {
        this.timeStr = timeStr;
        this.endTimeStr = endTimeStr;
        this.dateStr = dateStr.trim();
        this.locationStr = locationStr.trim();
        this.sessnumStr = sessnumStr.trim();
        this.handler = handler;
        // A null tColor selects dark gray for the location and session text.
        if (tColor != null)
        {
            this.textColor = tColor;
            this.textColorInt = this.GetColorFromString("#B3FFFFFF", Color.WHITE);
        }
        else
        {
            this.textColorInt = Color.DKGRAY;
        }

        if (bColor != null)
        {
            this.backgroundColor = bColor;
        }
        // Called even when bColor is null, so the inherited handling receives the null.
        SetBackgroundColor(bColor);
    }

    /**
     * Must run after SetParameters, since it reads the stored strings and colors. Each call
     * creates new views and replaces the stored TextView references.
     */
    public View BuildView(Context context)
    {
          // Values are converted from dp to pixels, so the padding scales with screen density; the
          // left padding (16) is wider than the others (15).
          int fifth = EPUtility.DP(15);
          int sixteen = EPUtility.DP(16);

          LinearLayout mainVerLayout = new LinearLayout(context);
          mainVerLayout.setPadding(sixteen, fifth, fifth, fifth);
          mainVerLayout.setOrientation(LinearLayout.VERTICAL);
          
          if (backgroundColor != null)
              mainVerLayout.setBackgroundColor(this.GetColorFromString(backgroundColor, Color.DKGRAY));

          // left layout 
          String timeDate = "";
          // The time range is joined with a dash, for example "9:00" and "10:00" give
          // "9:00-10:00"; an empty end time leaves only "9:00".
          timeDate+=timeStr;
          if (!endTimeStr.equals(""))
          {
              timeDate+="-"+endTimeStr;
          }
          timeTv = new TextView(context);
          timeTv.setLines(1);
          timeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
          timeTv.setPadding(0,0,0,0);
          timeTv.setText(timeDate);
          timeTv.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          timeTv.setTag(TIME_VIEW);
          timeTv.setOnClickListener(this);
          timeTv.setTextColor(App.data().defines().BANNER_COLOR);

          dateTv = new TextView(context);
          dateTv.setPadding(0,0,0,0);
          dateTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
          dateTv.setLines(1);
          dateTv.setText(dateStr);
          dateTv.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          dateTv.setOnClickListener(this);
          dateTv.setTag(DATE_VIEW);
          dateTv.setTextColor(App.data().defines().BANNER_COLOR);

          // right layout 
          locTv = new TextView(context);
          locTv.setPadding(0,0,0,0);
          locTv.setGravity(Gravity.RIGHT);
          locTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
          locTv.setSingleLine();
          locTv.setMaxLines(1);
          locTv.setText(locationStr);
          locTv.setEllipsize(TextUtils.TruncateAt.END);
          // FILL_PARENT lets the right-aligned text use the full width of the right column.
          locTv.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          locTv.setTag(LOC_VIEW);
          locTv.setTextColor(textColorInt);
          locTv.setOnClickListener(this);
          
          // The lookup is skipped for an empty location. On a match the location takes the banner
          // color instead of the default text color.
          MapsData mapsData = new MapsData();
          MapsTable mapsTable = (MapsTable)App.data().getTable("maps");
          if (!locationStr.equals("") && mapsTable.GetTableData(locationStr, mapsData) == true)
          {
              locTv.setTextColor(App.data().defines().BANNER_COLOR);
          }
          
          // The session number has no tag or click listener, so it never reaches onClick.
          sesTv = new TextView(context);
          sesTv.setPadding(0,0,0,0);
          sesTv.setGravity(Gravity.RIGHT);
          sesTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
          sesTv.setLines(1);
          sesTv.setText(sessnumStr);
          sesTv.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          sesTv.setTextColor(textColorInt);

          LinearLayout horLayout = new LinearLayout(context);
          horLayout.setOrientation(LinearLayout.HORIZONTAL);

          LinearLayout leftLayout = new LinearLayout(context);
          leftLayout.setOrientation(LinearLayout.VERTICAL);
          leftLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
          leftLayout.setGravity(Gravity.LEFT);

          LinearLayout rightLayout = new LinearLayout(context);
          rightLayout.setOrientation(LinearLayout.VERTICAL);
          rightLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
          rightLayout.setGravity(Gravity.RIGHT);

          // Time and date stack in the left column; location and session number stack in the right
          // column, which fills the remaining width.
          leftLayout.addView(timeTv);
          leftLayout.addView(dateTv);
          rightLayout.addView(locTv);
          rightLayout.addView(sesTv);

          horLayout.addView(leftLayout);
          horLayout.addView(rightLayout);
          mainVerLayout.addView(horLayout);

          return mainVerLayout;
    }

    /**
     * Does nothing when no handler was supplied. Only the three tagged views register this
     * listener, so getTag() is non-null here.
     */
    @Override
    public void onClick(View view)
    {
        if (this.handler != null)
        {
            if (view.getTag().equals(DefinesTimeLocCellView.TIME_VIEW))
            {
                this.handler.onTimeButtonPress();
            }
            else if (view.getTag().equals(DefinesTimeLocCellView.DATE_VIEW))
            {
                this.handler.onDateButtonPress();
            }
            else if (view.getTag().equals(DefinesTimeLocCellView.LOC_VIEW))
            {
                this.handler.onLocationButtonPress();
            }
        }
    }

    /**
     * Returns defaultColor when parsing fails. The failure is logged only when Defines.EP_DEBUG is
     * set.
     */
    public int GetColorFromString(String inStr, int defaultColor)
    {
        int colorVal = defaultColor;
        try
        {
            colorVal = Color.parseColor(inStr);
        }
        catch (IllegalArgumentException ex)
        {
            App.data().defines();
            if (Defines.EP_DEBUG)
            {
                Log.e("DefinesView", "IllegalArgumentException: " + ex.getLocalizedMessage());
            }
        }
        catch (Exception ex)
        {
            App.data().defines();
            if (Defines.EP_DEBUG)
            {
                Log.e("DefinesView", "Exception: " + ex.getLocalizedMessage());
            }
        }
        return colorVal;
    }

}
