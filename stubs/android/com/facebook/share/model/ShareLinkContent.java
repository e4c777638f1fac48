// Stand-in for the Facebook SDK's ShareLinkContent (a social service): holds the link to share.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private String title, description;
    private Uri imageUrl, contentUrl;

    public String getContentTitle() { return title; }
    public String getContentDescription() { return description; }
    public Uri getImageUrl() { return imageUrl; }
    public Uri getContentUrl() { return contentUrl; }

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentTitle(String title) { content.title = title; return this; }
        public Builder setContentDescription(String description) { content.description = description; return this; }
        public Builder setImageUrl(Uri url) { content.imageUrl = url; return this; }
        public Builder setContentUrl(Uri url) { content.contentUrl = url; return this; }
        /**
         * Returns the builder's own instance, which later setters still change; the SDK builds a
         * new object.
         */
        public ShareLinkContent build() { return content; }
    }
}
