package com.norbera.common;

import java.util.ArrayList;

/**
 * What ParseOpf reads from an xpub OPF: the chapters of the spine and, per chapter, its jpg and
 * png image. Hrefs are relative to the OPF's directory (OEBPS/).
 */
public class ParsedOpfDataSet {
	private String title = "";
	private ArrayList<String> chapters = new ArrayList<String>(); // spine idrefs, in reading order
	private ArrayList<String> jpgFiles = new ArrayList<String>();
	private ArrayList<String> pngFiles = new ArrayList<String>();

	void SetTitle(String title) {
		this.title = title;
	}

	String GetTitle() {
		return title;
	}

	void AddChapter(String idref) {
		chapters.add(idref);
	}

	void AddJpgFile(String href) {
		jpgFiles.add(href);
	}

	void AddPngFile(String href) {
		pngFiles.add(href);
	}

	public int GetNumChapters() {
		return chapters.size();
	}

	public String GetJpgFile(int chapter) {
		return chapter < jpgFiles.size() ? jpgFiles.get(chapter) : "";
	}

	public String GetPngFile(int chapter) {
		return chapter < pngFiles.size() ? pngFiles.get(chapter) : "";
	}
}
