package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.R;

/**
 * Inflated monogram: first and last initials on a background whose color follows the last-name
 * initial.
 */
public class DefinesMonogramView extends DefinesView{

    /** Current first and last name first character to be displayed on monogram graphic. */
    private char mFirstNameChar;
    private char mLastNameChar;
    
    /**
     * 26 entries in alphabetical order, indexed by last-name initial A..Z.
     */
    private final String[] colorRef={"#89031A", //A - dark red
    								 "#AA091C", //B
    								 "#C61C28", //C
    								 "#CE4C24", //D
    								 "#D89339", //E - yellow
    								 "#8CC63F", //F - lime green
    								 "#39B54A", //G
    								 "#009245", //H 
    								 "#006837", //I
    								 "#014422", //J
    								 "#017F73", //K - teal
    								 "#02665C", //L 
    								 "#03617A", //M
    								 "#227A99", //N
    								 "#0071BC", //O
    								 "#046296", //P
    								 "#03537F", //Q - dark blue
    								 "#404ABC", //R
    								 "#2E3192", //S
    								 "#1B1464", //T 
    								 "#54297A", //U - purple
    								 "#5E195E", //V
    								 "#7C0150", //W
    								 "#5B0F2E", //X
    								 "#603813", //Y
    								 "#534741"}; //Z
    private int mColor = 0;

    /**
     * Set first and last name value displayed on monogram picture.
     * @param newFirstName
     * @param newLastName
     */
    public void SetName(String newFirstName, String newLastName) {
    	
    	mFirstNameChar=getFirstCharacter(newFirstName);
        mLastNameChar=getFirstCharacter(newLastName);
        
        // getNumericValue gives 10..35 for A..Z, so 'C' is 12-10=2, giving "#C61C28". Digits give
        // 0..9 and blanks give -1, both below 10, so they clamp to index 0. Larger values clamp to
        // the last entry.
        int i=Character.getNumericValue(mLastNameChar) - Character.getNumericValue('A');
        
        if(i<0)i=0;
        if(i>=colorRef.length)i=colorRef.length-1;
        
        mColor = Color.parseColor(colorRef[i]);
    }

    /**
     * Upper-cased first character, or a blank for null or empty names.
     */
    private char getFirstCharacter(String name){
    	if((name==null)||(name.equals(""))){
    		return (" ".charAt(0));
    	}
    	String nameStr = name.toUpperCase();
    	char[] firstLetter = new char[1];
    	if(nameStr.length()>0){
	    	nameStr.getChars(0,1,firstLetter,0);	    	
	    	return (firstLetter[0]);
    	} else {
    		return (" ".charAt(0));    		
    	}   	
    }
    
    @Override
	public View BuildView(Context c) {
        LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return inflater.inflate(R.layout.view_monogram, null);
    }
    
    /**
     * Call SetName first; otherwise the color is 0 (transparent) and the letters are '\0'. The
     * inflated root must be a RelativeLayout with a GradientDrawable background, or the casts
     * fail.
     */
    public void BuildViewFromTags(View rootView){
    	RelativeLayout relLayout = (RelativeLayout)rootView;
    	if(relLayout!=null){
    		GradientDrawable bg=(GradientDrawable)relLayout.getBackground();
    		bg.setColor(mColor);
    		relLayout.setVisibility(View.VISIBLE);
    	}
    	
        TextView tv = (TextView)rootView.findViewById(R.id.firstletter);
        if(tv!=null){
            tv.setText(String.valueOf(mFirstNameChar));
        }
        tv = (TextView)rootView.findViewById(R.id.lastletter);
        if(tv!=null){
            tv.setText(String.valueOf(mLastNameChar));
        }        
    }
	    
}
