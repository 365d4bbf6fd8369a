/*
 * Static, lazily created caches for the content catalog, dictionary, school catalogs per category,
 * mock exam and game group lists, shared across the process. Dictionary and school catalogs can be
 * built on an AsyncTask. Its background step runs the same lazy getters, and its completion step
 * hands the cached instance to an ItemListener on the main thread.
 */
package app.exam;

import android.os.AsyncTask;

import androidx.core.util.Pair;

import app.career.SchoolCatalog;
import app.challenge.MockExam;
import app.fame.FameGame;
import app.mapgame.MapCatalog;
import app.millionaire.MillionaireGame;
import app.quiz.ContentList;

import com.qualera.gen.AppConfig;
import com.qualera.gen.ItemListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Repository {
    static Map<SchoolCatalog.SchoolCategory, SchoolCatalog> schoolCatalogs = new HashMap<>();
    static ContentList catalog = null;
    static Map<String, List<String>> gameGroups = null;
    static MockExam mockExam = null;
    static Dictionary dictionary;
    /**
     * Tasks compare these boxed codes with ==, which works because the Pair carries these same
     * constant objects.
     */
    static final Integer TASK_LOAD_ALL = 1, TASK_LOAD_SET = 2;

    public static ContentList getCatalog(){
        if(catalog==null){
            catalog = ContentList.getInstance();
        }
        return catalog;
    }

    public static Dictionary getDictionary(){
        if(dictionary==null){ dictionary = new Dictionary(); }
        return dictionary;
    }

    public static void loadDictionary(ItemListener listener){
        new LoadTask().execute(new Pair<Integer, ItemListener>(TASK_LOAD_ALL, listener));
    }

    public static SchoolCatalog getSchoolCatalog(SchoolCatalog.SchoolCategory set){
        if(!schoolCatalogs.containsKey(set)){
            schoolCatalogs.put(set, new SchoolCatalog(set));
        }
        return schoolCatalogs.get(set);
    }

    /**
     * An already built category is delivered to the listener at once and synchronously; otherwise
     * it is built in the background.
     */
    public static void loadSchoolCatalog(SchoolCatalog.SchoolCategory set, ItemListener listener){
        if(isSchoolCatalogLoaded(set)){
            listener.onSchoolCatalogLoaded(getSchoolCatalog(set));
            return;
        }
        LoadTask task = new LoadTask();
        // The category travels in a field because the task's Pair only carries the task code and
        // listener.
        task.set = set;
        task.execute(new Pair<Integer, ItemListener>(TASK_LOAD_SET, listener));
    }

    private static class LoadTask extends AsyncTask<Pair<Integer, ItemListener>, Void, Pair<Integer, ItemListener>>{
        public SchoolCatalog.SchoolCategory set;

        @Override
        protected Pair<Integer, ItemListener> doInBackground(Pair<Integer, ItemListener>... lists) {
            Pair<Integer, ItemListener> alist = lists[0];
            Integer item = alist.first;
            if(item==TASK_LOAD_ALL){ getDictionary(); }
            else if(item==TASK_LOAD_SET){ getSchoolCatalog(set); }
            return alist;
        }

        @Override
        protected void onPostExecute(Pair<Integer, ItemListener> alist){
            Integer item = alist.first;
            if(item==TASK_LOAD_ALL){ alist.second.onDictionaryLoaded(getDictionary()); }
            else if(item==TASK_LOAD_SET){ alist.second.onSchoolCatalogLoaded(getSchoolCatalog(set)); }
        }
    }

    public static MockExam getMockExam(){
        if(mockExam ==null){
            mockExam = new MockExam();
        }
        return mockExam;
    }

    /**
     * Built once and cached; "Aggregate" is inserted at the front of the list returned by
     * allTopics, mutating that list.
     */
    public static Map<String, List<String>> getGameGroups(){
        if(gameGroups ==null){
            gameGroups = new LinkedHashMap<>();
            gameGroups.put("Exam Practice", ContentList.getInstance().allTopics());
            gameGroups.get("Exam Practice").add(0, "Aggregate");

            MapCatalog catalogGeo = new MapCatalog(AppConfig.mapConfigPath, "flags", "map");
            List<String> mapRegions = catalogGeo.collectRegionNames();
            gameGroups.put("Map Game", mapRegions);

            MillionaireGame millionaireGame = new MillionaireGame();
            gameGroups.put("Millionaire Game", millionaireGame.subjectNames);

            FameGame fameGame = new FameGame();
            gameGroups.put("Fame Game", fameGame.subjectNames);
        }

        return gameGroups;
    }

    /**
     * Loaded means the instance has been created, whether by a direct getter call or the
     * background task.
     */
    public static boolean isDictionaryLoaded(){ return dictionary!=null; }

    public static boolean isSchoolCatalogLoaded(SchoolCatalog.SchoolCategory set){
        return schoolCatalogs.containsKey(set);
    }
}
