package com.norbera.common.Defines;

public class DefinesYouTubeView extends DefinesStandardMediaView
{
	public DefinesYouTubeView()
	{
		ShowAccessory(true);
	}

	/* youtube interface */
	public void SetURL(String url)
	{
		/* load the preview image directly from the text after "v=" */
		
		int pos = url.indexOf("v=");
		// Without "v=" the icon is left unchanged. The id is everything after the first "v=", so
		// "watch?v=abc" gives "abc".
		if(-1 < pos)
		{
			url = url.substring(pos + 2);
			String YTPreviewImg = "http://i1.ytimg.com/vi/" + url + "/default.jpg";
			SetIconImage(YTPreviewImg);
		}
	}
	
	/* descendant interface */
	protected String GetCellBackground() { return "bg_cell_video"; }
}
