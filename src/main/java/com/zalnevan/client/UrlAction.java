package com.zalnevan.client;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;

/**
 * A configure implementation which supports URL links e.g. buttons whose text is
 * an HTTP URL.
 */
public final class UrlAction extends LinkHandler
{
    @Override
    public final void configure (GameClientView context, JButton button, String prefix, String token) throws MalformedURLException
    {
        String stringurl = token;
        
        if (token.startsWith ("www."))
        {
            stringurl = "http://" + stringurl;
        }
        
        // A malformed address throws MalformedURLException out of configure.
        URL url = new URL (stringurl);

        context.openUrl (url);
    }

    @Override
    public final boolean matchesLink (String prefix, String token, boolean announcement)
    {
        // Matching uses the token alone; prefix and announcement are ignored.
        if (token.startsWith ("www.") || token.startsWith ("http://") || token.startsWith ("https://"))
        {
            return true;
        }

        return false;
    }
}
