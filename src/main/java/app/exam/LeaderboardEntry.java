/*
 * Holds one row of a leaderboard and turns it into display strings: a score fraction, a name that
 * reads "You" for the signed-in user, a location, an avatar bitmap, a platform icon resource and
 * an ordered label-to-value map. An entry is filled either from a Gson LinkedTreeMap or from one
 * session's entry in a ChallengeResult's parsed results. Numbers in both maps are read through
 * toString and then Double.valueOf, so integer and decimal values are both accepted.
 */
package app.exam;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.scholarsinfojamb.R;
import com.gallatec.qualera.AppController;
import com.qualera.db.ChallengeResult;
import com.qualera.db.User;
import com.qualera.gen.BitmapUtils;
import com.qualera.gen.NumberUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class LeaderboardEntry {
    public Double score = 0.0;
    public Double percent = 0.0;
    /**
     * Both constructors truncate the incoming number to an int here and also keep it as formatted
     * text in timeSpent.
     */
    public Integer time = 0;
    public Double aggregate = 0.0;
    public String school = "";

    /**
     * Each of username, name, state, country, score, time, platform and school must be present,
     * since every read calls toString on the map value. Only aggregate and percent are optional,
     * and they stay 0.0 when absent. A time such as 125.0 is truncated to 125 before it is
     * formatted.
     */
    public LeaderboardEntry(int position, LinkedTreeMap<String, Object> map) {
        rank = position;
        username = map.get("username").toString();
        name = map.get("name").toString();
        state = map.get("state").toString();
        country = map.get("country").toString();
        score = Double.valueOf(map.get("score").toString());
        time = Double.valueOf(map.get("time").toString()).intValue();
        timeSpent = NumberUtils.formatTime(time);
        platform = map.get("platform").toString();
        school = map.get("school").toString();

        if (map.containsKey("aggregate")) {
            aggregate = Double.valueOf(map.get("aggregate").toString());
        }

        if (map.containsKey("percent")) {
            percent = Double.valueOf(map.get("percent").toString());
        }


    }

    /**
     * If the session id is missing from the parsed results, the constructor returns at once and
     * leaves every field at its initializer (rank 0, username "", score 0.0). Otherwise name,
     * location, platform and school come from the result object, and score, time, aggregate and
     * percent come from that session's map.
     */
    public LeaderboardEntry(int position, ChallengeResult result, String sessionId) {

        if (!result.parseResults().containsKey(sessionId)) {
            return;
        }

        rank = position;
        username = result.username;
        name = result.name;
        state = result.state;
        country = result.country;
        Map<String, Object> map = result.parseResults().get(sessionId);
        score = Double.valueOf(map.get("score").toString());
        time = Double.valueOf(map.get("time").toString()).intValue();
        timeSpent = NumberUtils.formatTime(time);
        platform = result.platform;
        school = result.school;

        if (map.containsKey("aggregate")) {
            aggregate = Double.valueOf(map.get("aggregate").toString());
        }

        if (map.containsKey("percent")) {
            percent = Double.valueOf(map.get("percent").toString());
        }
    }

    public LeaderboardEntry() {

    }

    public String getDisplayName() {
        if (isCurrentUser()) {
            return "You";
        } else {
            return username;
        }
    }

    /**
     * The overall flag selects aggregate instead of score. Percent is treated as the value's share
     * of the maximum, so the maximum is recovered as value divided by percent, rounded: an
     * aggregate of 45 with percent 0.75 gives "45/60". When percent is 0 the division is skipped
     * and only the rounded value is shown.
     */
    public String formatScore(boolean overall) {
        if (overall) {
            if (percent == 0) {
                return NumberUtils.round(aggregate, 0).intValue() + "";
            }

            Double max = NumberUtils.round((aggregate / percent), 0);
            return NumberUtils.round(aggregate, 0).intValue() + "/" + max.intValue();
        } else {
            if (percent == 0) {
                return NumberUtils.round(score, 0).intValue() + "";
            }

            Double max = NumberUtils.round((score / percent), 0);
            return NumberUtils.round(score, 0).intValue() + "/" + max.intValue();
        }
    }

    /**
     * The application instance serves as the Context. Only the signed-in user with a stored photo
     * gets that photo; every other entry gets the generic user icon tinted with the primary
     * colour.
     */
    public Bitmap getAvatar() {
        Context context = AppController.getInstance();

        if (isCurrentUser() && User.getCurrent().hasPhoto()) {
            return User.getCurrent().getPhotoBitmap(context);
        }

        return BitmapUtils.tintResourceBitmap(context, R.drawable.ic_user, context.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * The comparison ignores case, so "Ada" and "ada" count as the same user.
     */
    public boolean isCurrentUser() {
        return username.equalsIgnoreCase(User.getCurrent().username);
    }

    /**
     * "ANDROID" must match exactly while "IPHONE" matches in any case; any other platform value
     * gets the desktop icon.
     */
    public int getPlatformIcon() {
        if ((platform.equals("ANDROID") || (platform.equalsIgnoreCase("IPHONE")))) {
            return R.drawable.ic_phone;
        }

        return R.drawable.ic_desktop;
    }

    /**
     * For entries from Nigeria the state is shown instead of the country name.
     */
    public String getDisplayCountry() {
        if (country.equalsIgnoreCase("Nigeria")) {
            return state;
        }

        return country;
    }

    /**
     * Neither constructor sets subjectCombo, and toDisplayMap shows it only when it is non-empty.
     */
    public String subjectCombo = "";
    public String username = "";
    public String country;
    public String state = "";
    public String name;
    public String timeSpent;
    public String platform;
    public int rank;

    /**
     * The LinkedHashMap keeps the labels in insertion order. State, Subject Combo and School are
     * added only when non-null and non-empty, while the first six keys are always present. The
     * parameter is passed to formatScore as its overall flag and shadows the aggregate field.
     */
    public Map<String, String> toDisplayMap(boolean aggregate) {
        Map<String, String> rem = new LinkedHashMap<>();
        rem.put("Username", username);
        rem.put("Rank", rank + "");
        rem.put("Score", formatScore(aggregate));
        rem.put("Time Spent", timeSpent);
        rem.put("Name", name);
        rem.put("Country", country);

        if (state != null && state.length() > 0) {
            rem.put("State", state);
        }

        if (subjectCombo != null && subjectCombo.length() > 0) {
            rem.put("Subject Combo", subjectCombo);
        }

        if (school != null && school.length() > 0) {
            rem.put("School", school);
        }

        return rem;
    }


}
