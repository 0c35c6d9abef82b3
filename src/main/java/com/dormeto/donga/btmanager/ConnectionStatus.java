package com.dormeto.donga.btmanager;

/**
 * Events that BTManager reports to its FitmeterEventCallback.
 */
public enum ConnectionStatus {
    POWERON,
    POWERDOWN,
    CONNECTED,
    DISCONNECTED
}
