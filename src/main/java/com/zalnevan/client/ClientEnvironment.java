package com.zalnevan.client;

import java.awt.Image;
import java.net.URL;
import java.util.List;

/**
 * Connection, settings, images and player list the client works with. getPlayers returns a raw
 * List.
 */
public interface ClientEnvironment
{
    void saveLocation(URL url, String s);
    String getSetting(ClientSetting clientsetting);
    URL getServerUrl();
    void reset();
    ActionRegistry getOptions();
    Image loadImage(String s);
    int getStatus();
    void disconnect();
    boolean isConnected();
    List getPlayers();
}
