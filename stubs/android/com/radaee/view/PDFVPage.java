// Stand-in for the Radaee PDF renderer's PDFVPage (a rendered page view), not served here.
package com.radaee.view;

public class PDFVPage {
}
