/*
 * Lists the kinds of action a notification button can trigger. NONE marks an entry that shows no
 * button.
 */
package app.alerts;

public enum ActionType {
    NONE,
    PLAYSTORE,
    REDIRECT_URL,
    INTENT,
    INAPP_URL,
    INFO,
    SHARE,
    RESTART
}
