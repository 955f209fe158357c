/*
 * Binds one conversation row per CdMsg in msgs. A message with group 1 is matched to a group
 * through receive_id; any other message is matched to whichever party is not the local contact.
 * The row then shows the name, a two-character label, a content preview, the time and an unread
 * count read from the badge JSON in FileBase. Name lookups fall back through contacts, group
 * member maps and iconMap. A tap passes the contact or group that was found, plus the message, to
 * the click listener.
 */
package com.valvotix.lianxin.common.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvotix.lianxin.R;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.Group;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.myInterface.OnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 会话列表适配器：每个会话（联系人或群组）一行，显示对方名称、最后一条消息、时间和未读数
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {

    private Context context;
    private int resourceId;
    /**
     * Raw list; every element is cast to CdMsg when bound.
     */
    private List msgs;
    /**
     * The local account's own contact: a message whose send_id equals its id was sent from this
     * side.
     */
    private Contact contact;
    private Map<Integer, Contact> contacts;
    private Map<Integer, Group> groups;
    private Map<Integer, Map<Integer, Contact>> group_contacts;
    private OnItemClickListener onItemClickListener;
    /**
     * Replaceable through setIconMap; it is the last place findContact looks.
     */
    private Map<Integer, Map<Integer, Contact>> iconMap;

    public MessageAdapter(Context context, int resourceId, List msgs, Contact contact,
                          Map<Integer, Contact> contacts, Map<Integer, Group> groups,
                          Map<Integer, Map<Integer, Contact>> group_contacts,
                          OnItemClickListener onItemClickListener,
                          Map<Integer, Map<Integer, Contact>> iconMap) {
        this.context = context;
        this.resourceId = resourceId;
        this.msgs = msgs;
        this.contact = contact;
        this.contacts = contacts;
        this.groups = groups;
        this.group_contacts = group_contacts;
        this.onItemClickListener = onItemClickListener;
        this.iconMap = iconMap;
    }

    @Override
    public @NonNull
    MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // False attaches the row to the RecyclerView later, while still using the parent's layout
        // params.
        View view = LayoutInflater.from(context).inflate(resourceId, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final CdMsg msg = (CdMsg) msgs.get(position);
        // A null entry leaves the recycled holder showing whatever it was last bound to.
        if (msg == null) return;
        Contact c = null;
        Group g = null;
        String name = null;
        int count;
        if (msg.getGroup() == 1) {
            // 群消息的receive_id即群id
            if (groups != null) g = groups.get(msg.getReceive_id());
            if (g != null) name = g.getName();
            count = getCount(FileBase.getGroupMsgBadge(), msg.getReceive_id());
        } else {
            // Picks the other party. With own id 5, a message 5→9 and a message 9→5 both resolve
            // to 9.
            int id = msg.getSend_id() == contact.getId() ? msg.getReceive_id() : msg.getSend_id();
            c = findContact(id);
            // A nickname that is blank or only whitespace falls back to the contact's real name.
            if (c != null) name = isEmpty(c.getNickname()) ? c.getName() : c.getNickname();
            // One-to-one counts are keyed by the other party's id, and group counts by the group
            // id, in two separate badge maps.
            count = getCount(FileBase.getMsgBadge(), id);
        }
        if (isEmpty(name)) name = "暂无";
        holder.tv_name.setText(name);
        // The avatar label is the first two characters, for example "张三丰" becomes "张三"; shorter
        // names are shown whole.
        holder.tv_left_shortname.setText(name.length() > 2 ? name.substring(0, 2) : name);
        holder.tv_left_content.setText(getContent(msg));
        // A new formatter is made on each bind, showing month-day hour:minute in the device
        // locale.
        holder.tv_time.setText(msg.getTime() == null ? "" : new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(msg.getTime()));
        holder.tv_badge.setText(String.valueOf(count));
        // A zero count hides the badge entirely instead of showing 0.
        holder.tv_badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // The lambda needs final copies. For a group row clickContact is null, for a contact row
        // clickGroup is null, and either may be null when the lookup found nothing.
        final Contact clickContact = c;
        final Group clickGroup = g;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, clickContact, clickGroup, msg, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than throwing.
        return msgs == null ? 0 : msgs.size();
    }

    /**
     * Returns the live list that is bound, not a copy.
     */
    public List getData() {
        return msgs;
    }

    /**
     * Only stores the map; rows already bound keep their names until they are bound again.
     */
    public void setIconMap(Map<Integer, Map<Integer, Contact>> iconMap) {
        this.iconMap = iconMap;
    }

    /**
     * 先查联系人，再查各群成员和已缓存的群成员头像表
     */
    private Contact findContact(int id) {
        // Direct contacts win over group members, and group members win over iconMap.
        Contact c = contacts == null ? null : contacts.get(id);
        if (c == null) c = findIn(group_contacts, id);
        if (c == null) c = findIn(iconMap, id);
        return c;
    }

    /**
     * Returns the first inner map holding id, following the outer map's iteration order; null
     * inner maps are skipped.
     */
    private static Contact findIn(Map<Integer, Map<Integer, Contact>> maps, int id) {
        if (maps == null) return null;
        for (Map<Integer, Contact> map : maps.values()) {
            if (map != null && map.get(id) != null) return map.get(id);
        }
        return null;
    }

    /**
     * Parses the whole badge JSON again for every row bound. Empty or undecodable JSON gives 0.
     */
    private static int getCount(String badgeJson, int id) {
        if (isEmpty(badgeJson)) return 0;
        Map<Integer, Integer> map = FileBase.badgeFromJsonString(badgeJson);
        Integer count = map == null ? null : map.get(id);
        return count == null ? 0 : count;
    }

    /**
     * 附件消息显示类型文字：语音(.wav)、视频(.mp4)或图片
     */
    private static String getContent(CdMsg msg) {
        String content = msg.getContent() == null ? "" : msg.getContent();
        // Text messages are shown as they are; only attachment 1 is replaced by a type label.
        if (msg.getAttachment() != 1) return content;
        // The checks run in this order. The .wav check ignores case, the .mp4 check is
        // case-sensitive and matches anywhere in the string, and the image check goes by
        // FileBase's extension list.
        if (content.toLowerCase().endsWith(".wav")) return "[语音]";
        if (content.contains(".mp4")) return "[视频]";
        if (FileBase.isImage(content)) return "[图片]";
        return content;
    }

    private static boolean isEmpty(String s) {
        // Whitespace-only strings count as empty.
        return s == null || "".equals(s.trim());
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_left_content, tv_time, tv_badge, tv_left_shortname;

        MyViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_left_content = view.findViewById(R.id.tv_left_content);
            tv_time = view.findViewById(R.id.tv_time);
            tv_badge = view.findViewById(R.id.tv_badge);
            tv_left_shortname = view.findViewById(R.id.tv_left_shortname);
        }
    }
}
