package com.norbera.common;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * App-specific callbacks. HashCodeReplace must append to orig and repl in pairs so both lists stay
 * equal in length.
 */
public interface BaseEPWebView2Interface {
    public boolean HashCodeReplace( HashMap< String, String > codes, ArrayList< String > orig, ArrayList< String > repl ) ;

    // the following section are the callback handlers
    // for application specific behaviors
    public void HeightUpdated( int height ) ;
    public boolean Launch( String url ) ;
    public boolean UseWidget( String str ) ;
}
