/*
 * Models one numbered round with its totals, dates and a JSON array of subject names, and persists
 * rounds through RoundDao. The subjects field holds Gson-produced JSON text, which getSubjectList,
 * getSubjectsText, hasAllSubjects and getSummary each parse back. getOrCreateRounds reads and
 * inserts directly on the calling thread, while saveRound and saveRounds hand the update to a
 * BackgroundRunner and report through an optional callback.
 */
package com.qualera.db;

import com.google.gson.Gson;
import com.qualera.gen.BackgroundRunner;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Round {

    public long id;

    public long resultId;
    public int round;
    public double totalScore;
    public int totalTimeSpent;
    public double totalMark;
    public long entryDate;
    public long submitDate;

    /**
     * JSON array text of subject names, written by setSubjects and getOrCreateRounds.
     */
    public String subjects = "";

    public boolean started = false;
    public boolean posted = false;

    public String getSummary(){

        List<String> subjects = getSubjectList();

        // Each subject counts as 100 points: with 2 subjects, totalScore 45 and totalMark 60 the
        // aggregate is 2*100*45/60 = 150, shown as 150/200; a non-positive totalMark gives 0
        // instead of dividing by zero.
        double aggregate = totalMark <=0 ? 0 : subjects.size() * 100 * totalScore / totalMark;


        return String.format("Score: %.0f/%.0f\nAggregate: %.0f/%.0f\nTime Spent: %s",
                totalScore, totalMark, aggregate, subjects.size() * 100.0, NumberUtils.formatTime(totalTimeSpent)
                );
    }


    public String getSubjectsText(){
        Gson gson = new Gson();
        List<String> subjects = new ArrayList<>();
        try {
            // Parse failures are ignored and the list stays empty.
            subjects = gson.fromJson(this.subjects, subjects.getClass());
        } catch (Exception e){

        }
        for (int i = 0; i < subjects.size(); i++) {
            String subject = subjects.get(i);
            // Null or empty entries are shown as the placeholder text, one subject per line.
            if(subject == null || subject.length() == 0){
                subject = "Not Set";
            }
            subjects.set(i, subject);
        }
        return NumberUtils.join(subjects, "\n");
    }

    public List<String> getSubjectList(){
        Gson gson = new Gson();
        List<String> subjects = new ArrayList<>();
        return gson.fromJson(this.subjects, subjects.getClass());
    }

    public boolean isSubmitted() {
        // Both 0 and 1 count as not submitted.
        return submitDate > 1;
    }

    public boolean hasAllSubjects() {
        // True for an empty list; false as soon as any entry is null or empty.
        for (String subject : getSubjectList()) {
            if(subject == null || subject.length() == 0){
                return false;
            }
        }
        return true;
    }


    public static List<Round> getOrCreateRounds(int rounds, String[] subjectList) {
        List<Round> list = new ArrayList<>();
        AppDB db = AppDB.getInstance();
        RoundDao roundDao = db.getRoundDao();

        List<Round> rs = db.getRoundDao().getAll();
        // Keyed by round number; if two stored rows share a number, the later one in the query
        // result replaces the earlier.
        Map<Integer, Round> roundMap = new HashMap<>();

        for (Round round : rs) {
            roundMap.put(round.round, round);
        }

        Gson gson = new Gson();
        // Rounds numbered 1 to rounds are returned in order; stored rows with higher numbers are
        // left out, and each missing number gets a new row with the given subjects and an entry
        // date in seconds.
        for (int i = 1; i <= rounds; i++) {
            Round round;
            if(!roundMap.containsKey(i)){
                round = new Round();
                round.round = i;

                round.subjects = gson.toJson(subjectList);

                round.entryDate = System.currentTimeMillis()/1000L;
                // The id returned by insert is kept so later updates find the row.
                round.id = roundDao.insert(round);
            } else {
                round = roundMap.get(i);
            }
            list.add(round);
        }
        return list;
    }

    public void setSubjects(List<String> subjects) {
        this.subjects = new Gson().toJson(subjects);
    }

    public static void saveRound(Round round, AppDB.Callback callback) {
        List<Round> list = new ArrayList<>();
        list.add(round);
        saveRounds(list, callback);
    }

    public static void saveRounds(List<Round> list, AppDB.Callback callback) {
        BackgroundRunner.TaskCallback taskCallback =  new BackgroundRunner.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {
                if(callback != null){
                    callback.onResult(null);
                }
            }

            @Override
            public void doInBackground() {
                AppDB.getInstance().getRoundDao().updateAll(list);
            }
        };
        BackgroundRunner runner = new BackgroundRunner(taskCallback);
        runner.runInBackground();

    }




}
