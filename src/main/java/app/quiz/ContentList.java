/*
 * Loads every content package listed in an encrypted config file under a base path. The file's
 * data entry is a JSON array of descriptor strings, and each descriptor becomes one Content built
 * against the same base. A lazily created shared instance reads from the app's resource folder as
 * an asset. The other methods count, fetch, search by name and merge topics over the loaded list.
 */
package app.quiz;

import com.google.gson.Gson;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.AssetFiles;
import com.qualera.gen.Crypto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentList {
    static ContentList instance;
    List<Content> contents;
    String data ="";

    public ContentList(String base, String productName, boolean readAsset){
        // Outside assets, the files sit under base/productName/res, and that resolved base is also
        // what each Content receives.
        if (!readAsset) base=AppUtils.joinPath(base,productName,"res");
        String clpath=AppUtils.joinPath(base,"mconf.tdl");
        String xml=AssetFiles.readAssetEncoded(AppController.getInstance().getApplicationContext(), clpath, true);
        String cl="";
        try {

            cl= Crypto.decrypt(xml);
            // contents is created only after decryption and the data entry succeed. A null result,
            // or any exception thrown before that point and swallowed below, leaves contents null.
            if (cl==null) return;
            Map<String, String> map= new Gson().fromJson(cl, new LinkedHashMap<String,String>().getClass());
            data=map.get("data");
            // Each array entry is itself a JSON descriptor string that is handed to Content.
            List<String> ids= new Gson().fromJson(data, new ArrayList<String>().getClass());
            contents=new ArrayList<Content>();
            for (String id : ids){
                contents.add(new Content(id,base));
            }
        } catch (Exception e) {
        }
    }

    /**
     * The instance is created on the first call, with no synchronization.
     */
    public static ContentList getInstance(){
        if (instance==null)
            instance = new ContentList(AppConfig.resFolder,AppConfig.productShortName,true);
        return instance;
    }

    public int count(){
        return contents.size();
    }

    public Content first(){
        return contents.get(0);
    }

    public List<String> allTopics(){
        List<String> topics=new ArrayList<String>();
        for (Content content : contents){
            for (String topic : content.getTopics()){
                if (!topics.contains(topic))
                    topics.add(topic);
            }
        }
        return topics;
    }

    /**
     * Returns the first content whose name matches ignoring case, or null if none matches.
     */
    public Content findContent(String name){
        for (Content content : contents){
            if (content.name.equalsIgnoreCase(name))
                return content;
        }
        return null;
    }
}
