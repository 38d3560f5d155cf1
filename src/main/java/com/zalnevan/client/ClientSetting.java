/*
 * Keys passed to ClientEnvironment.getSetting, one per client setting it returns.
 */
package com.zalnevan.client;

public enum ClientSetting
{
    username,
    token,
    practiceGameIndex,
    practiceGameOptions,
    webPagePrepend,
    hideChatPanel,
    chatMode;
}
