/*
 * Collects feedback text and a contact entry and posts them to a server. setView finds the views,
 * setValue fills in the contact field with the phone number when it can be read, and setListener
 * wires submit and a counter that caps the content at maxWords characters. On submit, the activity
 * checks the network, the content and the contact format. AsyncTaskEmulate then runs three steps:
 * prepare shows a dialog, background calls AccountServiceDataFactory.requestFeedback, and post
 * dismisses the dialog and reports the result. A nested adapter builds customer-service rows whose
 * icon taps open the dialer or copy to the clipboard, with the row position used as the action
 * type.
 */
package com.garralia.txtw.activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.factory.AccountServiceDataFactory;
import com.garralia.txtw.json.parse.ServerResult;
import com.garralia.txtw.util.FormRule;
import com.garralia.txtw.util.PhoneUtil;
import com.garralia.txtw.util.ToastUtil;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.NetWorkUtil;
import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate;

import java.util.Map;
import java.util.regex.Pattern;

public class FeedBackActivity extends ToolActionBarActivity implements
        View.OnClickListener {
    private EditText content, contactInfo;
    private TextView submit, leftWords;

    /**
     * The limit applies to both the counter text and the truncation of longer content.
     */
    private int maxWords = 500;
    private ListView customService;
    /**
     * These values match the row positions in createAdapter, phone at 0 and QQ at 1, because
     * getView passes the position as the operation type.
     */
    private static final int PHONE_ICON = 0;
    private static final int QQ_ICON = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_new);
        setView();
        setValue();
        setListener();
    }

    @Override
    protected void setView() {

        submit = (TextView) findViewById(R.id.submit);
        content = (EditText) findViewById(R.id.feedback_content);
        contactInfo = (EditText) findViewById(R.id.feedback_contact_info);
        leftWords = (TextView) findViewById(R.id.feedback_content_text_left);
    }

    @Override
    protected void setValue() {
        this.setTitleString(R.string.pref_feedback);
        // set the phone number
        String phoneNumer = "";
        // Any exception while reading the number is logged, and the contact field stays empty.
        try {
            phoneNumer = PhoneUtil.getPhoneNumer(this);
        } catch (Exception e) {
            Log.i(TAG, "Ignore Phone permission request");
        }
        if (!StringUtil.isEmpty(phoneNumer))
            contactInfo.setText(phoneNumer);
    }

    @Override
    protected void setListener() {
        submit.setOnClickListener(this);

        // for format left content numbers
        leftWords.setText(maxWords + "/" + maxWords);// default set all left
        content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                String con = arg0.toString();
                // Within the limit the counter shows what is left, e.g. 120 characters gives
                // "380/500". At or beyond the limit the text is cut to the first maxWords
                // characters and a toast is shown. That setText fires this watcher again with the
                // shorter text.
                if (FormRule.isRightLenght(con, maxWords)) {
                    // set words number left
                    int result = maxWords - con.length();
                    leftWords.setText(result + "/" + maxWords);
                } else if (con.length() >= maxWords) {
                    String subStr = con.substring(0, maxWords);
                    content.setText(subStr);
                    // alert the user words cann't more than 500
                    String noMoreThan = getResources().getString(
                            R.string.no_more_than);
                    String characterLength = getResources().getString(
                            R.string.character_length);
                    ToastUtil.make(FeedBackActivity.this, noMoreThan
                            + maxWords + characterLength);
                }

            }
        });

    }

    /**
     * Titles, values and icons are parallel arrays. Index 0 is the phone row and index 1 the QQ
     * row, which is what onCustomServiceOperation expects as type.
     */
    private ListAdapter createAdapter() {
        String[] title = { this
                .getString(R.string.feedback_custom_service_phone_title),
                this.getString(R.string.feedback_custom_service_qq_title), };
        String[] value = { this.getString(R.string.feedback_custom_service_phone),
                this.getString(R.string.feedback_custom_service_qq), };

        int[] icons = new int[] { R.drawable.custom_service_phone,
                R.drawable.copy };

        return new CustomServiceAdapter(title, value, icons);
    }

    /**
     * QQ copies the value and shows a toast, phone opens the dialer, and any other type is
     * ignored.
     */
    public void onCustomServiceOperation(int type, String value) {
        if (type == FeedBackActivity.QQ_ICON) {
            // copy qq
            this.requestCopy(this, value);
            ToastUtil.make(this, R.string.feedback_copied);
        } else if (type == FeedBackActivity.PHONE_ICON) {
            this.requestMakeCall(value);
        }
    }

    @Override
    public void onClick(final View v) {
        if (v == submit) {
            // Both inputs are trimmed, so content made only of spaces counts as empty.
            String contentStr = content.getEditableText().toString().trim();
            String contactInfoStr = contactInfo.getEditableText().toString()
                    .trim();
            // 判断网络状态
            requestSubmit(contentStr, contactInfoStr);

        }
    }

    private void requestSubmit(String message, String contactWay) {

        // can't connect to network
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastUtil.make(this, R.string.state_no_network);
            return;
        }

        if (StringUtil.isEmpty(message)) {
            ToastUtil.make(this, R.string.feedback_empty_content);
            content.requestFocus();
            return;
        } else if (StringUtil.isEmpty(contactWay)
                || !checkContactNumber(contactWay)) {
            contactInfo.requestFocus();
            ToastUtil.make(this, R.string.feedback_error_contact_info);
            return;
        }

        // The dialog cannot be cancelled, so the user cannot dismiss it during the request. It is
        // shown in the prepare step and dismissed in the post step.
        final ProgressDialog dialog = getLoadingDialog();
        AsyncTaskEmulate
                .startAsyncTask(
                        new AsyncTaskEmulate.PrepareCall<Void>() {
                            @Override
                            public Void call() {
                                dialog.show();
                                return null;
                            }
                        },
                        new AsyncTaskEmulate.BackgroundCall<ServerResult<Map<String, Object>>>() {
                            @Override
                            public ServerResult<Map<String, Object>> call(
                                    AsyncTaskEmulate.IProgressListener callback) {
                                AccountServiceDataFactory factory = new AccountServiceDataFactory(
                                        FeedBackActivity.this);
                                // checkContactType gives 0 for a cellphone, 1 for an email and -1
                                // otherwise, so a contact that passes only the QQ check is sent
                                // with -1.
                                int contactType = checkContactType(contactWay);
                                // getContact supplies a fixed string for the contact argument,
                                // while the user's entry goes in as contactWay.
                                String contact = getContact();
                                return factory.requestFeedback(message,
                                        contact, contactWay, contactType);
                            }
                        },
                        new AsyncTaskEmulate.PostCall<ServerResult<Map<String, Object>>>() {

                            @Override
                            public void handle(
                                    ServerResult<Map<String, Object>> result) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                // On success the screen closes and shows the server's "msg" entry.
                                // On failure it stays open with the error message so the user can
                                // send again.
                                if (result.isSuccess()) {
                                    String msg = (String) result.getResultData().get("msg");
                                    finish();
                                    ToastUtil
                                            .make(FeedBackActivity.this, msg);
                                } else {
                                    ToastUtil.make(FeedBackActivity.this,
                                            result.getErrorMessage());
                                }
                            }
                        }, dialog);
    }

    /**
     * Accepts the contact as soon as any of the three StringUtil checks passes, tried in order.
     */
    private boolean checkContactNumber(String contact) {
        // it can checking phone/email/qq number

        if (StringUtil.isCellphone(contact)) {
            return true;
        } else if (StringUtil.isQQ(contact)) {
            return true;
        } else if (StringUtil.checkEmail(contact)) {
            return true;
        }

        return false;
    }

    /**
     * current version the contact type just has two way types: phone or email
     */
    private int checkContactType(String contact) {
        // it can checking phone/email number

        if (StringUtil.isCellphone(contact)) {
            // Cellphone is tested before email, so a string that passes both checks gets 0.
            return 0;
        } else if (StringUtil.checkEmail(contact)) {
            return 1;
        }

        return -1;
    }

    private void requestCopy(Context context, String value) {
        ClipboardManager clip = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Below API 11 the older setText is used; newer versions get a plain-text ClipData
        // labelled "qq".
        if (Build.VERSION.SDK_INT < 11) {
            clip.setText(value);
        } else {
            ClipData.Item data = new ClipData.Item(value);
            String[] type = { ClipDescription.MIMETYPE_TEXT_PLAIN };
            ClipData clipData = new ClipData("qq", type, data);
            clip.setPrimaryClip(clipData);
        }
    }

    private void requestMakeCall(String number) {
        // Only 5 to 10 digits pass isLandline, e.g. "12345" passes and "123-4567" fails. Anything
        // else throws IllegalArgumentException instead of opening the dialer.
        if (!this.isLandline(number)) {
            throw new IllegalArgumentException("Error Phone number" + number);
        }

        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    private boolean isLandline(String number) {
        if (StringUtil.isEmpty(number)) {
            return false;
        }
        // Accepts only ASCII digits, between 5 and 10 of them; empty input was already rejected
        // above.
        Pattern numberPatter = Pattern.compile("^[0-9]{5,10}$");
        return numberPatter.matcher(number).matches();
    }

    public String getContact() {
        return "Someone from somewhere.";
    }

    private ProgressDialog getLoadingDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * The row count comes from iconRes alone, so title and value must have at least as many
     * entries for getView to index them.
     */
    class CustomServiceAdapter extends BaseAdapter {

        private int[] iconRes;
        private String[] title;
        private String[] value;
        private ViewHolder holder;

        public CustomServiceAdapter(String[] title, String[] value, int[] iconRes) {
            this.iconRes = iconRes;
            this.title = title;
            this.value = value;
        }

        @Override
        public int getCount() {
            return this.iconRes == null ? 0 : this.iconRes.length;
        }

        @Override
        public Object getItem(int position) {
            // Rows are read by position from the arrays, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated only when there is none to reuse; a reused view gets its
            // ViewHolder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(FeedBackActivity.this)
                        .inflate(R.layout.feedback_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.custom_service_title);
                holder.value = (TextView) convertView
                        .findViewById(R.id.custom_service_value);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.custom_service_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(this.title[position]);
            holder.value.setText(this.value[position]);
            holder.icon.setImageResource(this.iconRes[position]);
            // The listener is set again on every bind, so a recycled view acts for its current
            // position, which is passed as the operation type.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedBackActivity.this.onCustomServiceOperation(position,
                            CustomServiceAdapter.this.value[position]);
                }
            });

            return convertView;
        }

        /**
         * Caches the three child views so a reused row skips its findViewById lookups.
         */
        class ViewHolder {
            public TextView title;
            public TextView value;
            public ImageView icon;
        }

    }

}
