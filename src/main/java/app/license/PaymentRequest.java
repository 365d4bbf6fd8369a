/*
 * Holds a manual payment report and turns it into instructions for the user. The constructor
 * normalizes the form values. validate checks them in a fixed order and sets statusMessage on the
 * first failure. If validation passes, requestConfirmation fills a template with AppConfig tokens
 * and an SMS line from buildSmsMessage, then sets verified. Callers read statusMessage and
 * verified after calling requestConfirmation.
 */
package app.license;

import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;

public class PaymentRequest {
    public static String lastError = "";
    public static int retryCount = 0;
    public static int pendingCount = 0;

    // the form values
    String method = "", payerName = "", amount = "", bank = "";

    // the status
    public String statusMessage = "";
    public boolean verified = false;

    /**
     * The amount argument is ignored and AppConfig.unitPrice is always used. Name and bank are
     * trimmed and upper-cased, so a null for either throws.
     */
    public PaymentRequest(String method, String name, String amount, String bank){
        this.method = method;
        this.payerName = name.trim().toUpperCase();
        this.amount = AppConfig.unitPrice; //use official price;
        this.bank = bank.trim().toUpperCase();
    }

    public String buildSmsMessage(){
        // Fields are joined by " * ". AppConfig.replaceTokens resolves the product tokens first,
        // then replaceEach substitutes the four request-specific tokens.
        String sms = "[ProductShortName] * [ProductKey] * [Amount] * [Method] * [Bank] * [Name]";
        sms = AppConfig.replaceTokens(sms);
        String[] what = new String[]{"[Amount]", "[Method]", "[Bank]", "[Name]"};
        String[] with = new String[]{amount, method, bank, payerName};
        return AppUtils.replaceEach(sms, what, with);
    }

    public boolean validate(){
        // Checks stop at the first failure, so only one message is set. When every check passes,
        // statusMessage and verified are left unchanged.
        if (method.length() == 0){
            statusMessage = "You did not select a payment method. Please select a method if you want to retry.";
            verified = false;
            return false;

        }else if (!AppUtils.isValidNameList(payerName)){
            statusMessage = "The name you provided is invalid. Please correct it and retry.";
            verified = false;
            return false;

        }else if (!AppUtils.isDecimal(amount) || Double.parseDouble(amount) <= 0){
            statusMessage = "You did not provide a valid amount. Please correct it and retry.";
            verified = false;
            return false;

        }else if (!(AppUtils.isValidNameList(bank))){
            statusMessage = "You provided an invalid bank name. Please correct it and retry.";
            verified = false;
            return false;
        }

        return true;
    }

    public boolean requestConfirmation(){
        // On failure verified is already false, so this returns false with the reason left in
        // statusMessage.
        if (!validate()) return verified;

        // build the message (template)
        String template = "Your payment needs to be verified by a real customer care agent. Payment " +
                "confirmation typically takes 20 minutes or less. After confirmation you will receive " +
                "your activation key via SMS or WhatsApp. Once you have your activation key, proceed with the " +
                "activation. \r\n\r\nUse your phone to send the message below to [SupportPhoneNumber] via SMS " +
                "or WhatsApp. \r\n\r\n[SMS]";

       // [SupportPhoneNumber] is filled here. [SMS] is replaced afterwards with a line whose
       // tokens buildSmsMessage has already resolved.
       statusMessage = AppConfig.replaceTokens(template);

       // replace template token with actual value.
        statusMessage = AppUtils.replaceIgnoreCase(statusMessage, "[SMS]", buildSmsMessage());

        // mark as requested
        verified = true;

        // return true
        return true;
    }
}
