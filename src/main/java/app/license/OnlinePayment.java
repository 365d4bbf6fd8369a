/*
 * Starts an online card or bank payment for an activation key and shows the confirmation that
 * follows. A caller builds an instance from the mobile number, email and optional coupon, then
 * calls startOnlinePayment. That method validates the input, checks connectivity and sends the
 * request through ApiClient. The response handler stores the payment URL, sets the user message
 * and reports through the caller's HttpCallback. showConfirmDialog depends on that success having
 * set both the message and the URL. The payment method and reference are static, so the latest
 * successful response overwrites them for all instances.
 */
package app.license;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.api.ApiClient;
import app.api.ApiResponse;
import app.api.ResponseCallback;
import com.qualera.fbase.PaymentEvents;
import com.qualera.gen.AppUtils;
import com.qualera.gen.HttpClient;

public class OnlinePayment
{
    String mobileNumber = "";
    String email = "";
    String couponCode = "";
    public boolean succeeded = false;
    public String message = "";
    public String paymentUrl = "";
    public static Context appContext;
    /**
     * Static and written by the response handler, so only the most recent successful request is
     * kept, shared by every instance.
     */
    static String paymentMethod = "";
    static String paymentReference = "";


    public OnlinePayment(String mobileNumber, String email, String coupon)
    {
        this.mobileNumber = mobileNumber;
        this.email = email;
        this.couponCode = coupon;
    }


    /**
     * Leaves couponCode as the empty string, which validateInput treats as no coupon.
     */
    public OnlinePayment(String mobileNumber, String email)
    {
        this.mobileNumber = mobileNumber;
        this.email = email;
    }

    public boolean validateInput()
    {
        // An empty mobile number is accepted; only a non-empty one must pass the phone check.
        if (mobileNumber.length() > 0 && !AppUtils.isValidPhone(mobileNumber))
        {
            succeeded = false;
            message = "You provided an invalid mobile number. Please correct it.";
            return false;
        }

        if (!AppUtils.isValidEmail(email))
        {
            succeeded = false;
            message = "You provided an invalid email address. Please correct it and retry.";
            return false;
        }

        if (couponCode.length() > 0)
        {
            succeeded = false;
            message = "Invalid coupon provided";
        }

        return true;
    }

    public boolean startOnlinePayment(final Context context, final HttpClient.HttpCallback callback, final boolean retry)
    {
        // Validation failures return false without invoking the callback, leaving the reason in
        // message.
        if (!validateInput())
            return false;

        if (! HttpClient.isConnected() )
        {
            final String error = "No access to the internet.";
            message = error;
            callback.onFailure(error);
            return false;
        }

        // Assumed successful until the response handler says otherwise; this is the value returned
        // below if the handler has not yet run.
        succeeded = true;
        message = "";
        final ResponseCallback responseCallback = new ResponseCallback()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                if (!response.isSuccess())
                {
                    callback.onFailure(response.getMessage());
                    succeeded = false;

                    return;
                }

                PaymentEvents.logOnlinePaymentStart(couponCode);

                succeeded = true;
                // Expects the response to carry both url and ref values; showConfirmDialog later
                // opens this URL.
                paymentUrl = response.getValue("url").toString();
                String referenceId = response.getValue("ref").toString();

                paymentMethod = "card";
                paymentReference = referenceId;
                // The retry flag only selects which of two instruction texts becomes the message
                // passed to onSuccess and later shown in the confirm dialog.
                message = retry ? "You have been redirected to a browser to complete the payment. After a successful payment you will receive a text message and an email containing your Activation Key.\r\n" +
                        "\r\n" +
                        "Note: This app should automatically activate itself if your payment is successful. " +
                        "If you have received your activation key and this app did not activate automatically, simply type the activation key." :

                        "You will be redirected to a secured payment portal on browser to complete the payment. " +
                                "\r\n\r\nAfter a successful payment this app will automatically activate itself. Also, you will receive your activation key via SMS and email.";

                callback.onSuccess(message);
            }


        };

        new ApiClient().payOnline(email, mobileNumber, couponCode, responseCallback);
        // Returns the flag as it stands when payOnline returns, which is not necessarily the
        // server's verdict.
        return succeeded;

    }

    public void showConfirmDialog(final Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Pay Online With Card or Bank");
        // Not cancelable, so the user must pick Cancel or Proceed; Cancel has no listener and only
        // dismisses the dialog.
        builder.setCancelable(false);
        builder.setNegativeButton("Cancel", null);

        builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                PaymentEvents.logOnlinePaymentProceed(couponCode);

                HttpClient.openUrl(context, paymentUrl);
            }
        });

        builder.setMessage(message);
        builder.show();
    }


}
