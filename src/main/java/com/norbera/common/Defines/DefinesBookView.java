/*
 * A media cell with the book background. Its icon URL is the app domain, the
 * EP_AMAZON_BOOK_IMAGE_GEN_URL define and the ISBN, joined with no separators.
 */
package com.norbera.common.Defines;

import com.norbera.common.App;

public class DefinesBookView extends DefinesStandardMediaView {

	protected String GetCellBackground() {
		return "bg_cell_book";
	}
	
	public void SetISBN(String ISBN) {
		
		// TODO: CACHE; IMAGE SIZING;	
		
		String url = App.data().defines().getDomain();	
		url += App.data().getDefine("EP_AMAZON_BOOK_IMAGE_GEN_URL");
		url += ISBN;
		SetIconImage(url);
	}

}
