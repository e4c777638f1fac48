/*
 * Builds and shows a login dialog for one credential identifier, stores what the user enters
 * through App.data(), and reports the outcome to a LoginDialogHandler. onClick tells OK from
 * Cancel by the tag of the clicked view. A cancel can store the username "not set", which
 * CancelledCredentials later detects, while NoCredentials checks for an empty stored username.
 */
package com.norbera.common;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

public class LoginDialog implements View.OnClickListener
{
protected AlertDialog.Builder builder;
protected AlertDialog alertDialog;
protected String badgeId = "", user = "", pass= "";
protected boolean	bCancelled = false;
protected String login_identifier = "";
protected EditText badgeEdit = null;
protected EditText userEdit = null;
protected EditText passEdit = null;

private LoginDialogHandler			handler = null;
private String msg;
private String icon;

public interface LoginDialogHandler
{
	void LoginOk( Context context, String username, String password );
	void LoginCancel( );
}

public LoginDialog( LoginDialogHandler handler, String identifier, String msg, String icon )
{
	this.handler = handler;
	login_identifier = identifier;
	this.msg = msg;
	this.icon = icon;
}
public void Show( )
{
	// The dialog is built on the first Show and reused afterwards.
	if( alertDialog == null )
		CreateLogin( );
	alertDialog.show( );
}
public boolean NoCredentials( )
{
	return App.data().getUsername( login_identifier ).equals( "" );
}
public boolean CancelledCredentials( )
{
	return App.data().getUsername( login_identifier ).equals( "not set" );
}

public boolean CreateLogin( )
{
	Context context = App.getAppContext();

	builder = new AlertDialog.Builder( context, App.data().GetDialogTheme() );

	userEdit = new EditText(context);
	passEdit = new EditText(context);
	String badgeHint = "";
	String subTitle = "";

	// Only this identifier gets the configurable form. EP_ICS_LOGIN_TYPE enables username and
	// password fields when it contains Username, a badge ID field when it contains ID, or both.
	// Other identifiers get plain username and password fields and no badge field.
	if( "urn:norbera:udent:ics".equals( login_identifier ) )
	{
		String user = App.data().getUsername( login_identifier );
		String pass = App.data().getPassword( login_identifier );

		builder = new AlertDialog.Builder( context, App.data().GetDialogTheme() );
		badgeHint = App.data().getDefine("EP_ICS_USER_DLG_ID_HINT");
		subTitle = App.data().getDefine("EP_ICS_USER_DLG_SUBTITLE");
		String loginType = App.data().getDefine("EP_ICS_LOGIN_TYPE");
		if (loginType.contains("Username")) {
			userEdit = new EditText(context);
			// A stored password means the stored username belongs in the username field; without
			// one it is treated as a badge ID. For example, a stored user 1234 with an empty
			// password prefills the badge field.
			if (pass.length() > 0)
				userEdit.setText(user);
			passEdit = new EditText(context);
			passEdit.setText(pass);
		} else {
			userEdit = null;
			passEdit = null;
		}
		if (loginType.contains("ID")) {
			badgeEdit = new EditText(context);
			if (pass.length() == 0)
				badgeEdit.setText(user);
		} else {
			badgeEdit = null;
		}
	}
	final View view = NorbeRaViewFactory.CreateUsernameDialogView(context, this, icon, msg, subTitle, badgeHint, badgeEdit, userEdit, passEdit);
	builder.setView(view);
	alertDialog = builder.create();
	return true;
}

@Override
public void onClick(View v)
{
	String val = (String) v.getTag();
	if( val != null )
	{
		if( val.equals("user:ok" ) )
		{
			bCancelled = false;
			if(badgeEdit != null)
				badgeId = badgeEdit.getText().toString().trim();
			if(userEdit != null)
				user = userEdit.getText().toString().trim();
			if(passEdit != null)
				pass = passEdit.getText().toString().trim();
			// With no username or password entered, the badge ID becomes the username; for
			// example, an ID-only form with 1234 stores user 1234 and an empty password.
			if( (userEdit == null || user.length() == 0) && (passEdit == null || pass.length() == 0) )
				user = badgeId; // if user has no username /password but has user id
			App.data().setUsername( login_identifier, user );
			App.data().setPassword( login_identifier, pass );
			alertDialog.dismiss();
			handler.LoginOk(v.getContext(), user, pass);
		}
		else if( val.equals("user:cancel" ) )
		{
         // On cancel the input is read without trimming. The "not set" marker is stored when
         // username and password are both empty on a form that has those fields, or whenever a
         // badge field exists; the stored password is left unchanged.
         bCancelled = true;
			if(badgeEdit != null)
				badgeId = badgeEdit.getText().toString();
			if(userEdit != null)
				user = userEdit.getText().toString();
			if(passEdit != null)
				pass = passEdit.getText().toString();
			if( userEdit != null && pass.length() == 0 && user.length() == 0 )
			{
				user = "not set";
				App.data().setUsername( login_identifier, user );
			}
			else if(badgeEdit != null)
			{
				user = "not set";
				App.data().setUsername( login_identifier, user );
			}
			alertDialog.dismiss();
			handler.LoginCancel();
		}
	}
}
}
