/*
 * Shows a form for editing one contact card and stores the result in the user profile.
 * BeforeActivityCreated reads the "id" extra and picks a mode. "0" loads the user's own card,
 * "new" starts a blank card, and any other value loads the stored contact with that id, decoding
 * it into meCard. SetHandler places the supplied basic view under a title header, and
 * DefinesBasicViewItemView builds the scrolling form from meCard, giving each field a tag. When OK
 * is pressed, onClick calls SaveContact, which reads the fields back by those tags, and then
 * closes the activity unless the save was rejected.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as the item-view provider for the basic view and as the click listener for the form's OK
 * and Cancel buttons.
 */
public class ContactActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler, View.OnClickListener {

    /**
     * Holds the "id" extra: "0", "new" or a stored contact key. The header title, the form and the
     * save path all compare against it, so it must be set before SetHandler runs.
     */
    String id;


    /**
     * The card being edited. It stays empty for "new", and also when the profile lookup does not
     * return exactly one row.
     */
    MECard meCard;
    /**
     * Set true only when an existing stored contact loads successfully.
     */
    boolean deleteButtonExists = false;

    //---------------------------------------------------------------------------------------------
    boolean bEditMode = true;

    /**
     * The encoded card string exactly as read from the profile, before it is decoded into meCard.
     */
    String meCardStr;

    /**
     * Set by SaveContact when a new contact duplicates an existing one. onClick clears it before
     * each save and checks it afterward to keep the form open.
     */
    boolean bSaveRejected = false;

    //---------------------------------------------------------------------------------------------
    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            id = extras.getString("id");

            if (App.data().defines().EP_DEBUG) {
                Log.i("ContactActivity", "BeforeActivityCreated: " + id);
            }

