/*
 * Computes score statistics from one user's ScoreReport records, loaded at construction. It builds
 * per-session and per-subject series, per-subject and per-topic averages, and groups averages into
 * at most three bands with one-dimensional k-means. Each series and average method resets and
 * refills the earned and possible totals, so getScorePercent and formatPercent describe whichever
 * of those methods ran last. Metric 2 turns a score into a percentage of its possible total, and
 * metric 3 into score per minute. Topic averages apply only metric 2.
 */
package app.stats2;

import android.util.Pair;

import app.exam.ScoreReport;

import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScoreStatistics {
    List<ScoreReport> records;
    /**
     * Raw running totals, summed before any metric conversion. Before any series or average method
     * runs, both are zero, so getScorePercent yields NaN from 0/0 in double arithmetic.
     */
    Double earned = 0d, possible = 0d;

    public ScoreStatistics(String username){
        records = ScoreReport.loadAll(username, 1);
    }

    // One-dimensional k-means with three centroids; each cluster is sorted by descending score.
    public List<List<Pair<String, Double>>> clusterScores(Map<String, Double> scores) {
        // An empty map yields an empty list of clusters.
        if (scores.size() < 1) {
            return new ArrayList<>();
        }
        int k = 3;
        // maxScore starts at 0, so if every score is negative it stays 0.
        Double minScore = 1000000000d, maxScore = 0d;
        for (Double value : scores.values()) {
            if (value < minScore) {
                minScore = value;
            }
            if (value > maxScore) {
                maxScore = value;
            }
        }
        Double[] centroids = new Double[k];
        for (int i = 0; i < k; i++) {
            // Centroids start at the maximum, the midpoint and the minimum. For example, scores
            // ranging from 40 to 80 give centroids 80, 60 and 40.
            centroids[i] = maxScore - i * (maxScore - minScore) / 2;
        }
        Map<String, Integer> assignment = new LinkedHashMap<>();
        Map<Integer, List<Double>> clusterCollection = new LinkedHashMap<>();
        // The loop runs exactly ten reassign-and-update rounds with no convergence test. The
        // output uses the assignment from the last round.
        for (int epoch = 0; epoch < 10; epoch++) {
            assignment = new LinkedHashMap<>();
            clusterCollection = new LinkedHashMap<>();
            for (String key : scores.keySet()) {
                Double score = scores.get(key);
                int clusterIndex = 0;
                Double distance = 100000000d;
                for (int i = 0; i < k; i++) {
                    Double centroid = centroids[i];
                    Double interDistance = Math.abs(score - centroid);
                    // The strict comparison sends ties to the lower index. If all scores are
                    // equal, all three centroids coincide, every key lands in cluster 0, and one
                    // list is returned.
                    if (interDistance < distance) {
                        distance = interDistance;
                        clusterIndex = i;
                    }
                }
                assignment.put(key, clusterIndex);
                if (!clusterCollection.containsKey(clusterIndex)) {
                    clusterCollection.put(clusterIndex, new ArrayList<>());
                }
                clusterCollection.get(clusterIndex).add(score);
            }
            for (int i = 0; i < k; i++) {
                // A cluster that received no scores keeps its previous centroid instead of
                // dividing by zero.
                if (clusterCollection.containsKey(i)) {
                    Double sum = NumberUtils.sum(clusterCollection.get(i));
                    Double avg = sum / clusterCollection.get(i).size();
                    centroids[i] = avg;
                }
            }
        }
        List<List<Pair<String, Double>>> output = new ArrayList<>();
        // Clusters are emitted in index order and empty ones are skipped, so the output holds one
        // to three lists. Index 0 starts at the top score.
        for (int i = 0; i < k; i++) {
            if (clusterCollection.containsKey(i)) {
                List<Pair<String, Double>> outputList = new ArrayList<>();
                for (String key : assignment.keySet()) {
                    int clusterIndex = assignment.get(key);
                    if (clusterIndex != i) {
                        continue;
                    }
                    Double score = scores.get(key);
                    // Rounding to two decimals applies to the output only. Clustering used the
                    // unrounded values.
                    outputList.add(new Pair<>(key, NumberUtils.round(score, 2)));
                }
                Collections.sort(outputList, new Comparator<Pair<String, Double>>() {
                    @Override
                    public int compare(Pair<String, Double> o1, Pair<String, Double> o2) {
                        return -o1.second.compareTo(o2.second);
                    }
                });
                output.add(outputList);
            }
        }
        return output;
    }

    public boolean hasRecords(){
        return records.size() > 0;
    }

    public Double getScorePercent(){
        // Divides the totals from the last series or average call. A possible total of zero gives
        // NaN or infinity.
        return earned / possible * 100;
    }

    public String formatPercent(){
        Double p = getScorePercent();
        // Values below 10 other than 0 keep one decimal place, so 7.46 is shown to one decimal.
        // Anything else, such as 56.7, is shown as a whole number.
        if(p < 10 && p != 0){
            return NumberUtils.round(p, 1) + "%";
        }
        return (int)NumberUtils.round(p, 0).doubleValue() + "%";
    }

    // metric 2: percentage of the possible score, metric 3: score per minute, otherwise raw score
    public Pair<List<Double>, List<Double>> getSubjectSeries(String subject, int metric){
        List<Double> time = new ArrayList<>();
        List<Double> scores = new ArrayList<>();
        // The totals are reset so that they cover only the records this series includes.
        earned = possible = 0d;
        int sessions = 0;
        for(ScoreReport record: records){
            // isObjective picks which parallel arrays to read. Subjects, scores, totals and times
            // share the same index for a given subject.
            String[] subjects = record.isObjective() ? record.objectiveSubjects : record.theorySubjects;
            if(!AppUtils.contains(subjects, subject)){
                continue;
            }
            Double[] scoresArray = record.isObjective() ? record.objectiveScores : record.theoryScores;
            Double[] totalPossible = record.isObjective() ? record.objectiveTotals : record.theoryTotals;
            Double[] secondsSpent = record.isObjective() ? record.objectiveTimes : record.theoryTimes;
            int index = AppUtils.indexOf(subjects, subject);
            // The x values count only sessions that contain the subject, as 1, 2, 3 and so on, not
            // positions in records.
            sessions += 1d;
            time.add((double)sessions);
            // These locals shadow the fields. this.earned and this.possible accumulate the raw
            // values before the metric is applied.
            Double earned = scoresArray[index], possible = totalPossible[index], sec = secondsSpent[index];
            this.earned += earned;
            this.possible += possible;
            // A time of zero seconds counts as 1 so that metric 3 never divides by zero. For
            // example, 30 points in 120 seconds gives 30 / 120 * 60 = 15 per minute.
            sec = sec == 0 ? 1d : sec;
            if(metric == 2){
                earned = earned * 100 / possible;
            } else if(metric == 3){
                earned = earned / sec * 60;
            }
            scores.add(earned);
        }
        return new Pair<>(time, scores);
    }

    /**
     * Collects subject names from every record, removes duplicates and sorts them alphabetically.
     * It leaves the earned and possible totals untouched.
     */
    public List<String> getTopics(){
        List<String> topics = new ArrayList<>();
        for(ScoreReport record: records){
            String[] subjects = record.isObjective() ? record.objectiveSubjects : record.theorySubjects;
            topics.addAll(NumberUtils.toList(subjects));
        }
        topics = NumberUtils.distinct(topics);
        Collections.sort(topics);
        return topics;
    }

    public List<List<Pair<String, Double>>> getAverageScores(int metric){
        Map<String, Double> data = new LinkedHashMap<>();
        Map<String, Integer> count = new LinkedHashMap<>();
        earned = possible = 0d;
        for(ScoreReport record: records){
            String[] subjects = record.isObjective() ? record.objectiveSubjects : record.theorySubjects;
            Double[] scoresArray = record.isObjective() ? record.objectiveScores : record.theoryScores;
            Double[] totalPossible = record.isObjective() ? record.objectiveTotals : record.theoryTotals;
            Double[] secondsSpent = record.isObjective() ? record.objectiveTimes : record.theoryTimes;
            // i walks the parallel score arrays in step with the subjects loop.
            int i = 0;
            for(String subject: subjects){
                Double earned = scoresArray[i], possible = totalPossible[i], sec = secondsSpent[i];
                this.earned += earned;
                this.possible += possible;
                sec = sec == 0 ? 1d : sec;
                if(metric == 2){
                    earned = earned * 100 / possible;
                } else if(metric == 3){
                    earned = earned / sec * 60;
                }
                i += 1;
                // Sums the metric values and counts them per subject, then averages afterwards.
                // For example, 60 and 80 in two records average to 70.
                if(count.containsKey(subject)){
                    Double score = data.get(subject) + earned;
                    data.put(subject, score);
                    count.put(subject, count.get(subject) + 1);
                } else {
                    data.put(subject, earned);
                    count.put(subject, 1);
                }
            }
        }
        for(String subject: count.keySet())
        {
            Double score = data.get(subject) / count.get(subject);
            data.put(subject, score);
        }
        // Even a single subject is clustered, unlike in getTopicAverages.
        return clusterScores(data);
    }

    public List<List<Pair<String, Double>>> getTopicAverages(String topic, int metric){
        Map<String, Double> data = new LinkedHashMap<>();
        Map<String, Integer> count = new LinkedHashMap<>();
        earned = possible = 0d;
        for(ScoreReport record: records){
            Map<String, ? extends Map<String, Double[]>> topicScores = record.topicScores;
            // The argument selects an outer key of topicScores. Its value maps each sub-key to an
            // {earned, possible} array.
            if(!topicScores.containsKey(topic)){
                continue;
            }
            Map<String, Double[]> scores = topicScores.get(topic);
            for(String topic1: scores.keySet()){
                Double[] scoreTuple = scores.get(topic1);
                Double earned = scoreTuple[0];
                Double possible = scoreTuple[1];
                this.earned += earned;
                this.possible += possible;
                // Only metric 2 is applied here. Metric 3 and any other value keep the raw earned
                // score.
                if(metric == 2){
                    earned = earned * 100 / possible;
                }
                if(count.containsKey(topic1)){
                    Double score = data.get(topic1) + earned;
                    data.put(topic1, score);
                    count.put(topic1, count.get(topic1) + 1);
                } else {
                    data.put(topic1, earned);
                    count.put(topic1, 1);
                }
            }
        }
        for(String subject: count.keySet())
        {
            Double score = data.get(subject) / count.get(subject);
            data.put(subject, score);
        }
        // Fewer than two averaged entries return no clusters at all.
        if(data.size() <= 1){
            return new ArrayList<>();
        }
        return clusterScores(data);
    }

    /**
     * mode has the same meaning as metric elsewhere, but uses whole-record totals and time. Every
     * record counts as one session.
     */
    public Pair<List<Double>, List<Double>> getSessionSeries(int mode){
        List<Double> time = new ArrayList<>();
        List<Double> scores = new ArrayList<>();
        earned = possible = 0d;
        int sessions = 0;
        for(ScoreReport record: records){
            sessions += 1d;
            time.add((double)sessions);
            Double earned = record.totalScore, possible = record.totalPossible, sec = record.timeSpent;
            this.earned += earned;
            this.possible += possible;
            sec = sec == 0 ? 1d : sec;
            if(mode == 2){
                earned = earned * 100 / possible;
            } else if(mode == 3){
                earned = earned / sec * 60;
            }
            scores.add(earned);
        }
        return new Pair<>(time, scores);
    }

}
