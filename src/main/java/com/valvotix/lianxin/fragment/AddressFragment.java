/*
 * Handles link clicks from a web-based address list page. When the clicked URL contains
 * "/addresslist/contactid/", it takes the numeric id after it and looks that id up in the contact
 * map parsed from FileBase.getContacts(). If the id is not there, it searches the per-group
 * contact maps instead. It then opens ContactChatActivity with the contact from
 * FileBase.getContact() and the contact it found. The JSON is parsed fresh on each click. Any
 * missing piece ends the method silently.
 */
package com.valvotix.lianxin.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valvotix.lianxin.activity.chat.ContactChatActivity;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.myInterface.WebviewInterface;

import java.util.Map;

@SuppressLint("ValidFragment")
public class AddressFragment extends WebViewBaseFragment implements WebviewInterface {
    @SuppressLint("ValidFragment")
    public AddressFragment(String url) { super(url); }
    /**switchView
     * 实现WebviewInterface的接口
     * 通讯录页面点击联系人链接时，找到对应联系人并打开聊天页面
     * */
    @Override
    public void switchView(WebView view,String url)
    {
        if(TextUtils.isEmpty(url))
        {
            return;
        }
        try {
            if(url.contains("/addresslist/contactid/"))
            {
                // The id is everything after the first "contactid/", so
                // ".../addresslist/contactid/42" gives 42; a trailing slash or query string makes
                // parseInt throw, which is caught below.
                int receiveId=Integer.parseInt(url.split("contactid/")[1]);
                Map<Integer,Contact> contactMap= FileBase.contactsFromJsonString(FileBase.getContacts());
                // An empty or missing top-level map stops here, so the group search is reached
                // only when that map exists but lacks the id.
                if(contactMap==null||contactMap.size()==0)
                {
                    return;
                }
                Contact receiveContact=contactMap.get(receiveId);
                if(receiveContact==null)
                {
                    // Fallback search: walks every group's contact map in key order and stops at
                    // the first group that holds the id.
                    Map<Integer,Map<Integer,Contact>> group_contacts=FileBase.groupContactsFromJsonString(FileBase.getGroupContacts());
                    if(group_contacts==null)
                    {
                        return;
                    }
                    for(Integer key:group_contacts.keySet())
                    {
                        Map<Integer,Contact> contacts=group_contacts.get(key);
                        if(contacts==null||contacts.size()==0)
                        {
                            continue;
                        }
                        receiveContact=contacts.get(receiveId);
                        if(receiveContact!=null)
                        {
                            break;
                        }
                    }
                    if(receiveContact==null)
                    {
                        return;
                    }
                }
                // Both contacts are stored as Serializable extras, under "contact" and
                // "receiveContact"; if this one is missing, no chat opens.
                Contact contact = FileBase.fromJsonString(FileBase.getContact(), Contact.class);
                if(contact==null)
                {
                    return;
                }
                Intent intent = new Intent(getContext(), ContactChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("contact", contact);
                bundle.putSerializable("receiveContact", receiveContact);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }catch (Exception e)
        {
            // Any exception, such as a non-numeric id, is only printed, and the click then does
            // nothing.
            e.printStackTrace();
        }
    }
}
