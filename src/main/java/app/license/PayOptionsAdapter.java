/*
 * Feeds an expandable list of payment options in which each group holds one child, the form for
 * that option. Group titles decide the form. The Google Play, online, bank deposit and outlet
 * forms are each inflated once into a field and returned again on later calls, so their input
 * survives collapsing and re-expanding. The online form hands off to OnlinePayment and its confirm
 * dialog, and the bank deposit form builds a PaymentRequest and sends an SMS. The outlet form
 * delegates its button to StateSearchListener, which calls back into setButtonProcessing. Bank
 * deposit choices are kept in static PaymentRequest fields, so they outlast the adapter.
 */
package app.license;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.WrappedInputBox;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.User;
import com.qualera.fbase.PaymentEvents;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.BitmapUtils;
import com.qualera.gen.HttpClient;
import com.qualera.gen.NumberUtils;
import com.qualera.gen.SmsSender;

import java.util.ArrayList;
import java.util.List;

public class PayOptionsAdapter extends BaseExpandableListAdapter
{
    Context context;
    List<String> groups;
    /**
     * Cached child views, one per form; each is inflated the first time its group expands and
     * reused afterwards, with convertView ignored.
     */
    View payGooglePlayView = null;
    View onlinePaymentView = null;
    View bankDepositView = null;
    View outletView = null;
    /**
     * Supplies the callback whose startPurchase launches the Google Play purchase.
     */
    PayMethodFragment navigator;

    public PayOptionsAdapter(Context context, List<String> groups, PayMethodFragment navigator)
    {
        this.context = context;
        this.groups = groups;
        this.navigator = navigator;
    }

    /**
     * Passing false disables the button and shows PROCESSING... while a request runs; passing true
     * re-enables it with the Proceed label. Every path that disables it must later call this with
     * true, as the online callbacks and StateSearchCallback do.
     */
    final void setButtonProcessing(Button button, boolean processed)
    {
        button.setEnabled(processed);
        button.setText(processed ? "Proceed" : "PROCESSING...");
    }

