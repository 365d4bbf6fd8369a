/*
 * Category names a notification can carry; each selects a row icon, and unknown names map to
 * OTHER.
 */
package app.alerts;

public enum NotificationCategory {
    CHALLENGE,
    YOUTUBE,
    PLAYSTORE,
    LEADERBOARD,
    DOWNLOAD,
    UPDATE,
    CAMPAIGN,
    CHATBOT,
    WHATSAPP,
    NEW_SCORE,
    GAME,
    SHARE,
    OTHER
}
