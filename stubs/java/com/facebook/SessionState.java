// Stand-in for the Facebook SDK's SessionState (only the states the Session stand-in uses).
package com.facebook;

public enum SessionState {
    OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