            meCard = new MECard();
            ArrayList<Map<String, String>> mapDataList = new ArrayList<Map<String, String>>();
            UserProfile up = App.data().getUserProfile();
            // A return of 1 means one row came back, and its "val" column holds the encoded card.
            // Any other count leaves meCard empty, so the form opens blank.
            if (id.equals("0")) {
                if (up.GetMyContactInfo(mapDataList) == 1) {
                    meCardStr = mapDataList.get(0).get("val");
                    meCard.Decode(meCardStr);
                    bEditMode = true;

                }
            } else if (id.equals("new")) {
                deleteButtonExists = false;
                bEditMode = true;
            } else {
                // Same lookup as the own-card branch but keyed by id. A loaded contact opens with
                // bEditMode false.
                if (up.GetContact(id, mapDataList) == 1) {
                    meCardStr = mapDataList.get(0).get("val");
                    meCard.Decode(meCardStr);
                    deleteButtonExists = true;
                    bEditMode = false;

                }
            }
        }

        return true;
    }

    //---------------------------------------------------------------------------------------------
    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        return true;
    }

    @Override
    public void CallDidYouKnow(Context context, int i) {

    }

    //---------------------------------------------------------------------------------------------
    @Override
    protected boolean HasHandler() {
        return true;
    }

    //---------------------------------------------------------------------------------------------

    DefinesBasicView definesBasicView = null;
    @Override
    protected DefinesView SetHandler(DefinesView definesView) {

        int bgColor = Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR);
        DefinesLinearView verLayout = new DefinesLinearView(false);
        verLayout.SetBackgroundColor(App.data().defines().BANNER_COLOR);
        {
            //-- Create a new header.
             DefinesLinearView horLayout = new DefinesLinearView(true);
            horLayout.SetBackgroundColor(App.data().defines().BANNER_COLOR);
            horLayout.SetGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            {
                mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
                // The own card ("0") uses localized string 137 as its title, while new and stored
                // contacts both use 192.
                if (id.equals("0")) {
                    mDefinesTitleButtonHeaderView.SetTitle(EPLocal.getString(137));
                } else {
                    mDefinesTitleButtonHeaderView.SetTitle(EPLocal.getString(192));
                }

                horLayout.AddDefinesView(mDefinesTitleButtonHeaderView);
            }

            definesBasicView = (DefinesBasicView) definesView;

            definesBasicView.SetHandler(this);
            definesBasicView.SetBackgroundColor(bgColor);

            verLayout.AddDefinesView(horLayout);
            // The header row is added before the basic view, so it sits on top in the vertical
            // layout.
            verLayout.AddDefinesView(definesBasicView );
        }

        return verLayout;

    }

    //---------------------------------------------------------------------------------------------
    @Override
    public View DefinesBasicViewItemView() {


        // Four padding sizes, built by EPUtility.DP from 5, 10, 20 and 25, used for the field and
        // header padding below.
        final int INSET_0 = EPUtility.DP(5);
        final int INSET_1 = EPUtility.DP(10);
        final int INSET_2 = EPUtility.DP(20);
        final int INSET_3 = EPUtility.DP(25);

        // Initialize the contact for the edit view
        String first = meCard.GetFirstName();
        String last = meCard.GetLastName();
        String title = meCard.GetTitle();
        String org = meCard.GetOrg();
        String phone = meCard.GetPhone();
        String email = meCard.GetEmail();
        String url = meCard.GetURL();
        String note = meCard.GetNote();

        final float FONT_SIZE = 18;
        // Edit Layout
        {
            ScrollView sv = new ScrollView(this);
            sv.setLayoutParams( new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            sv.setBackgroundColor(Color.WHITE);

            LinearLayout verLayout = new LinearLayout(this);
            verLayout.setLayoutParams( new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            verLayout.setOrientation(LinearLayout.VERTICAL);
            verLayout.setGravity(Gravity.LEFT);
            verLayout.setBackgroundColor(Color.WHITE);
            {
                LinearLayout cardLayout = new LinearLayout(this);
                cardLayout.setOrientation(LinearLayout.VERTICAL);
                cardLayout.setLayoutParams( new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                {
                    // "EDIT CONTACT/CARD" label
                    LinearLayout headerLayout = new LinearLayout(this);
                    headerLayout.setGravity(Gravity.CENTER);
                    {
                        TextView headerText = new TextView(this);
                        // SaveContact never reads the "header" tag. The label text is set as a
                        // hint, so it is drawn in hint style on an otherwise empty TextView.
                        headerText.setTag("header");
                        headerText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT));
                        headerText.setBackgroundColor(Color.TRANSPARENT);
                        headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        headerText.setPadding(INSET_2, INSET_1, INSET_3, INSET_1);
                        headerText.setTextColor(Color.BLACK);
                        if (id.equals("0")) {
                            // The own card uses header string 158, and every other mode uses 193.
                            headerText.setHint(EPLocal.getString(158));
                        } else {
                            headerText.setHint(EPLocal.getString(193));
                        }

                        headerLayout.addView(headerText);
                    }
                    cardLayout.addView(headerLayout);

                    // Name row
                    {
                        LinearLayout nameLayout = new LinearLayout(this);
                        nameLayout.setGravity(Gravity.LEFT);
                        {
                            EditText nameFirstText = new EditText(this);
                            nameFirstText.setTag("first");
                            nameFirstText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                            // Both name fields have weight 1, so they split the row's width
                            // evenly.
                            nameFirstText.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                            nameFirstText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE);
                            nameFirstText.setPadding(INSET_2, INSET_0, INSET_3, 0);
                            nameFirstText.setTextColor(Color.BLACK);
                            nameFirstText.setHint(EPLocal.getString(138));
                            nameFirstText.setText(first);
                            nameLayout.addView(nameFirstText);

                            EditText nameLastText = new EditText(this);
                            nameLastText.setTag("last");
                            nameLastText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                            nameLastText.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                            nameLastText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE);
                            nameLastText.setPadding(INSET_2, INSET_0, INSET_3, 0);
                            nameLastText.setTextColor(Color.BLACK);
                            nameLastText.setHint(EPLocal.getString(139));
                            nameLastText.setText(last);
                            nameLayout.addView(nameLastText);

                            // Names of existing contacts are not editable
                            if (!id.equals("new") && !id.equals("0")) {
                                nameFirstText.setFocusable(false);
                                nameLastText.setFocusable(false);
                            }

                        }
                        cardLayout.addView(nameLayout);
                    }
                    // Organization field
                    {
                        LinearLayout orgLayout = new LinearLayout(this);
                        orgLayout.setLayoutParams( new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                        orgLayout.setGravity(Gravity.LEFT);
                        {
                            EditText orgText = new EditText(this);
                            orgText.setTag("org");
                            orgText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                            orgText.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                            orgText.setText("");
                            orgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE);
                            orgText.setPadding(INSET_3, INSET_0, INSET_3, 0);
                            orgText.setTextColor(Color.BLACK);
                            orgText.setHint(EPLocal.getString(142));
                            orgText.setText(org);
                            orgLayout.addView(orgText);
                        }
                        cardLayout.addView(orgLayout);
                    }
                    // Title field
                    {
                        LinearLayout titleLayout = new LinearLayout(this);
                        titleLayout.setLayoutParams( new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                        titleLayout.setGravity(Gravity.LEFT);
                        {

                            EditText titleEdit = new EditText(this);
                            titleEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                            titleEdit.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                            titleEdit.setTag("title");
                            titleEdit.setText("");
                            titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE);
                            titleEdit.setPadding(INSET_2, INSET_0, INSET_3, 0);
                            titleEdit.setTextColor(Color.BLACK);
                            titleEdit.setHint(EPLocal.getString(140));
                            titleEdit.setText(title);

                            titleLayout.addView(titleEdit);

                        }
                        cardLayout.addView(titleLayout);
                    }
                    // Phone field
                    {
                        LinearLayout phoneLayout = new LinearLayout(this);
                        phoneLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                        phoneLayout.setGravity(Gravity.LEFT);
                        {

                            EditText phoneText = new EditText(this);
                            phoneText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                            phoneText.setTag("phone");
                            phoneText.setText("");
                            phoneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE);
                            phoneText.setPadding(INSET_2, INSET_0, INSET_3, 0);
                            phoneText.setTextColor(Color.BLACK);
                            phoneText.setHint(EPLocal.getString(141));
                            phoneText.setText(phone);

                            phoneLayout.addView(phoneText);

                        }
                        cardLayout.addView(phoneLayout);
                    }
                    // Email field
                    {
                        LinearLayout emailLayout = new LinearLayout(this);
                        emailLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                        emailLayout.setGravity(Gravity.LEFT);
                        {


                            EditText emailText = new EditText(this);
                            emailText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                            emailText.setTag("email");
                            emailText.setText("");
                            emailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE);
                            emailText.setPadding(INSET_2, INSET_0, INSET_3, 0);
                            emailText.setTextColor(Color.BLACK);
                            emailText.setHint(EPLocal.getString(143));
                            emailText.setText(email);

                            emailLayout.addView(emailText);

                        }
                        cardLayout.addView(emailLayout);
                    }
                    // URL field
                    {
                        LinearLayout urlLayout = new LinearLayout(this);
                        urlLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                        urlLayout.setGravity(Gravity.LEFT);
                        {


                            EditText urlText = new EditText(this);
                            urlText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                            urlText.setTag("url");
                            urlText.setText("");
                            urlText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE);
                            urlText.setPadding(INSET_2, INSET_0, INSET_3, 0);
                            urlText.setTextColor(Color.BLACK);
                            urlText.setHint(EPLocal.getString(144));
                            urlText.setText(url);

                            urlLayout.addView(urlText);

                        }
                        cardLayout.addView(urlLayout);
                    }

                    {
                        LinearLayout noteLayout = new LinearLayout(this);
                        noteLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                        noteLayout.setGravity(Gravity.LEFT);
                        {

                            EditText noteText = new EditText(this);
                            // The note field gets a minimum height built by EPUtility.DP from 80.
                            noteText.setMinimumHeight(EPUtility.DP(80));
                            noteText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                            noteText.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                            noteText.setTag("note");
                            noteText.setText("");
                            noteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE);
                            noteText.setPadding(INSET_2, INSET_0, INSET_3, 0);
                            noteText.setTextColor(Color.BLACK);
                            noteText.setHint(EPLocal.getString(268));
                            noteText.setText(note);

                            noteText.setSingleLine();

                            noteLayout.addView(noteText);

                        }
                        cardLayout.addView(noteLayout);
                    }
                    {
                        // An empty footer row, added after the note field.
                        LinearLayout footerLayout = new LinearLayout(this);

                        footerLayout.setGravity(Gravity.CENTER_VERTICAL);


                        cardLayout.addView(footerLayout);
                    }



                    verLayout.addView(cardLayout);
                }
                {
                    // The button area sits below the card. OK and Cancel each have weight 1, so
                    // they share the width equally, and both send their clicks to onClick, which
                    // tells them apart by tag.
                    LinearLayout btnVerLayout = new LinearLayout(this);
                    btnVerLayout.setLayoutParams( new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                    btnVerLayout.setOrientation(LinearLayout.VERTICAL);
                    {
                        LinearLayout btnLayout = new LinearLayout(this);
                        btnLayout.setLayoutParams( new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                        btnLayout.setGravity(Gravity.BOTTOM);
                        btnLayout.setPadding(INSET_0, INSET_0, INSET_0, INSET_0);

                        // OK Button
                        {

                            Button btn = new Button(this);
                            btn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                            // The OK label is localized string 82 and the Cancel label is 13.
                            btn.setText(EPLocal.getString(82));
                            btn.setTag("ok");

                            btn.setOnClickListener(this);
                            btnLayout.addView(btn);
                        }
                        // Cancel Button
                        {
                            Button btn = new Button(this);
                            btn.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                            btn.setText( EPLocal.getString(13));
                            btn.setTag("cancel");
                            btn.setOnClickListener(this);
                            btnLayout.addView(btn);
                        }

                        btnVerLayout.addView(btnLayout);
                    }
                    verLayout.addView(btnVerLayout);

                }
            }
            sv.addView(verLayout);
            return sv;
        }
    }

    //---------------------------------------------------------------------------------------------
    public void SaveContact() {


        EditText firstEdit = (EditText) definesBasicView.GetView().findViewWithTag("first");
        EditText lastEdit = (EditText) definesBasicView.GetView().findViewWithTag("last");
        EditText titleEdit = (EditText) definesBasicView.GetView().findViewWithTag("title");
        EditText orgEdit = (EditText) definesBasicView.GetView().findViewWithTag("org");
        EditText phoneEdit = (EditText) definesBasicView.GetView().findViewWithTag("phone");
        EditText emailEdit = (EditText) definesBasicView.GetView().findViewWithTag("email");
        EditText urlEdit = (EditText) definesBasicView.GetView().findViewWithTag("url");
        EditText noteEdit = (EditText) definesBasicView.GetView().findViewWithTag("note");


        // All eight lookups must succeed before any value is copied into meCard.
        if(firstEdit != null && lastEdit != null && titleEdit != null && orgEdit != null && phoneEdit != null && emailEdit != null && urlEdit != null && noteEdit != null) {
            meCard.SetFirstName(firstEdit.getText().toString());
            meCard.SetLastName(lastEdit.getText().toString());
            meCard.SetTitle(titleEdit.getText().toString());
            meCard.SetOrg(orgEdit.getText().toString());
            meCard.SetPhone(phoneEdit.getText().toString());
            meCard.SetEmail(emailEdit.getText().toString());
            meCard.SetURL(urlEdit.getText().toString());
            meCard.SetNote(noteEdit.getText().toString());

            String last_first = meCard.GetLastName();
            last_first += ":" ;
            last_first += meCard.GetFirstName();
            EPUtility.truncateWhenUTF8(last_first, 20);

            UserProfile up = App.data().getUserProfile();
            // Only new contacts are checked for duplicates. If the profile already has a contact
            // "mecard" item with the same key, the first name plus localized string 15 is shown as
            // a toast and the save is refused.
            if(id.equals("new") && up.ItemExists("contact", "mecard", last_first)) {
                Toast.makeText(ContactActivity.this, meCard.GetFirstName() + "'s " + EPLocal.getString(15), Toast.LENGTH_SHORT).show();
                bSaveRejected = true;
            }else {

                // The encoded card string is the value that gets stored.
                String qr_string = meCard.Encode(-1);

                String table = "contact";
                // A time-based index used only as the key for a new contact. An existing contact
                // keeps its own id.
                String idx = UserProfile.GetTime();
                // The own card goes through AddMyContactInfo. A new contact is added under the
                // fresh time index. A stored contact is overwritten under its id and also written
                // as a "scanned" item.
                if (id.equals("0")) {
                    up.AddMyContactInfo(qr_string);
                } else if (id.equals("new")) {
                    up.AddWithPrivate(table, "mecard", last_first, idx, qr_string);
                } else {
                    up.AddWithPrivate(table, "mecard", last_first, id, qr_string);
                    if (!id.equals("0")) {
                        up.AddWithPrivate(table, "scanned", last_first, id, qr_string);
                    }
                }
            }

        }


    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if(tag.equals("ok")){
            bSaveRejected = false;
            SaveContact();
            // bSaveRejected was cleared just before SaveContact, so it is true here only if this
            // call rejected the save.
            if (bSaveRejected) {
                return;
            }
        }else if(tag.equals("cancel")){
            // no op
        }else if (tag.equals("HomeButton")) {
            super.onClick(v);
        }

        this.finish();


    }




    @Override
    public void onPause() {
        super.onPause();

    }

}
