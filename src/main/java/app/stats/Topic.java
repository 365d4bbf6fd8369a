/*
 * Loads the bundled TextData/topics.xml asset once into a static map keyed "topic: subtopic". Each
 * entry holds the names, class attributes and example questions. findTopic looks a topic up by
 * exact key or, failing that, by best keyword overlap. Instance methods format the examples, pick
 * a random one, or build search terms that include every topic key.
 */
package app.stats;

import android.content.Context;

import com.gallatec.qualera.AppController;
import com.qualera.gen.AppUtils;
import com.qualera.gen.AssetFiles;
import com.qualera.gen.NumberUtils;
import app.text.KeywordExtractor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Topic {

    public List<String> examples = new ArrayList<String>();
    public String topicName = "", subtopicName = "", topicClass = "", subtopicClass = "";
    static Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
    private static Random random = null;

    public Topic(String topic, String tClass, String subtopic, String stClass, List<String> topicExamples){
        topicName = topic;
        topicClass = tClass;
        subtopicName = subtopic;
        subtopicClass = stClass;
        examples = topicExamples;
    }

    public static Map<String, Topic> loadTopics(){

        // The static map is the cache, so an empty map means "not loaded". A file with no
        // subtopics is therefore reparsed on every call.
        if (topics.size() > 0) return topics;
        Context appCtx = AppController.getInstance().getApplicationContext();
        String topicsData = AssetFiles.readAssetText(appCtx, "TextData/topics.xml");

        Document xml = AppUtils.parseXml(topicsData);
        Element tree = xml.getDocumentElement();
        NodeList tNodes = tree.getElementsByTagName("topic");

        NodeList list;
        int s, subtopicLen, exampleLen, len = tNodes.getLength();
        String topic, tClass, subtopic, stClass;
        Element parent;

        for (int i = 0; i < len; i++){
            parent = (Element) tNodes.item(i);
            topic = parent.getAttribute("name");
            tClass = parent.getAttribute("class");
            list = parent.getElementsByTagName("stopic");
            subtopicLen = list.getLength();

            for (s = 0; s < subtopicLen; s++){
                // parent is reused for the subtopic element; the topic's name and class were
                // already read.
                parent = (Element) list.item(s);
                subtopic = parent.getAttribute("name");
                stClass = parent.getAttribute("class");

                // for each topic process the examples.
                List<String> texts = new ArrayList<String>();
                NodeList exampleList = parent.getElementsByTagName("example");
                exampleLen = exampleList.getLength();
                for (int e = 0; e < exampleLen; e++){
                    Element topicNode = (Element)exampleList.item(e);
                    String content = topicNode.getTextContent();
                    // Each example passes through HtmlFormat.applyReplacements with the comparison
                    // word map before it is stored.
                    content = HtmlFormat.applyReplacements(content, HtmlFormat.comparisonWordMap());
                    texts.add(content);
                }

                // A repeated topic and subtopic pair replaces the earlier entry but keeps its
                // original position in the LinkedHashMap.
                topics.put(topic + ": " + subtopic, new Topic(topic, tClass, subtopic, stClass, texts));
            }
        }
        return topics;

    }

    private static Random getRandom(){
        if (random == null) random = new Random();
        return random;
    }
    /**
     * A case-insensitive exact key match returns at once. Otherwise the key sharing the most words
     * wins, as found through KeywordExtractor and NumberUtils.intersection. The strict comparison
     * keeps the earliest key on ties, and null is returned when no key shares a word.
     */
    public static Topic findTopic(String term){
        // locate and initialize topic:
        String topicRef = term.toLowerCase();
        Topic topic = null;

        Map<String, Topic> lookup = loadTopics();
        List<String> words = KeywordExtractor.extractWords(topicRef, "");
        List<String> words2;
        List<String> matches;
        int len;

        len = 0;
        for (String key : lookup.keySet()){
            if (key.toLowerCase().equals(topicRef)) return lookup.get(key);
            words2 = KeywordExtractor.extractWords(key, "");
            matches = NumberUtils.intersection(words2, words);
            if (matches.size() > 0 && matches.size() > len){
                len = matches.size();
                topic = lookup.get(key);
            }
        }

        return topic;
    }

    public static List<String> getTopicNames(){
        Map<String, Topic> lookup = loadTopics();
        return NumberUtils.sortedCopy(lookup.keySet());
    }

    /**
     * Gives this topic's examples first, then every topic key in the order NumberUtils.sortedCopy
     * produces.
     */
    public List<String> getSearchTerms(){
        List<String> terms = new ArrayList<String>();
        terms.addAll(examples);
        terms.addAll(getTopicNames());
        return terms;
    }

    public String formatExamples(){
        String text = "";
        int index = 0;
        for (String example : examples){
            index++;
            // Each example becomes "\r\n1.  text\r\n", numbered from 1.
            text += "\r\n" + index + ".  " + example + "\r\n";
        }

        return text;
    }

    /**
     * The Random is created lazily and shared. nextInt throws IllegalArgumentException when there
     * are no examples.
     */
    public String pickRandomExample(){
        int pos = getRandom().nextInt(examples.size());
        return examples.get(pos);
    }
}
