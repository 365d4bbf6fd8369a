/*
 * Handles activation by PIN by normalising and checking a PIN and phone number. It then either
 * asks the server through ApiClient or builds an SMS request for the SMS parser number. On a
 * successful server response, the returned activation key is handed to ActivationManager, whose
 * outcome decides whether the caller's HttpCallback gets onSuccess or onFailure. showOfflineDialog
 * and sendActivationSms offer the SMS route, which needs only the PIN.
 */
package app.license;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.api.ApiClient;
import app.api.ApiResponse;
import app.api.ResponseCallback;
import com.gallatec.scholarsinfojamb.R;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.HttpClient;
import com.qualera.gen.SmsSender;

import java.util.regex.Pattern;

public class PinActivation
{
    public String pin = "";
    public String phoneNumber = "";
    public boolean valid = false;
    public String message = "";

    public PinActivation(String pin, String phoneNumber)
    {
        // Uppercased with all spaces removed, so ab 12 cd becomes AB12CD before validation or use;
        // the pin must be non-null.
        this.pin = pin.toUpperCase().replace(" ", "");
        this.phoneNumber = phoneNumber;
    }

    public static boolean isValidPin(String pin)
    {
        // Uppercased again because this static check can also be called with raw input.
        pin = pin.toUpperCase();
        String pinCharacters = AppController.getInstance().getString(R.string.pchar).toUpperCase();

        // The allowed characters from the pchar resource are placed unescaped inside a negated
        // class, so find succeeds on the first character outside the set. Characters with meaning
        // inside brackets, such as a hyphen between two others, change the class.
        String regex = "[^" + pinCharacters + "]+";
        int pinSize = AppController.getInstance().getResources().getInteger(R.integer.pin_size);

        // Valid only when the length equals the pin_size resource and no outside character is
        // found. For example, with a size of 4, a four-character PIN made only of allowed
        // characters passes, while a three-character one fails on length alone.
        return pin.length() == pinSize && !Pattern.compile(regex).matcher(pin).find();
    }

    public static void showOfflineDialog(final Context context, final String pin)
    {
        // An empty phone number is enough because only the PIN goes into the SMS.
        final PinActivation manager = new PinActivation(pin, "");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Hmm...");
        builder.setNegativeButton("Close", null);

        builder.setPositiveButton("Send SMS", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                SmsSender.send(context, manager.buildActivationSms(),
                        AppConfig.getSmsParserNumber());
            }
        });

        builder.setMessage("It seems your device is not connected to the internet. We need to check if your PIN is valid. You can either connect to the internet and try again " +
                "or send your request via SMS. If you choose to send your request via SMS, you will most likely get a reply containing your activation key within a minute.");

        builder.show();
    }

    public boolean validateInput()
    {
        if (!isValidPin(pin))
        {
            valid = false;
            message = "You provided an invalid PIN. Please check and retry.";
            return false;
        }

        if (!AppUtils.isValidPhone(phoneNumber))
        {
            valid = false;
            message = "You provided an invalid mobile number. Please correct it.";
            return false;
        }

        return true;
    }

    public  String buildActivationSms()
    {
        String message = AppConfig.replaceTokens("ACTIVATE * [ProductShortName] * [ProductKey] * [PIN]");
        // Tokens are filled first and [PIN] last; Pattern.quote makes the brackets literal rather
        // than a character class.
        return message.replaceAll(Pattern.quote("[PIN]"), pin);
    }

    public  boolean requestActivation(final Context ctx, final HttpClient.HttpCallback callback)
    {
        if (!validateInput())
        {
            valid = false;
            return false;
        }

        if (!HttpClient.isConnected() )
        {
            String responseMessage = "It seems your device is not connected to the internet. We need to check if your PIN is valid. You can either connect to the internet and try again " +
                    "or send your request via SMS. If you choose to send your request via SMS, you will most likely get a reply containing your activation key within a minute.";
            valid = false;
            message = responseMessage;
            // Offline, the failure goes to the callback with the SMS suggestion as its text.
            callback.onFailure(message);
            return valid;
        }

        ResponseCallback responseCallback = new ResponseCallback()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                if ( response.isSuccess() )
                {
                    // Expects the activation key under ak; the message reported on either outcome
                    // comes from ActivationManager, not the server.
                    String key = response.getValue("ak").toString();
                    final ActivationManager activationManager = new ActivationManager(key);
                    if (activationManager.activate())
                        callback.onSuccess(activationManager.message);
                    else
                        callback.onFailure(activationManager.message);
                }
                else
                    callback.onFailure(response.getMessage());
            }
        };

        new ApiClient().activatePin(pin, phoneNumber, responseCallback);
        // true here means the request was dispatched, not that the PIN was accepted; the answer
        // arrives only through the callback.
        valid = true;
        message = "";
        return valid;
    }

    public  void sendActivationSms(final Context ctx)
    {
        SmsSender.send(ctx, buildActivationSms(),
                AppConfig.getSmsParserNumber());
    }

}
