/*
 * Models one timed competition round from its start time in Unix seconds, its length, its raw
 * question JSON and its stored Round record. Each status check reads the current clock on every
 * call: pending before the start, ongoing from the start up to the end, and ended after that, with
 * the scoreboard opening 1800 seconds after the end. The label, text and color getters branch on
 * these checks, so their results change over time while the fields stay the same. getQuestions
 * decodes the JSON only when it is called.
 */
package app.challenge;

import com.zenvotro.svggraphics.ColorParser;
import com.qualera.db.Round;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.Seconds;

public class Competition {
    private int round;
    /**
     * Seconds since the Unix epoch in UTC; getStartTime and getEndTime turn it into the device's
     * default zone.
     */
    private long startTime;
    private int durationSeconds;
    private String questionsJson;
    /**
     * The stored Round for this competition; getActionLabel and canSubmitResult read its started,
     * submitted and posted flags.
     */
    private Round record;

    public Competition(int round, long startTime, int durationSeconds, String questionsJson, Round record){
        this.round = round;
        this.startTime = startTime;
        this.durationSeconds = durationSeconds;
        this.questionsJson = questionsJson;
        this.record = record;
    }

    /**
     * The branches are checked in order. A round that is ongoing but already submitted and not yet
     * posted skips "Compete Now" and gets "Submit Result", because the scoreboard cannot be open
     * before the end.
     */
    public String getActionLabel() {
        if(isPending()){
            return "";
        }
        else if(isOngoing() && record.isSubmitted() == false){
            return "Compete Now";
        }
        else if(isScoreboardOpen() == false && record.isSubmitted() && record.posted == false){
            return "Submit Result";
        }
        else {
            return "View Scoreboard";
        }
    }


    public String getScoreboardMessage(){
        return String.format("You cannot view scoreboard until after " + this.getScoreboardTime().toString("hh:mm a"));
    }

    public boolean canSubmitResult() {
        // All three must hold: the scoreboard has opened, the round was started, and the record
        // has every subject.
        return this.isScoreboardOpen() && this.record.started && this.record.hasAllSubjects();
    }

    public boolean isScoreboardOpen(){
        DateTime now = DateTime.now();
        DateTime scoreTime = this.getScoreboardTime();
        // The comparison is strict, so at the exact scoreboard instant the scoreboard still counts
        // as closed.
        return now.getMillis() > scoreTime.getMillis();
    }

    public String getStartDateText() {
        return this.getStartTime().toString("MMM dd, yyyy hh:mm a");
    }

    public String getButtonText() {
        if(isPending()){
            return "View countdown";
        }
        else if(isOngoing()){
            return "Compete Now";
        }
        else{
            return "View result";
        }
    }

    /**
     * Has four cases: a countdown to the start, the time left, the end time alone once the
     * scoreboard is open, or the end time plus when the scoreboard opens.
     */
    public String getStatusText() {
        String text = "";
        if(this.isPending()){
            text = String.format("Compete in %s ", AppUtils.formatDuration(new Duration(DateTime.now(), this.getStartTime())));
        }
        else if(this.isOngoing()){
            text = "On Going" + String.format("\n%s: %s", "Time Left", NumberUtils.formatTime(this.getSecondsLeft()));
        }
        else if(this.isScoreboardOpen()){
            text = "Competition Ended on " + this.getEndTime().toString("MMM dd, yyyy hh:mm a");
        }
        else{
            DateTime end = this.getEndTime();
            text = "Competition Ended on " + end.toString("MMM dd, yyyy hh:mm a");

            // Uses the same 1800-second offset as getScoreboardTime. If only one of them changes,
            // this text stops matching isScoreboardOpen.
            DateTime score = end.plusSeconds(1800);
            text += "\nView scoreboard after " + score.toString("hh:mm a");
        }
        return text;
    }

    public DateTime getStartTime() {
        // Adds startTime to midnight UTC on 1970-01-01, then shows that instant in the default
        // zone. For example, startTime 3600 gives 01:00 UTC.
        return new DateTime(1970, 1, 1, 0, 0, 0, DateTimeZone.UTC).plusSeconds((int) this.startTime).withZone(DateTimeZone.getDefault());
    }

    public DateTime getEndTime() {
        return new DateTime(1970, 1, 1, 0, 0, 0, DateTimeZone.UTC).plusSeconds((int) this.startTime).plusSeconds(durationSeconds).withZone(DateTimeZone.getDefault());
    }

    /**
     * questionsJson is a JSON object whose "questions" entry is itself a JSON string. It is parsed
     * twice, and the result keeps only the requested subjects, in the order given.
     */
    public Map<String, List<String>>  getQuestions(List<String> subjects) {
        LinkedHashMap<String, Object> rs = new LinkedHashMap<>();
        Map<String, Object> data = AppConfig.gson.fromJson(questionsJson, rs.getClass());

        rs = new LinkedHashMap<>();
        Map<String, List<String>> questionData = AppConfig.gson.fromJson((String) data.get("questions"), rs.getClass());

        Map<String, List<String>> questionMap = new LinkedHashMap<>();
        for (String subject : subjects) {
            // A subject missing from the question data maps to null rather than being left out.
            questionMap.put(subject, questionData.get(subject));
        }
        return questionMap;
    }

    public String getStatus(){
        return this.isPending() ? "Pending" : (this.isOngoing() ? "Ongoing" : "Ended");
    }

    public int getStatusColor() {
        return ColorParser.parseColor(this.isPending() ? "#C8E6C9" : (this.isOngoing() ? "#FFECB3" : "#FFCDD2"));
    }

    public boolean isEnded(){
        DateTime now = DateTime.now();
        DateTime end = this.getEndTime();
        // Uses >=, so at the exact end instant the round counts as ended, which matches the < end
        // check in isOngoing.
        return now.getMillis() >= end.getMillis();
    }

    public boolean isOngoing(){
        DateTime now = DateTime.now();
        DateTime start = this.getStartTime();
        DateTime end = this.getEndTime();
        return now.getMillis() >= start.getMillis() && now.getMillis() < end.getMillis();
    }

    public boolean isPending(){
        DateTime now = DateTime.now();
        DateTime start = this.getStartTime();
        return now.getMillis() < start.getMillis();
    }

    public int getSecondsLeft(){
        // Subtracts the whole seconds elapsed since the start from the duration, and never goes
        // below 0. For example, a duration of 3600 with 600 seconds elapsed gives 3000.
        Seconds seconds = Seconds.secondsBetween(this.getStartTime(), DateTime.now());
        return Math.max(0, this.durationSeconds - seconds.getSeconds());
    }


    // The scoreboard opens 30 minutes after the round ends
    public DateTime getScoreboardTime(){
        return this.getEndTime().plusSeconds(1800);
    }

    public int getRound(){
        return this.round;
    }

    public Round getRecord() {
        return this.record;
    }

}
