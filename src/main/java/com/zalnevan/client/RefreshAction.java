package com.zalnevan.client;

import javax.swing.JButton;

/**
 * A link action that reloads the client view.
 */
public final class RefreshAction extends LinkHandler
{
    @Override
    public final void configure (GameClientView context, JButton button, String prefix, String token)
    {
        // Prefix and token are ignored, and no login is required.
        context.reloadHost();
    }
}
