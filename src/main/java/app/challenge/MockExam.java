/*
 * Builds the mock exam in its constructor. It reads an encoded asset, decrypts it and parses the
 * JSON, then creates one Competition per round, each paired with a Round from
 * Round.getOrCreateRounds. Several top-level values are JSON text themselves, so they are parsed a
 * second time. isLoaded reports true only once the whole constructor has finished.
 */
package app.challenge;

import com.gallatec.qualera.AppController;
import com.qualera.db.Round;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AssetFiles;
import com.qualera.gen.Crypto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MockExam {
    public String about = "";
    public int subjectCount = 0;
    public int competitionCount = 0;
    public List<String> subjects = new ArrayList<>();
    public List<String> competitionSubjects = new ArrayList<>();
    public List<Competition> competitions;
    public String[] subjectNames;
    public int duration = 0;
    private boolean loaded = false;

    public MockExam(){
        String path = AppConfig.ducPath;

        String result = AssetFiles.readAssetEncoded(AppController.getInstance().getApplicationContext(), path, true);
        String json = null;
        String salt = "2019mock";
        try {
            // A decryption exception is ignored and leaves json null.
            json = Crypto.decrypt(result, salt);
        } catch (Exception e) {
        }

        LinkedHashMap<String, Object> rs = new LinkedHashMap<>();
        Map<String, Object> data = AppConfig.gson.fromJson(json, rs.getClass());

        this.about = (String) data.get("about");
        // Counts are stored as strings in the JSON, so non-numeric text throws
        // NumberFormatException here.
        this.subjectCount = Integer.valueOf((String)data.get("no_subjects"));
        this.competitionCount = Integer.valueOf((String)data.get("no_competition"));
        this.subjects = AppConfig.gson.fromJson((String) data.get("subjects"), subjects.getClass());
        this.competitionSubjects = AppConfig.gson.fromJson((String) data.get("com_subjects"), competitionSubjects.getClass());

        List<String> competition = new ArrayList<>();
        competition = AppConfig.gson.fromJson((String) data.get("competition"), competition.getClass());

        Integer[] timeStamps = new Integer[competitionCount];
        // The parsed array replaces the pre-sized one, so its length comes from the "timeline"
        // data. The loop below indexes it up to competitionCount.
        timeStamps = AppConfig.gson.fromJson((String) data.get("timeline"), timeStamps.getClass());

        this.duration = Integer.valueOf((String) data.get("duration"));

        // Pads to subjectCount with empty names. For example, a subjectCount of 4 with 3
        // competition subjects gives a fourth name of "".
        this.subjectNames = new String[this.subjectCount];
        for (int i = 0; i < this.subjectCount; i++) {
            String name = "";
            if(i < competitionSubjects.size()){
                name = this.competitionSubjects.get(i);
            }
            this.subjectNames[i] = name;
        }

        this.competitions = new ArrayList<>();

        // Must return at least competitionCount rounds, because the loop indexes rounds.get(i).
        List<Round> rounds = Round.getOrCreateRounds(this.competitionCount, this.subjectNames);

        for (int i = 0; i < this.competitionCount; i++) {
            // Rounds are numbered from 1. Entry i of the timeline and of the competition list
            // supplies that round's start time and question JSON, and every round shares the same
            // duration.
            Competition competition1 = new Competition(i + 1, timeStamps[i], this.duration, competition.get(i), rounds.get(i));
            this.competitions.add(competition1);
        }

        this.loaded = true;

    }

    public boolean hasMissingSubjects(){
        // True exactly when subjectNames was padded with empty names.
        return this.subjectCount > this.competitionSubjects.size();
    }

    public boolean isLoaded(){
        return this.loaded;
    }

}
