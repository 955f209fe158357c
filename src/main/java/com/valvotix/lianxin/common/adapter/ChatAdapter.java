/*
 * Shows a list of chat messages as rows that hold both a left and a right bubble, and picks one
 * side per message. A message whose receive id equals `contact`'s id goes on the left, with
 * `receiveContact`'s name badge and icon. Any other message goes on the right, with `contact`'s.
 * The display names are worked out once in the constructor and cached in fields, which
 * `onBindViewHolder` reads and may overwrite with a placeholder. Each row's timestamp comes from
 * `getIntellTime`, which formats it according to how far it lies from the current time.
 */
package com.valvotix.lianxin.common.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvotix.lianxin.R;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.fileManage.FileBase;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {

    /**
     * Layout inflated for every row; it must contain every view id that `MyViewHolder` looks up,
     * for both sides.
     */
    private int resourceId;
    /**
     * Raw list; each element is cast to `CdMsg` at bind time, so any other element type throws
     * `ClassCastException` there.
     */
    private List msgs;
    private Context context;
    /**
     * `contact`'s id decides which side a message goes on; `receiveContact` supplies the left-side
     * name and icon.
     */
    private Contact contact, receiveContact;
    /**
     * Cached display names, null until the constructor resolves them or the first bind stores the
     * placeholder.
     */
    private String receivename, name;

    public ChatAdapter(Context context, List msgs, Contact contact, Contact receiveContact, int resourceId) {
        this.context = context;
        this.contact = contact;
        this.receiveContact = receiveContact;
        this.msgs = msgs;
        this.resourceId = resourceId;

        // With either contact null, both names stay null, and every bind then shows the
        // placeholder for both sides.
        if (receiveContact == null || contact == null) return;
        receivename = receiveContact.getNickname();
        // A null or whitespace-only nickname falls back to the account name, e.g. nickname " "
        // with name "Alice" gives "Alice".
        if (isEmpty(receivename)) {
            receivename = receiveContact.getName();
        }
        name = contact.getNickname();
        if (isEmpty(name)) {
            name = contact.getName();
        }
    }

    @Override
    public @NonNull
    MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still applies its layout params.
        View view = LayoutInflater.from(context).inflate(resourceId, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        CdMsg msg = (CdMsg) msgs.get(position);
        // A null entry returns before any view is touched.
        if (msg == null) return;
        // The locals start as the placeholder. A blank cached name is replaced by the placeholder,
        // so later binds find it non-blank; otherwise the local takes the cached name.
        String receivename = "暂无", name = "暂无";
        if (isEmpty(this.receivename)) {
            this.receivename = receivename;
        } else {
            receivename = this.receivename;
        }

        if (isEmpty(this.name)) {
            this.name = name;
        } else {
            name = this.name;
        }
        // Every view of the other side is hidden explicitly, because a recycled holder may last
        // have shown a message on that side.
        if (msg.getReceive_id() == this.contact.getId()) {
            myViewHolder.iv_icon_left.setVisibility(View.VISIBLE);
            myViewHolder.tv_left_shortname.setVisibility(View.VISIBLE);
            myViewHolder.ll_voice_left.setVisibility(View.GONE);
            myViewHolder.iv_icon_right.setVisibility(View.GONE);
            myViewHolder.tv_right_content.setVisibility(View.GONE);
            myViewHolder.tv_right_shortname.setVisibility(View.GONE);
            myViewHolder.iv_right.setVisibility(View.GONE);
            myViewHolder.tv_left_content.setText(msg.getContent());
            // The badge shows at most the first two characters, e.g. "Alice" gives "Al"; names of
            // one or two characters are shown whole.
            if (receivename.length() > 2) {
                myViewHolder.tv_left_shortname.setText(receivename.substring(0, 2));
            } else {
                myViewHolder.tv_left_shortname.setText(receivename);
            }
            // The badge is hidden and the icon background cleared only when the size check passes
            // and the contact has non-blank icon info.
            boolean hasIcon = FileBase.isIconSizeCorrect(receiveContact, context);
            if (hasIcon && receiveContact != null && receiveContact.getUser() != null && !isEmpty(receiveContact.getUser().getIconInfo())) {
                myViewHolder.tv_left_shortname.setVisibility(View.GONE);
                myViewHolder.iv_icon_left.setBackground(null);
                // Takes the last path segment of the URL after the first "/", e.g. "x/y.png" gives
                // "y.png". Icon info without a "/" throws here.
                String filePath = FileBase.getFolderName(receiveContact) + "/icon/" + Uri.parse(receiveContact.getUser().getIconInfo().split("/", 2)[1]).getLastPathSegment();
                new File(context.getFilesDir(), filePath);
            }
            // An attachment flag of 1 marks a file message. Content ending in ".wav", in any
            // letter case, shows the voice layout with empty text. Any other attachment shows the
            // image view and hides the text.
            if (msg.getAttachment() == 1) {
                if (msg.getContent().toLowerCase().endsWith(".wav")) {
                    myViewHolder.ll_voice_left.setVisibility(View.VISIBLE);
                    myViewHolder.iv_left.setVisibility(View.GONE);
                    myViewHolder.tv_left_content.setText("");
                } else {
                    myViewHolder.iv_left.setVisibility(View.VISIBLE);
                    myViewHolder.tv_left_content.setVisibility(View.GONE);
                    // The attachment path is built under `contact`'s folder from the last path
                    // segment of the message URL.
                    String filePath = FileBase.getFolderName(contact) + "/" + Uri.parse(msg.getUrl()).getLastPathSegment();
                    File file = new File(context.getFilesDir(), filePath);
                    file.exists();
                }
            } else {
                // This restores the text view, which an earlier attachment bind on this holder may
                // have hidden.
                myViewHolder.iv_left.setVisibility(View.GONE);
                myViewHolder.tv_left_content.setVisibility(View.VISIBLE);
            }
        } else {
            myViewHolder.iv_icon_right.setVisibility(View.VISIBLE);
            myViewHolder.tv_right_content.setVisibility(View.VISIBLE);
            myViewHolder.tv_right_shortname.setVisibility(View.VISIBLE);
            myViewHolder.iv_icon_left.setVisibility(View.GONE);
            myViewHolder.tv_left_content.setVisibility(View.GONE);
            myViewHolder.tv_left_shortname.setVisibility(View.GONE);
            myViewHolder.iv_left.setVisibility(View.GONE);
            myViewHolder.ll_voice_left.setVisibility(View.GONE);
            myViewHolder.tv_right_content.setText(msg.getContent());
            if (name.length() > 2) {
                myViewHolder.tv_right_shortname.setText(name.substring(0, 2));
            } else {
                myViewHolder.tv_right_shortname.setText(name);
            }
            boolean hasIcon = FileBase.isIconSizeCorrect(contact, context);
            if (hasIcon && contact != null && contact.getUser() != null && !isEmpty(contact.getUser().getIconInfo())) {
                myViewHolder.tv_right_shortname.setVisibility(View.GONE);
                myViewHolder.iv_icon_right.setBackground(null);
                String filePath = FileBase.getFolderName(contact) + "/icon/" + Uri.parse(contact.getUser().getIconInfo().split("/", 2)[1]).getLastPathSegment();
                new File(context.getFilesDir(), filePath);
            }
            // The right side has no voice case; any attachment there shows `iv_right` in place of
            // the text.
            if (msg.getAttachment() == 1) {
                myViewHolder.iv_right.setVisibility(View.VISIBLE);
                myViewHolder.tv_right_content.setVisibility(View.GONE);
                String filePath = FileBase.getFolderName(contact) + "/" + Uri.parse(msg.getUrl()).getLastPathSegment();
                File file = new File(context.getFilesDir(), filePath);
                file.exists();
            } else {
                myViewHolder.iv_right.setVisibility(View.GONE);
                myViewHolder.tv_right_content.setVisibility(View.VISIBLE);
            }
        }
        // Set on both branches, so a recycled row never keeps an earlier message's time.
        myViewHolder.tv_time.setText(getIntellTime(msg.getTime()));
    }

    @Override
    public int getItemCount() {
        // Reads the list's size on each call, so the count follows the shared list as it changes.
        return msgs.size();
    }

    /**
     * Caches the row's views once per inflated row; an id missing from the layout leaves its field
     * null.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_time, tv_left_shortname, tv_left_content, tv_right_shortname, tv_right_content;
        private ImageView iv_icon_left, iv_icon_right, iv_right, iv_left;
        private LinearLayout ll_voice_left;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_icon_left = itemView.findViewById(R.id.iv_icon_left);
            tv_left_shortname = itemView.findViewById(R.id.tv_left_shortname);
            tv_left_content = itemView.findViewById(R.id.tv_left_content);
            iv_left = itemView.findViewById(R.id.iv_left);
            ll_voice_left = itemView.findViewById(R.id.ll_voice_left);
            iv_icon_right = itemView.findViewById(R.id.iv_icon_right);
            tv_right_shortname = itemView.findViewById(R.id.tv_right_shortname);
            tv_right_content = itemView.findViewById(R.id.tv_right_content);
            iv_right = itemView.findViewById(R.id.iv_right);
        }
    }

    /**
     * Returns true for null, for "" and for whitespace only, since the string is trimmed before
     * the comparison.
     */
    private Boolean isEmpty(String s) {
        if (s == null || "".equals(s.trim())) {
            return true;
        }
        return false;
    }

    // 按与当前时间的远近格式化消息时间
    private static String getIntellTime(Date date) {
        // `date` must be non-null; `Calendar.setTime(null)` throws `NullPointerException`.
        String intellTime = null;
        // 当前时间
        Calendar calNow = Calendar.getInstance(Locale.CHINA);
        // 消息时间
        Calendar calTime = Calendar.getInstance(Locale.CHINA);
        calTime.setTime(date);

        // Each test builds on the one before it. isSameWeek and isYesterday compare within one
        // year, so they also hold across a month boundary.
        int yearNow = calNow.get(Calendar.YEAR);
        int yearTime = calTime.get(Calendar.YEAR);

        // 是否同一年
        boolean isSameYear = (yearNow == yearTime);
        // 是否同一月份（必须同一年）
        boolean isSameMonth = isSameYear && calNow.get(Calendar.MONTH) == calTime.get(Calendar.MONTH);
        // 是否同一天（必须同一月份）
        boolean isSameDay = isSameMonth && calNow.get(Calendar.DAY_OF_MONTH) == calTime.get(Calendar.DAY_OF_MONTH);
        // 是否同一周（必须同一年）
        boolean isSameWeek = isSameYear && calNow.get(Calendar.WEEK_OF_YEAR) == calTime.get(Calendar.WEEK_OF_YEAR)
                && Math.abs(calNow.get(Calendar.DAY_OF_YEAR) - calTime.get(Calendar.DAY_OF_YEAR)) < 7;
        // 是否昨天（必须同一年）
        boolean isYesterday = isSameYear && (calNow.get(Calendar.DAY_OF_YEAR) - calTime.get(Calendar.DAY_OF_YEAR) == 1);

        // 凌晨、上午、中午、下午、晚上
        String hour_china = null;
        // The buckets cover hours 0–3, 4–11, 12, 13–17 and 18–23, so every hour of the day gets a
        // period label.
        int hourTime = calTime.get(Calendar.HOUR_OF_DAY);
        if (hourTime >= 0 && hourTime <= 3) {
            hour_china = "凌晨";
        } else if (3 < hourTime && hourTime < 12) {
            hour_china = "上午";
        } else if (hourTime == 12) {
            hour_china = "中午";
        } else if (12 < hourTime && hourTime <= 17) {
            hour_china = "下午";
        } else if (18 <= hourTime && hourTime <= 23) {
            hour_china = "晚上";
        }

        // 年、月、日、小时、分钟
        int year = calTime.get(Calendar.YEAR);
        // `Calendar.MONTH` is zero-based, so adding 1 gives 1 to 12.
        int month = calTime.get(Calendar.MONTH) + 1;
        int day = calTime.get(Calendar.DAY_OF_MONTH);
        int hour = calTime.get(Calendar.HOUR_OF_DAY);

        // Converts to a 12-hour clock: hour 15 becomes 3; 12 and 0 stay as they are, with the
        // period label telling them apart.
        if (hour > 12) {
            hour = hour - 12;
        }
        int minute = calTime.get(Calendar.MINUTE);
        String minute_china = "";
        // Pads to two digits, e.g. 7 gives "07".
        if (minute < 10) {
            minute_china = "0" + minute;
        } else {
            minute_china = minute + "";
        }
        // Each weekday label ends in a space that separates it from the period label.
        int dayOfWeek = calTime.get(Calendar.DAY_OF_WEEK);
        String week = "";
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                week = "周日 ";
                break;
            case Calendar.MONDAY:
                week = "周一 ";
                break;
            case Calendar.TUESDAY:
                week = "周二 ";
                break;
            case Calendar.WEDNESDAY:
                week = "周三 ";
                break;
            case Calendar.THURSDAY:
                week = "周四 ";
                break;
            case Calendar.FRIDAY:
                week = "周五 ";
                break;
            case Calendar.SATURDAY:
                week = "周六 ";
                break;
        }

        // Checked in this order: same day, yesterday, same week, else month and day only. For
        // example, yesterday at 15:07 gives "昨天 下午3:07", and month 3, day 9 of an earlier week
        // gives "3月9日 " with no time. Because yesterday needs the same year, a message from the
        // last day of the previous year falls to the full-year form.
        if (isSameYear) {
            if (isSameDay) {
                intellTime = hour_china + hour + ":" + minute_china;
            } else if (isYesterday) {
                intellTime = "昨天 " + hour_china + hour + ":" + minute_china;
            } else if (isSameWeek) {
                intellTime = week + hour_china + hour + ":" + minute_china;
            } else {
                intellTime = month + "月" + day + "日 ";
            }
        } else {
            intellTime = year + "年" + month + "月" + day + "日 ";
        }
        return intellTime;
    }
}
