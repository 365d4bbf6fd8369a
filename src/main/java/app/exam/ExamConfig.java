/*
 * Builds an exam's configuration from a JSON descriptor. It loads an optional icon, derives a
 * decryption key from the merge info, then reads and decrypts the settings file under the
 * content's base path and copies its defaults into the mode, time and shuffle selections. loadSets
 * must run before buildSession, because buildSession reads objectiveSet or theorySet according to
 * paperType (1 objective, 2 theory). buildSession turns the current selections into an
 * ExamSession, allows shuffling and per-item selection flags only when the stored activation key
 * matches, and records each successful build as an attempt in preferences.
 */
package app.exam;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppState;
import com.qualera.gen.AppUtils;
import com.qualera.gen.AssetFiles;
import com.qualera.gen.Crypto;
import com.qualera.gen.KeyGenerator;
import com.qualera.gen.NumberUtils;
import com.qualera.gen.Preferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamConfig {

    /**
     * Keys looked up in the decrypted settings JSON by the constructor.
     */
    public static String COMPANY_NAME = "companyname";
    public static String AUTHOR_ID = "authorid";
    public static String REVISION = "revision";

    public static String DEFAULT_EXAM_MODE = "defaultexammode";
    public static String DEFAULT_EXAM_TIME = "defaultexamtime";
    public static String ENABLE_EXAM_MODE = "enableexammode";
    public static String ENABLE_EXAM_TIME = "enableexamtime";
    public static String ENABLE_SHUFFLE_QUESTION = "enableshufflequestion";
    public static String ENABLE_SHUFFLE_OPTION = "enableshuffleoption";
    public static String DEFAULT_SHUFFLE_QUESTION = "defaultshufflequestion";
    public static String DEFAULT_SHUFFLE_OPTION = "defaultshuffleoption";
    public static String DEFAULT_EXAM_USERNAME = "defaultexampleusername";

    /**
     * SEASON_NAME and the CONTENT_ keys are read from the decrypted settings, while MERGE_INFO is
     * read from the descriptor before decryption, because the key is derived from it.
     */
    public static String SEASON_NAME = "seasonname";
    public static String MERGE_INFO = "mergeinfo";
    public static String CONTENT_NAME = "contentname";
    public static String CONTENT_VERSION = "contentversion";
    public static String CONTENT_ID = "contentid";

    public String contentName;

    /**
     * Replaced by the settings' SEASON_NAME value whenever that key is present, even if the value
     * is empty.
     */
    public String yearLabel = "Year";
    /**
     * Current selections, seeded by the constructor from the settings defaults. examMode must
     * match an ExamMode name exactly, because buildSession passes it to ExamMode.valueOf, which
     * throws for any other string.
     */
    public String examMode;
    public String examTime;

    public boolean shuffleQuestion, shuffleOption;
    private boolean shuffleQuestionDefault, shuffleOptionDefault;

    /**
     * Filled by loadSets; currentSet points at objectiveSet when paperType is 1 and at theorySet
     * otherwise.
     */
    public ExamDocument currentSet, theorySet, objectiveSet;
    public String userId = "";
    /**
     * First eight characters of the digest of the descriptor's merge info. It decrypts the
     * settings file here and is passed to getSelectedElements when a session is built.
     */
    private String key;

    private String defaultMode, defaultTime;
    /**
     * A value of 1 selects the objective paper and 2 the theory paper in buildSession. It is also
     * part of the attempt-counter key.
     */
    public int paperType;

    public String iconPath = "", basePath;
    public Bitmap icon = null;
    public int objectiveCount = 0, theoryCount = 0;

    private String objectiveText, theoryText;

    /**
     * Same names in the same order as ExamMode, so getModeIndex gives the position of examMode and
     * every entry is a valid valueOf argument.
     */
    public static String[] MODES = new String[]{"Practice", "Study", "Mock"};

    public enum ExamMode {
        Practice, Study, Mock
    }

    public ExamConfig(Context ctx, String content) {
        var gson = new Gson();
        // Gson maps JSON numbers in an untyped Map to Double, so the counts and flags read below
        // must be JSON strings for their String casts to succeed.
        Map data = gson.fromJson(content, new HashMap<>().getClass());

        // The icon is optional: a missing or empty value leaves iconPath empty and icon null.
        if (data.containsKey("icon") && !"".equals(data.get("icon"))) {
            var fileName = (String) data.get("icon");
            iconPath = AppUtils.joinPath(AppConfig.resFolder, AppConfig.miscFolder, fileName);
            icon = AssetFiles.loadAssetBitmap(ctx, iconPath);
        }

        Integer.valueOf((String) data.get("questioncount"));
        objectiveCount = Integer.valueOf((String) data.get("objective_questioncount"));
        theoryCount = Integer.valueOf((String) data.get("theory_questioncount"));

        // Backslashes become forward slashes so that a path written with them joins correctly
        // under the resource folder.
        var name = (String) data.get("path");
        name = name.replace("\\", "/");
        var defaultText = "";

        basePath = AppUtils.joinPath(AppConfig.resFolder, name);
        var sourceFile = AppUtils.joinPath(basePath, AppConfig.settingsFile);
        var toBeHashed = (String) data.get(MERGE_INFO);
        key = Crypto.digest(toBeHashed).substring(0, 8);
        // The settings file is read from basePath and then decrypted. Its JSON replaces the
        // descriptor map, so every lookup after this reads the settings and not the descriptor.
        var encText = AssetFiles.readAssetEncoded(ctx, sourceFile, true);
        try {
            defaultText = Crypto.decrypt(encText, key);
        } catch (Exception e) {}
        data = gson.fromJson(defaultText, data.getClass());

        contentName = (String) data.get(CONTENT_NAME);
        String version = (String) data.get(CONTENT_VERSION);
        String id = (String) data.get(CONTENT_ID);
        String company = (String) data.get(COMPANY_NAME);
        String authorId = (String) data.get(AUTHOR_ID);
        String revision = (String) data.get(REVISION);

        Boolean.getBoolean((String) data.get(ENABLE_EXAM_MODE));
        Boolean.getBoolean((String) data.get(ENABLE_EXAM_TIME));
        Boolean.getBoolean((String) data.get(ENABLE_SHUFFLE_QUESTION));
        Boolean.getBoolean((String) data.get(ENABLE_SHUFFLE_OPTION));

        defaultMode = (String) data.get(DEFAULT_EXAM_MODE);
        defaultTime = (String) data.get(DEFAULT_EXAM_TIME);
        // Boolean.valueOf yields true only for the string "true" in any letter case, so a missing
        // key gives false.
        shuffleQuestionDefault = Boolean.valueOf((String) data.get(DEFAULT_SHUFFLE_QUESTION));
        shuffleOptionDefault = Boolean.valueOf((String) data.get(DEFAULT_SHUFFLE_OPTION));
        String defaultUserName = (String) data.get(DEFAULT_EXAM_USERNAME);

        if (data.containsKey(SEASON_NAME))
            yearLabel = (String) data.get(SEASON_NAME);

        // Each configuration starts from the defaults; callers can change these public fields
        // before calling buildSession.
        examTime = defaultTime;
        examMode = defaultMode;
        shuffleQuestion = shuffleQuestionDefault;
        shuffleOption = shuffleOptionDefault;

        // Raw set definitions. loadSets hands each non-empty one to ExamDocument, and hasObjective
        // and hasTheory test their length.
        objectiveText = (String) data.get("objective");
        theoryText = (String) data.get("theory");
    }

    /**
     * Bumps three counters: this content and paper type, this user, and the overall total. With
     * contentName "Bio" and paperType 1, the first key is "__exam__Bio1".
     */
    private void recordAttempt(Context ctx) {
        var prefs = Preferences.getInstance();
        prefs.increment("__exam__" + contentName + paperType, 1, true);
        prefs.increment("__user__" + userId, 1, true);
        prefs.increment("total_exam_taken", 1, true);
    }

    /**
     * Reads the same per-content, per-paper-type counter that recordAttempt increments.
     */
    public int getAttempts(Context ctx) {
        var prefs = Preferences.getInstance();
        return prefs.getInt("__exam__" + contentName + paperType);
    }

    /**
     * Returns null after showing a toast when the chosen set cannot build its session, and no
     * attempt is recorded in that case because recordAttempt runs only after both checks. If
     * paperType is neither 1 nor 2, or the chosen set has nothing selected, both inner sessions
     * stay null, yet an ExamSession is still built and counted.
     */
    public ExamSession buildSession(Context ctx) {
        var mode = ExamMode.valueOf(examMode);
        // Unlocked when the stored activation key equals the generated activation code. Shuffling
        // needs both the user's choice and this flag.
        boolean unlocked = Preferences.getInstance().getActivationKey().equals(KeyGenerator.activationCode);

        boolean shufflesq = shuffleQuestion && unlocked;
        boolean shufflesopt = shuffleOption && unlocked;

        QuizSession objectiveSession = null;
        QuizSession2 theorySession = null;

        if (paperType == 1 && objectiveSet.hasSelected()) {
            var xls = objectiveSet.getSelectedElements(ctx, basePath, key);
            var counts = objectiveSet.getSelectedCounts();
            var paths = objectiveSet.getSelectedPaths(basePath);
            List<String[]> topics = objectiveSet.getSelectedTopics();
            // Per-item selection flags are passed only when unlocked; otherwise QuizSession
            // receives null.
            Boolean[] selected = null;
            if (unlocked)
                selected = objectiveSet.getSelectedFlags();
            objectiveSession = new QuizSession(xls, counts, paths, shufflesq, shufflesopt, mode, topics, selected);

            if (objectiveSession.aborted) {
                Toast.makeText(ctx, objectiveSession.message, Toast.LENGTH_LONG).show();
                return null;
            }
        } else if (paperType == 2 && theorySet.hasSelected()) {
            var xmls = theorySet.getSelectedElements(ctx, basePath, key);
            var counts = theorySet.getSelectedCounts();
            var paths = theorySet.getSelectedPaths(basePath);
            List<String[]> topics = theorySet.getSelectedTopics();
            Boolean[] selected = null;
            if (unlocked)
                selected = theorySet.getSelectedFlags();

            theorySession = new QuizSession2(xmls, counts, paths, mode, topics);

            if (theorySession.hasError) {
                Toast.makeText(ctx, theorySession.errorMessage, Toast.LENGTH_LONG).show();
                return null;
            }
        }

        // Each inner session gets the unlocked flag after construction. The objective session also
        // gets the free-question allowance and the theory session the usage count.
        if (objectiveSession != null) {
            objectiveSession.unlocked = unlocked;
            objectiveSession.freeQuestions = AppState.getFreeQuestions();
        }

        if (theorySession != null) {
            theorySession.unlocked = unlocked;
            theorySession.usageCount = AppState.getUsageCount();
        }

        recordAttempt(ctx);
        // examTime is converted to whole seconds, which become the session's countdown length.
        int intSecs = Integer.valueOf(NumberUtils.toSeconds(examTime));
        // The user id becomes the session's subject, which ExamSession upper-cases and returns
        // from getPaperId.
        String id = userId;
        ExamSession session = new ExamSession(id, intSecs, objectiveSession, theorySession, mode, contentName);

        return session;
    }

    public boolean hasBothSets() {
        return hasObjective() && hasTheory();
    }

    public boolean hasObjective() {
        // Both checks rely on the settings' objective and theory text, and an empty string counts
        // as no set.
        return objectiveText.length() > 0;
    }

    public boolean hasTheory() {
        return theoryText.length() > 0;
    }

    public int getModeIndex() {
        return AppUtils.indexOf(MODES, examMode);
    }

    /**
     * A set whose text is empty is not rebuilt, so its field keeps whatever it held before.
     */
    public void loadSets(Context ctx) {
        if (objectiveText.length() > 0)
            objectiveSet = new ExamDocument(ctx, objectiveText);

        if (theoryText.length() > 0)
            theorySet = new ExamDocument(ctx, theoryText);

        currentSet = paperType == 1 ? objectiveSet : theorySet;
    }

}
