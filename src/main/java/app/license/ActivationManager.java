/*
 * Checks an activation key and reports the outcome. activate validates the key's length and
 * characters against app resources and compares it with KeyGenerator.activationCode. On a match it
 * saves the key to Preferences and sets AppConfig.activated. It leaves a message and a success
 * flag in public fields, which showResult passes to the static showDialog. The PIN flow also calls
 * showDialog to present server results.
 */
package app.license;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.gallatec.scholarsinfojamb.R;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.KeyGenerator;
import com.qualera.gen.Preferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivationManager {

    /**
     * Empty until activate runs; afterwards it holds the success text with tokens filled in, or
     * the failure text.
     */
    public String message = "";
    public boolean success = false;

    public String key;

    public ActivationManager(String key){
        this.key = key;
    }

    /**
     * Upper-cases the key, then requires its length to equal R.integer.ak_size exactly and every
     * character to belong to the R.string.pchar set. For example, an 11-character key fails on
     * length before the pattern is tried. A null key throws.
     */
    public static boolean isValidKeyFormat(String key){
        String u = key.toUpperCase();

        String pchars = AppController.getInstance().getString(R.string.pchar).toUpperCase();

        int ak_size = AppController.getInstance().getApplicationContext().getResources().
                getInteger(R.integer.ak_size);

        if (u.length() != ak_size) return false;

        // The allowed set is placed inside a negated character class, so any match means at least
        // one character outside the set. The resource text is inserted unescaped, so characters
        // with regex meaning in it alter the class.
        Pattern pattern = Pattern.compile("[^" + pchars + "]+");
        Matcher matcher = pattern.matcher(u);

        return !matcher.find();
    }

    public static void showDialog(Context context, String message, boolean success){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(success ? "Successful Activation" : "Oops...");
        builder.setMessage(message);

        DialogInterface.OnClickListener listener = null;
        String name = "Okay";

        // A success dialog cannot be dismissed by back or outside taps, and its only button ends
        // the process, so the new activation state takes effect on the next start. A failure
        // dialog gets an "Okay" button with no listener, which just closes it.
        if (success){
            builder.setCancelable(false);

            listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    System.exit(0);
                }
            };

            name = "Restart";
        }

        builder.setPositiveButton(name, listener);
        builder.show();
    }

    public boolean activate(){
        // validate key format
        if (isValidKeyFormat(key) && key.equals(KeyGenerator.activationCode)){
            message="[ProductName] is successfully activated!\n\n Transaction Details\nProduct Name: [ProductName]" +
                    "\nProduct Key: [ProductKey]" +
                    "\nActivation Key: [ActivationKey] \r\n\r\n" +
                    "You need to restart the app for it to take full effect.\r\n\r\n" +
                    "You are now set to learn differently!";

            // Fills product tokens such as [ProductName] and [ProductKey] from AppConfig;
            // [ActivationKey] is not handled there, so it is replaced with the key on the next
            // line.
            message = AppConfig.replaceTokens(message);

            message = AppUtils.replaceIgnoreCase(message, "[ActivationKey]", key);
            success=true;

            // save the activation key
            Preferences.getInstance().setActivationKey(key);

            // set the value of static variable to true
            AppConfig.activated = key.equals(KeyGenerator.activationCode);

        }else{
            // A badly formed key and a well-formed key that does not match produce the same
            // message.
            message="You provided an invalid activation key.";
            success=false;
        }

        return success;
    }

    /**
     * If called before activate, this shows an empty message as a failure.
     */
    public void showResult(Context context){
        showDialog(context, message, success);
    }
}