    public void submitOnlinePayment(final View root, final Button button)
    {
        // Disabled first so a second tap cannot start another payment while this one is validating
        // or waiting.
        setButtonProcessing(button, false);
        EditText couponField = (EditText) root.findViewById(R.id.coupon);
        EditText emailField = (EditText) root.findViewById(R.id.email_address);
        final String coupon = couponField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        // The mobile number comes from the stored current user rather than the form, so only email
        // and coupon are read from the view.
        String mobile = User.getCurrent().phone;
        final OnlinePayment payment = new OnlinePayment(mobile, email, coupon);

        if (!payment.validateInput())
        {
            // Invalid input never reaches the network, so the button is restored here and the
            // reason is shown as a toast.
            setButtonProcessing(button, true);

            Toast.makeText(root.getContext(), payment.message, Toast.LENGTH_LONG).show();
        }
        else
        {
            HttpClient.HttpCallback callback = new HttpClient.HttpCallback()
            {
                @Override
                public void onSuccess(String priceMessage)
                {
                    // The confirm dialog reads the message and payment URL that OnlinePayment
                    // stored before calling onSuccess.
                    payment.showConfirmDialog(root.getContext());
                    setButtonProcessing(button, true);
                }

                @Override
                public void onFailure(String error)
                {
                    AppUtils.showDialog(root.getContext(), error, "Oops...");
                    setButtonProcessing(button, true);
                }
            };

            // retry is false, so the first-time redirect text becomes the dialog message.
            payment.startOnlinePayment(root.getContext(), callback, false);

        }

    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Child content is built entirely in getChildView, so the child object itself carries
        // nothing.
        return "";
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // Form selection is by exact group title text, so titles passed to the constructor must
        // match these strings.
        final String title = getGroup(groupPosition).toString();

        if (title.equals("Pay With Google Play"))
        {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Styling and the click listener are set only on first inflation; later calls return
            // the cached view unchanged.
            if (payGooglePlayView == null)
            {
                // Inflated with a null parent, so the layout's own root layout parameters are not
                // applied from the list.
                payGooglePlayView = infalInflater.inflate(R.layout.pay_google_play, null);
                RoundButton inAppBillingButton = (RoundButton) payGooglePlayView.findViewById(R.id.buy_button);
                inAppBillingButton.setIcon(
                        BitmapUtils.tintResourceBitmap(context,
                                R.drawable.ic_payment, Color.WHITE));
                inAppBillingButton.setFillColor(context.getResources().getColor(R.color.darkColorAccent));
                inAppBillingButton.setRadiusRelativeSize(0.5f);
                inAppBillingButton.setIconGravity(Gravity.LEFT);
                inAppBillingButton.setText("Buy Activation Key");
                inAppBillingButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            navigator.getCallback().startPurchase();
                        }
                        catch (Exception e)
                        {

                        }
                    }
                });
            }

            return payGooglePlayView;
        }

        View root;
        LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (title.equals("Pay Online With Card or Bank"))
        {
            if (onlinePaymentView == null)
                onlinePaymentView = infalInflater.inflate(R.layout.pay_online, null);
            root = onlinePaymentView;
        }
        else if (title.equals("Pay By Transfer / Bank Deposit"))
        {
            if (bankDepositView == null)
                bankDepositView = infalInflater.inflate(R.layout.pay_by_bank_deposit, null);
            root = bankDepositView;
        }
        else
        {
            // Any title not matched above falls through to the outlet layout; only the exact
            // outlet title gets its spinner and button wired below.
            if (outletView == null)
                outletView = infalInflater.inflate(R.layout.pay_in_outlets, null);
            root = outletView;
        }


        // Google Play already returned above, so every layout reaching here must contain a price
        // view.
        if (! title.equals("Pay With Google Play"))
            ((TextView) root.findViewById(R.id.price)).setText("Price: " + AppConfig.formatPrice());

        if (title.equals("Pay Online With Card or Bank"))
        {
            final Button button = (Button) root.findViewById(R.id.proceed);
            TextView tips = (TextView) root.findViewById(R.id.tips);
            // Underlines the whole tips text, from 0 to its length, to mark it as tappable.
            SpannableString spannableString = new SpannableString(tips.getText());
            spannableString.setSpan(new UnderlineSpan(), 0, tips.getText().length(), 0);
            tips.setText(spannableString);

            tips.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppUtils.showDialog(context,
                            "You are about to pay online for an activation key; so your device must be connected to the internet. \r\n" +
                                    "\r\n" +
                                    "Your phone number and email address are needed to start the transaction. Once your details are recorded on our server, you will be redirected to a browser to complete the payment. \r\n" +
                                    "\r\n" +
                                    "You will be given various payment options such as pay with card, pay with bank account, pay with GTB *737* and more. Once your payment is successful, this app will instantly activate itself and you will receive an SMS and email message containing your activation key. " +
                                    "The entire payment process is fast, easy, secure and automated.", "How does it work?");
                }
            });

            WrappedInputBox wrappedEmail = (WrappedInputBox) root.findViewById(R.id.email_wrapper);
            wrappedEmail.setText("Email Address");
            wrappedEmail.setFocusColor(root.getResources().getColor(R.color.colorPrimary));

            WrappedInputBox wrappedCoupon = (WrappedInputBox) root.findViewById(R.id.coupon_wrapper);
            wrappedCoupon.setText("Promo Code (Optional)");
            wrappedCoupon.setFocusColor(root.getResources().getColor(R.color.colorPrimary));

            EditText email = (EditText) root.findViewById(R.id.email_address);
            // Prefilled from the stored user on every call, so an edited email is replaced each
            // time the child view is rebuilt.
            email.setText(User.getCurrent().email);
            // Final copy so the click listener can reach the form fields.
            final View payOnlineRoot = root;

            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Button btn = (Button)v;
                    // The clicked view is the proceed button itself, so it is cast back and passed
                    // in for the processing state.
                    submitOnlinePayment(payOnlineRoot, btn);
                }
            });
        }
        else if (title.equals("Pay By Transfer / Bank Deposit") )
        {
            Button button = (Button) root.findViewById(R.id.proceed);
            TextView tips = (TextView) root.findViewById(R.id.tips);
            SpannableString spannableString = new SpannableString(tips.getText());
            spannableString.setSpan(new UnderlineSpan(), 0, tips.getText().length(), 0);
            tips.setText(spannableString);

            tips.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppUtils.showDialog(context,
                            "Your Depositor's Name depends on your payment method. Stating your depositor's name correctly will make it easier for us to identify your payment and reply you very quickly. \r\n" +
                                    "\r\n" +
                                    "If you paid with USSD transfer, or with your bank mobile app, your depositor's name is your bank account name. \r\n" +
                                    "\r\n" +
                                    "If you made a cash transfer on ATM machine, your depositor's name is the ATM Location (state and city/town where it is located). \r\n" +
                                    "\r\n" +
                                    "If you deposited cash in a physical bank, your depositor's name is the name you stated in the bank deposit slip. \r\n" +
                                    "\r\n" +
                                    "If you paid through PAGA, ask the agent to tell you the name that will appear in the alert we will receive. The depositor's name could be the agent account name or the name you filled in the form given by the agent." + "\r\n" +
                                    "\r\n" +
                                    "NOTE" + "\r\n" +
                                    "If you did not receive an activation key after 30 minutes, send your debit alert to us via text message or WhatsApp. " +
                                    "Kindly remove you account balance from the alert before sending it to us. Thank you.", "What's Depositor Name?");
                }
            });

            TextView whatToSend = (TextView) root.findViewById(R.id.instruction);
            // Only the [BankAccount] token is given; all of its text comes from
            // AppConfig.replaceTokens.
            whatToSend.setText(AppConfig.replaceTokens(
                    "[BankAccount]\n"));

            TextView instruction2 = (TextView) root.findViewById(R.id.instruction2);
            instruction2.setText(AppConfig.replaceTokens(
                    "After payment, fill the form below and click on 'Proceed' button. You will receive your activation key via SMS.\n" +
                            "For more enquiries contact [SupportPhoneNumber], [SupportEmailAddress]."));

            final EditText depositorName = (EditText) root.findViewById(R.id.depositor_name);
            final Spinner bankNamesSpinner = (Spinner) root.findViewById(R.id.bank_name);
            final Spinner paymentMethodSpinner = (Spinner) root.findViewById(R.id.payment_method);
            // Form values are restored from static PaymentRequest fields: lastError holds the
            // depositor name, while retryCount and pendingCount hold the bank and method spinner
            // positions, so choices survive the view being rebuilt.
            depositorName.setText(PaymentRequest.lastError);

            List<String> stringList = new ArrayList<String>();
            // Position 0 is a placeholder prompt, so real banks start at 1 and the proceed check
            // below rejects position 0.
            stringList.add("Which Bank Did You Pay To");
            stringList.addAll(AppConfig.bankNames);
            ArrayAdapter<String> arrayAdapter = AppUtils.createListAdapter(root.getContext(), stringList);
            bankNamesSpinner.setAdapter(arrayAdapter);
            // Restored before the selection listener is attached below; that listener then keeps
            // retryCount in step with each later pick.
            bankNamesSpinner.setSelection(PaymentRequest.retryCount);

            List<String> paymentMethods = new ArrayList<String>();
            paymentMethods.add("- Select Payment Method -");
            // Same layout as the bank list: a placeholder at 0, then seven fixed method names in
            // this order.
            paymentMethods.addAll( NumberUtils.toList("Deposit,Transfer,PAGA,OPay,Mobile Money,ATM Transfer,Others".split(",") ));
            arrayAdapter = AppUtils.createListAdapter(root.getContext(), paymentMethods);
            paymentMethodSpinner.setAdapter(arrayAdapter);
            paymentMethodSpinner.setSelection(PaymentRequest.pendingCount);

            // The tag marks that the watcher is already attached to this reused view
            if (depositorName.getTag() == null)
            {
                depositorName.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // Each change copies the whole text, so the static field follows the
                        // field's current content.
                        PaymentRequest.lastError = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {

                    }
                });
                depositorName.setTag(Boolean.TRUE);
            }

            // Spinner listeners are replaced rather than stacked on each call, so unlike the text
            // watcher they need no tag guard.
            bankNamesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    PaymentRequest.retryCount = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });

            paymentMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    PaymentRequest.pendingCount = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });

            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The payment method is checked before the bank, so with neither chosen only
                    // the method message appears.
                    if (paymentMethodSpinner.getSelectedItemPosition() == 0)
                    {
                        Toast.makeText(v.getContext(), "You did not select a payment method. Please select a method if you want to retry.", Toast.LENGTH_LONG).show();
                    }
                    else if (bankNamesSpinner.getSelectedItemPosition() == 0)
                    {
                        Toast.makeText(v.getContext(), "You provided an invalid bank name. Please correct it and retry.", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The selected spinner texts are passed as they appear, together with the
                        // typed depositor name and AppConfig.unitPrice.
                        PaymentRequest request = new PaymentRequest(paymentMethodSpinner.getSelectedItem().toString(),
                                depositorName.getText().toString(),
                                AppConfig.unitPrice,
                                bankNamesSpinner.getSelectedItem().toString());

                        // requestConfirmation sets verified and statusMessage; only a verified
                        // request is logged and sent by SMS to AppConfig.getInternationalPhone(),
                        // otherwise statusMessage is shown.
                        request.requestConfirmation();
                        if (request.verified)
                        {
                            PaymentEvents.logBankTransfer();

                            SmsSender.send(v.getContext(), request.buildSmsMessage(), AppConfig.getInternationalPhone());
                        }
                        else
                            Toast.makeText(v.getContext(), request.statusMessage ,Toast.LENGTH_LONG).show();

                    }
                }
            });
        }
        else if (title.equals("Buy From A Physical Sales Outlet"))
        {
            final Button button = (Button) root.findViewById(R.id.proceed);
            final EditText cityField = (EditText) root.findViewById(R.id.city);
            final Spinner statesSpinner = (Spinner) root.findViewById(R.id.states);
            // StateSearchCallback writes search results into this view on success.
            final TextView outletResultView = (TextView) root.findViewById(R.id.outlet_result);
            List<String> stringList = new ArrayList<String>();

            stringList.add("- Select Your State -");
            // State names follow a placeholder at position 0, which StateSearchListener rejects.
            stringList.addAll(NumberUtils.toList(AppUtils.getStates()));
            ArrayAdapter<String> arrayAdapter = AppUtils.createListAdapter(root.getContext(), stringList);
            statesSpinner.setAdapter(arrayAdapter);

            // A new listener is made on each call and holds this adapter so it can toggle the
            // button through setButtonProcessing.
            button.setOnClickListener(new StateSearchListener(this, statesSpinner, cityField, button, outletResultView));

        }

        return root;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Each option group has one child, its whole form.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        String title = getGroup(groupPosition).toString();
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Group rows reuse convertView normally, unlike the cached child forms.
            convertView = infalInflater.inflate(R.layout.expandable_view_pay_options, null);
        }
        TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);

        titleTextView.setText(title);
        // The arrow icon follows the expanded state on every bind.
        imageView.setImageResource( isExpanded ? R.drawable.ic_key_down : R.drawable.ic_key_right);
        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are plain positions, which shift if the groups change, so they are reported as not
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Children are forms with their own buttons and fields, so the row itself is not
        // selectable.
        return false;
    }
}
