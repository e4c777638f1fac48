/*
 * Holds what one chat message bubble needs to draw itself: the text, the sender's names and icon,
 * the time, a position, and flags for side, avatar and shadow.
 */
package com.norbera.common;

// What a message bubble shows: the text, who sent it and when
public class MessageInfo
{
	private String msg = "";
	private String name = "";
	private String first = "";
	private String last = "";
	private String icon = "";
	private int ts = -2;			// epoch seconds; -1 = still sending, -2 = no time
	/**
	 * Position value set by the caller; stays -1 when the object is built with the empty
	 * constructor and never filled.
	 */
	private int index = -1;
	public boolean bIsMyMessage = false;
	public boolean bRightSide = false;
	public boolean bShowAvatar = false;
	public boolean bHasDropShadow = false;

	public MessageInfo()
	{
	}

	public MessageInfo(String msg, String name, String first, String last, String icon, int ts, int index,
					   boolean bIsMyMessage, boolean bRightSide, boolean bShowAvatar, boolean bHasDropShadow)
	{
		// The full constructor delegates to Init, which is public, so an existing object can also
		// be refilled in place with a new message.
		Init(msg, name, first, last, icon, ts, index, bIsMyMessage, bRightSide, bShowAvatar, bHasDropShadow);
	}

	public void Init(String msg, String name, String first, String last, String icon, int ts, int index,
					 boolean bIsMyMessage, boolean bRightSide, boolean bShowAvatar, boolean bHasDropShadow)
	{
		this.msg = msg;
		this.name = name;
		this.first = first;
		this.last = last;
		this.icon = icon;
		this.ts = ts;
		this.index = index;
		this.bIsMyMessage = bIsMyMessage;
		this.bRightSide = bRightSide;
		this.bShowAvatar = bShowAvatar;
		this.bHasDropShadow = bHasDropShadow;
	}

	public String GetMsg() { return msg; }
	public String GetName() { return name; }
	public String GetFirst() { return first; }
	public String GetLast() { return last; }
	public String GetIcon() { return icon; }
	public int GetTs() { return ts; }
	public int GetIndex() { return index; }
}
