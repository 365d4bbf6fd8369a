package com.qualera.gen;

import android.content.Context;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.scholarsinfojamb.R;
import com.gallatec.qualera.AppController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppConfig {
    public static String appName = "QualeRa";
    public static String repFolderPath = "";
    public static String repFolder = "rep";

    public static String countriesFile = "countries.txt";
    public static String currencyFile = "currency.txt";
    public static final String mapConfigPath = AppUtils.joinPath("map","map.conf");
    public static Map<String, CurrencyRate> countryRates = new HashMap<>();
    public static ArrayList<String> countryNames = new ArrayList<>();

    // The app's REST server; a run or test points it elsewhere with -Dapp.server=<url> or by setting it
    public static String serverUrl = System.getProperty("app.server", "https://restapi.app.example");
    public static String productKey;
    // the activation secret KeyGenerator mixes into every activation code
    public static final String encodingKey = "Q7uAlerA#2019!kEy";
    public static String activationKey;
    public static boolean activated;
    public static String productId;
    public static boolean isActivated(){
        return activated;
    }


    public static String authorId;
    public static String productName;
    public static String productShortName;

    public static String productVersion;
    public static String revision = "1";
    public static String supportEmail = "";
    public static String supportPhone = "08000000001, 08000000002";
    public static String facebookPage = "https://social.example/examplelearning";
    public static String aboutText = "";
    public static String websitePages = "";
    public static String smsParserNumber = "08000000003";
    public static String examName = "";
    public static String unitPrice = "1500";
    public static String questionCount;
    public static String platform = "ANDROID";
    public static String storageDirName = "examplelearning";
    public static String bankAccount =
            "Bank Name: GTBank\r\n" +
            "Account Number: 0000000001\r\n" +
            "Account Name: Example Learning Co\r\n" +
            "Account Type: Current\r\n\r\n" +
            "Bank Name: Zenith\r\n" +
            "Account Number: 0000000001\r\n" +
            "Account Name: Example Learning Co\r\n" +
            "Account Type: Current";

    public static String office = "";
    public static String appLink = "";
    public static String productData;
    public static Boolean allowPin = true;
    public static Boolean allowBuy = true;
    public static Boolean allowSalesPointPay = true;
    public static Boolean allowCardPay = true;
    public static Boolean allowBankPay = true;
    public static Boolean allowExtra = true;
    // chat menu gates (ActivationFlow.isHidden): buying entries follow AllowBuy, PIN entries AllowPin; no trial entries
    public static boolean restrictedKeysAllowed = false;
    public static boolean hiddenEntriesFlag() {return !allowBuy;}
    public static boolean lockedEntriesEnabled() {return allowPin;}

    public static List<String> bankNames = new ArrayList<>();
    /**
     * These checks are valid only after loadConfig has set productShortName; before that they
     * throw.
     */
    public static boolean isUtme() {return productShortName.equalsIgnoreCase("utme");}
    public static boolean isSsce() {return productShortName.equalsIgnoreCase("ssce");}
    public static boolean isNcee() {return productShortName.equalsIgnoreCase("ncee");}
    public static boolean isJsce() {return productShortName.equalsIgnoreCase("jsce");}
    public static boolean isUtmeOrSsce() { return isUtme() || isSsce();}
    public static boolean isKnownExam() {return isUtme() || isSsce() || isJsce() || isNcee();}

    public static LinkedHashMap<String, String> bankMap = new LinkedHashMap<>();

    public static String resFolder = "res";
    public static String miscFolder = "misc";
    public static String settingsFile = "ssetting.tds";
    public static String configFile = "mconf.tdl";
    public static boolean configLoaded;

    public static String notActivatedPractice = "";
    public static String notActivatedDictionary = "";

    public static Gson gson = new Gson();

    public static final String ducPath = AppUtils.joinPath("app", "duc.txt");
    public static final String vadPath = AppUtils.joinPath("app", "vad.txt");


    public static boolean gcontAvailable = true;
    public static boolean dataReady = true;
    public static boolean literatureAvailable = true;
    public static boolean ducAvailable = true;
    public static boolean vadAvailable = true;
    public static File getStorageDir(){
        File storageDir = AppController.getInstance().getExternalFilesDir(storageDirName);
        if(!storageDir.exists()) storageDir.mkdirs();
        return storageDir;
    }

    /**
     * Timestamps have one-second resolution, so two graphs saved in the same second get the same
     * name.
     */
    public static String graphFileName(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return "graph_" + formatter.format(new Date()) + ".png";
    }

    public static String getPlayStoreLink() {
        return "https://play.google.com/store/apps/details?id=" + AppController.getInstance().getPackageName();
    }

    /**
     * Splits on any run of characters other than digits and '+'. With intl, a number lacking '+'
     * loses its first character and gains +234. For example "08000000001, 08000000002" becomes
     * "+2348000000001, +2348000000002". With intl, an empty supportPhone throws in substring(1).
     */
    public static String formatPhoneNumbers(boolean intl){
        String phone = "";
        String[] split = supportPhone.replace(" ","").split("[^\\d\\+]+");
        for(String num: split){
            String suffix = phone.length()>0? ", " : "";
            phone = phone + suffix;
            phone = phone + (intl && !num.startsWith("+") ? "+234" + num.trim().substring(1) : num.trim());
        }
        return phone;
    }

    /**
     * Depends on countryRates from loadConfig. An empty country falls back to NIGERIA, and a name
     * with no rate falls back to UNITED STATES. A NullPointerException follows if that is missing
     * too. The country must be upper-case to match the keys.
     */
    public static String formatPrice(){
        double price = Double.valueOf(AppConfig.unitPrice);
        String country = com.qualera.db.User.getCurrent().country;
        if(country == null || country.length()==0) country = "NIGERIA";
        CurrencyRate rate = countryRates.containsKey(country)?countryRates.get(country):countryRates.get("UNITED STATES");
        return rate.format(price);
    }

    /**
     * Default-country users keep the NGN amount unconverted. Everyone else is converted with the
     * UNITED STATES rate and labelled USD, whatever their own country.
     */
    public static Pair<String, Double> convertedPrice(){
        double price = Double.valueOf(AppConfig.unitPrice);
        String currency = "USD";
        if(com.qualera.db.User.getCurrent().isDefaultCountry()){
            currency = "NGN";
        } else {
            CurrencyRate rate = countryRates.get("UNITED STATES");
            price = rate.convert(price);
        }
        return new Pair<>(currency, price);
    }

    public static String getWhatsAppUrl(){
        return String.format("https://wa.me/%s", getInternationalPhone());
    }

    /**
     * Uses only the first number, with the same +234 rule: "08000000001" becomes "+2348000000001".
     * With format, an empty phone throws in substring(1).
     */
    public static String formatInternationalPhone(boolean format){
        String phone = "";
        String[] split = supportPhone.replace(" ","").split("[^\\d\\+]+");
        if(split.length>0){
            phone = split[0];
        }
        return format && !phone.startsWith("+") ? "+234" + phone.substring(1) : phone;
    }

    public static String getInternationalPhone(){
        return formatInternationalPhone(true);
    }

    public static String getSmsParserNumber(){
        String[] split = smsParserNumber.replace(" ","").split("[^\\d\\+]+");
        return split.length>0?split[0]:"";
    }

    public static void showBookmarkDialog(Context context, com.qualera.db.Bookmark bookmark){
        // The bookmark is saved before the dialog appears, and the dialog is shown whatever the
        // save does.
        com.qualera.db.Bookmark.save(bookmark, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.bookmark_name);
        builder.setPositiveButton(R.string.got_it, null);
        builder.setMessage(context.getString(R.string.bookmark_just_added));
        builder.show();
    }

    public static String getProductId(){
        return AppConfig.productShortName.toLowerCase() + AppConfig.productVersion;
    }

    /**
     * Each topic is retried on every call until a success is stored, because a failed task stores
     * false. authorId and productVersion are set by loadConfig before it calls this.
     */
    public static void subscribeToTopics(){
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        Preferences preferences = Preferences.getInstance();

        if(!preferences.isAuthorTopicSubscribed()){
            messaging.subscribeToTopic(authorId).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Preferences.getInstance().setAuthorTopicSubscribed(task.isSuccessful());
                }
            });
        }

        if (!preferences.isVersionTopicSubscribed()) {
            messaging.subscribeToTopic(productVersion).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Preferences.getInstance().setVersionTopicSubscribed(task.isSuccessful());
                }
            });
        }

        if (!preferences.isPackageTopicSubscribed()) {
            String packageName = AppController.getInstance().getPackageName();
            messaging.subscribeToTopic(packageName).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Preferences.getInstance().setPackageTopicSubscribed(task.isSuccessful());
                }
            });
        }
    }

    /**
     * On failure nothing is stored, so the token stays empty and loadConfig requests it again the
     * next time it runs.
     */
    public static void fetchToken(){
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                String token = task.getResult();
                Preferences.getInstance().setNotifyToken(token);
            }
        });
    }

    public static void initialiseState(){
        Preferences preferences = Preferences.getInstance();

        // A stored first-launch time of 0 marks the first launch, so the welcome messages show
        // only once.
        if(preferences.getFirstLaunchTime()==0){
            preferences.saveFirstLaunchTime();

            app.alerts.WelcomeMessages.showWelcomeMessages();
        }
    }

    public static String[] holdValues;

    /**
     * Loads once per process: configLoaded is set only as the last step, so any exception leaves
     * it false and the next call starts over. Fields assigned before the failure keep their new
     * values. bankMap and bankNames are only ever added to, never cleared.
     */
    public static void loadConfig(){
        Context context = AppController.getInstance();

        if(configLoaded) return;

        String asset = AssetFiles.readAssetEncoded(context, AppConfig.resFolder + "/" + AppConfig.configFile, true);
        try {
            String decrypted = Crypto.decrypt(asset);
            Gson gson = new Gson();
            Map<String,String> config = gson.fromJson(decrypted, new HashMap().getClass());

            AppConfig.countryRates = new HashMap<>();
            // Each entry holds "currency" and "rate". Without type info Gson builds LinkedTreeMap
            // values, hence the cast below. Keys are upper-cased so lookups must use names like
            // "NIGERIA".
            Map<String, Map<String, String>> rates = gson.fromJson(AssetFiles.readAssetText(context, "app/" + AppConfig.currencyFile), new HashMap<String, Map<String, String>>().getClass());
            for(String key: rates.keySet()){
                LinkedTreeMap value = (LinkedTreeMap) rates.get(key);
                AppConfig.countryRates.put(key.toUpperCase(), new CurrencyRate((String) value.get("currency"), NumberUtils.toDouble(value.get("rate"))));
            }

            AppConfig.countryNames = new ArrayList<>();
            Map<String, String> countries = gson.fromJson(AssetFiles.readAssetText(context, "app/" + AppConfig.countriesFile), new LinkedHashMap<String, String>().getClass());
            for(String name: countries.values()){
                AppConfig.countryNames.add(name.toUpperCase());
            }

            AppConfig.productName =  config.get("ProductName");
            AppConfig.productShortName =  config.get("ProductShortName");
            AppConfig.productVersion  =  config.get("ProductVersion");
            AppConfig.authorId  =  config.get("AuthorID");
            if(config.containsKey("Revision"))
                AppConfig.revision = config.get("Revision");

            AppConfig.supportEmail = config.get("SupportEmailAddress");
            AppConfig.supportPhone = config.get("SupportPhoneNumber");
            AppConfig.facebookPage = config.get("FacebookPage");
            String color1 = config.get("PrimaryColor");
            String color2 = config.get("SecondaryColor");
            String menuColor = config.get("MenuColor");
            AppConfig.aboutText = config.get("About");
            // WebsitePages must be present; trim() on a missing value throws and aborts the whole
            // load.
            AppConfig.websitePages = config.get("WebsitePages").trim();
            AppConfig.smsParserNumber = config.get("SMSParserNumber");
            AppConfig.examName = config.get("ExamName");
            bankAccount = config.get("BankAccount");
            office = config.get("Office");
            AppConfig.appLink = AppConfig.getPlayStoreLink();

            // A missing key gives false, so an absent flag turns off a feature whose field
            // defaults to true.
            AppConfig.allowPin = Boolean.valueOf(config.get("AllowPin"));
            AppConfig.allowBuy = Boolean.valueOf(config.get("AllowBuy"));
            AppConfig.allowSalesPointPay = Boolean.valueOf(config.get("AllowSalesPointPay"));
            AppConfig.allowCardPay = Boolean.valueOf(config.get("AllowCardPay"));
            AppConfig.allowBankPay = Boolean.valueOf(config.get("AllowBankPay"));

            // Lines are split on CRLF. A line with exactly one '|' adds an entry, for example
            // "A|B" maps A to B; all other lines are skipped.
            if(websitePages.length() > 0){
                String[] websitePages = AppConfig.websitePages.split(Pattern.quote("\r\n"));
                for(String item: websitePages){
                    String[] split = item.split(Pattern.quote("|"));
                    if(split.length == 2) {
                        bankMap.put(split[0], split[1]);
                    }
                }
            }

            AppConfig.unitPrice = config.get("UnitPrice");
            AppConfig.questionCount = config.get("questioncount");
            String objectiveQuestionCount = config.get("objective_questioncount");
            String theoryQuestionCount = config.get("theory_questioncount");
            // For example "UTME" + "2" gives "UTME2". getProductId() lower-cases the short name,
            // giving "utme2" instead.
            Preferences.productId = productId = AppConfig.productShortName + AppConfig.productVersion;

            // The alternate support details are applied after the config values are read, so they
            // win. They are also applied before replaceTokens, so the substituted texts show them.
            if(Preferences.getInstance().useAlternateSupport()){
                AppConfig.bankAccount = "Bank Name: GTBank\n" +
                        "Account Name: Example Learning Co\n" +
                        "Account Number: 0000000002\n" +
                        "Account Type: Current";

                AppConfig.supportPhone = "08000000001";
                AppConfig.supportEmail = "support@examplelearning.example";
            }

            // These four inputs and the alphabet must be set before refreshKeys(), because
            // deviceId and activationCode are read straight after it. activated is true only when
            // the stored key equals that freshly computed code.
            KeyGenerator.secretPrefix = AppConfig.productName;
            KeyGenerator.licenseCode = AppConfig.productShortName;
            KeyGenerator.secretMiddle = AppConfig.productVersion;
            KeyGenerator.secretSuffix = AppConfig.authorId;
            KeyGenerator.alphabet = context.getString(R.string.pchar);
            KeyGenerator.refreshKeys();
            AppConfig.productKey = KeyGenerator.deviceId;
            AppConfig.activationKey = Preferences.getInstance().getActivationKey();
            AppConfig.activated = AppConfig.activationKey.equals(KeyGenerator.activationCode);

            AppConfig.initialiseState();

            Preferences.getInstance().refresh();

            String token = Preferences.getInstance().getNotifyToken();
            if(token.length()==0) AppConfig.fetchToken();

            AppConfig.notActivatedPractice = context.getString(R.string.not_activated_practice);
            AppConfig.notActivatedDictionary = context.getString(R.string.dictionary_not_activated);
            // UnitPrice must be a whole number here. A value like "1500.00" passes Double.valueOf
            // in formatPrice but throws at this point, which aborts the load.
            NumberUtils.applyUnitPrice(Integer.valueOf(config.get("UnitPrice")));

            // Substitution runs only after productKey, unitPrice, bankAccount and appLink are set,
            // since they feed the tokens.
            aboutText = AppConfig.replaceTokens(aboutText);
            notActivatedPractice = AppConfig.replaceTokens(notActivatedPractice);
            notActivatedDictionary = AppConfig.replaceTokens(notActivatedDictionary);

            AppConfig.productData = config.get("data");

            // A missing "data" key makes fromJson return null, so holdValues becomes null.
            holdValues = gson.fromJson(productData, (holdValues = new String[]{"hold"}).getClass());

            AppConfig.dataReady = app.career.SchoolCatalog.isDataAvailable();
            AppConfig.gcontAvailable = AssetFiles.assetExists("app/gcont.txt");
            AppConfig.literatureAvailable = AssetFiles.assetExists("app/lit.txt");
            AppConfig.ducAvailable = AssetFiles.assetExists(ducPath);

            repFolderPath = AppUtils.joinPath(repFolder);
            AppConfig.vadAvailable = AssetFiles.assetExists(AppUtils.joinPath(repFolderPath, configFile));

            // A line "Bank Name: GTBank" yields "GTBank". The capture takes only word characters
            // and spaces, so trailing spaces are kept and it stops at punctuation.
            String[] lines = AppConfig.bankAccount.split("\r?\n");
            for(String line: lines){
                Pattern reg = Pattern.compile("bank\\s+name:?\\s?([\\w\\s]+)", Pattern.CASE_INSENSITIVE);
                Matcher matcher = reg.matcher(line);
                if(matcher.find()){
                    bankNames.add(matcher.group(1));
                }
            }

            // The result is discarded. A missing rate throws here, before configLoaded is set.
            formatPrice();

            subscribeToTopics();

            configLoaded = true;
        } catch (Exception e){
            // on failure the configuration stays unloaded
        }
    }

    public static String buildScoreHtml(String total, String time, String gradeLabel){
        String scoreLabel = String.format("<span style='margin:0;padding:3px 3px 3px 3px;background:#8BC34A;'> <b>Score:</b> %1$s </span>", total);
        String timeSpentLabel = String.format("<span style='margin:0;padding:3px 3px 3px 3px;background:#8BC34A;'> <b>Time Spent:</b> %1$s </span>", time);

        String body = String.format("%1$s <span>&nbsp</span> %2$s", scoreLabel, timeSpentLabel);

        String html = String.format("<div style='color:#000000;font-size:12px;font-weight:normal;font-family:verdana;padding:0;margin:0;'>%1$s</div>", body);

        return html;
    }

    public static boolean isActivated(Context context){
        return activated;
    }



    /**
     * Characters already in pchar are kept. Any other character maps to pchar[(code - 48) %
     * length], so '0' maps to the first character and '1' to the second. Characters below '0' give
     * a negative index and charAt throws.
     */
    public static String toPcharAlphabet(String input){
        input = input.toUpperCase();
        Context context = AppController.getInstance().getApplicationContext();
        String mapFrom = context.getString(R.string.pchar);
        int alphabetLength = mapFrom.length();
        int questionLength = input.length();

        String newQuestion = "";
        for(int i=0; i<questionLength; i++){
            char mapTo = 'a';
            int index = -1;
            char c = input.charAt(i);

            if(mapFrom.contains(String.valueOf(c))){
                newQuestion += c;
                continue;
            }

            int val = (int)c - 48;
            index =  val % alphabetLength;

            mapTo = mapFrom.charAt(index);
            newQuestion += mapTo;
        }
        input = newQuestion;

        return input;
    }

    public static Map<String, String> getActivationParams(){
        Map<String, String> params = new HashMap<>();
        params.put("product_name", AppConfig.productShortName);
        params.put("product_key", AppConfig.productKey);
        params.put("product_version", AppConfig.productVersion);
        params.put("activation_key",  AppConfig.activationKey);
        params.put("app_id", AppController.getInstance().getPackageName());
        String token = Preferences.getInstance().getNotifyToken();
        params.put("notify_token", token);
        return params;
    }

    /**
     * tokens and values are parallel arrays and must keep the same order and length. Matching is
     * literal and case-insensitive. Values are inserted literally, with null becoming "". The
     * replacements run in sequence, so a value that contains a later token is replaced in turn.
     */
    public static String replaceTokens(String source){
        String TERMS_AND_CONDITIONS = "[TermsAndConditions]";
        String SUPPORT_EMAIL = "[SupportEmailAddress]";
        String SUPPORT_PHONE = "[SupportPhoneNumber]";
        String SMS_PARSER_NUMBER = "[SMSParserNumber]";
        String PRODUCT_KEY = "[ProductKey]";
        String PRODUCT_NAME = "[ProductName]";
        String PRODUCT_SHORT_NAME = "[ProductShortName]";
        String PRODUCT_VERSION = "[ProductVersion]";
        String UNIT_PRICE= "[UnitPrice]";
        String EXAM_NAME= "[ExamName]";
        String DEVICE = "[Device]";
        String STATES = "[States]";
        String BANK_ACCOUNT = "[BankAccount]";
        String OFFICE = "[Office]";
        String DOWNLOAD_LINK = "[DownloadLink]";

        String[] tokens = new String[]{
                TERMS_AND_CONDITIONS,
                SUPPORT_EMAIL,
                SUPPORT_PHONE,
                SMS_PARSER_NUMBER,
                PRODUCT_KEY,
                PRODUCT_NAME,
                PRODUCT_SHORT_NAME,
                PRODUCT_VERSION,
                UNIT_PRICE,
                EXAM_NAME,
                DEVICE,
                STATES,
                BANK_ACCOUNT,
                OFFICE,
                DOWNLOAD_LINK
        };

        String[] values = new String[]{
                LicenseTexts.licenseHelpText,
                supportEmail,
                AppConfig.supportPhone,
                AppConfig.smsParserNumber,
                productKey,
                productName,
                AppConfig.productShortName,
                AppConfig.productVersion,
                AppConfig.formatPrice(),
                AppConfig.examName,
                AppConfig.platform,
                AppUtils.states,
                AppConfig.bankAccount,
                AppConfig.office,
                AppConfig.appLink
        };

        for(int i=0; i<values.length; i++){
            String token = tokens[i];
            String value = values[i];
            Pattern pattern = Pattern.compile(Pattern.quote(token), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(source);
            source = matcher.replaceAll(Matcher.quoteReplacement(value == null ? "" : value));
        }
        return source;
    }
}
