// Stand-in for the Radaee PDF renderer's Page (a native PDF engine, not served here).
package com.radaee.pdf;

public class Page {
    public static class Annotation {
        private final String uri;

        public Annotation(String uri) {
            this.uri = uri;
        }

        public String GetURI() {
            return uri;
        }
    }
}
