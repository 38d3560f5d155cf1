package com.zalnevan.client;

import java.awt.Image;
import java.net.URL;
import java.util.List;

/**
 * Connection, settings, images and welcome messages the client works with. getWelcomeMessages
 * returns a raw List.
 */
public interface ClientEnvironment
{
    void showDocument(URL url, String s);
    String getSetting(ClientSetting clientsetting);
    URL getServerUrl();
    void reset();
    ActionRegistry getActionRegistry();
    Image loadImage(String s);
    int getHostHeight();
    void disconnect();
    boolean isAutoLogin();
    List getWelcomeMessages();
}
