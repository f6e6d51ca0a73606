/*
 * Keeps two cached lists in one process-wide instance: the phone's contacts and an app-supplied
 * list of users. Contacts come from the database when it has any. Otherwise they are read from the
 * phone's contact provider, cleaned, given a sort letter, sorted and written to the database. The
 * user list is copied in through setFullAddressBook, which must run before getUserById; the other
 * readers return null until it has.
 */
package alnovio.com.alnovio.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import alnovio.com.alnovio.app.EApplication;
import alnovio.com.alnovio.entry.EntrySystemContact;
import alnovio.com.alnovio.entry.model.UserListModel;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.tool.sort.CharacterParser;
import alnovio.com.alnovio.tool.sort.PinyinComparator;

public class AddressBookManager
{
    private static final AddressBookManager instance = new AddressBookManager();
    private static final String[] NeededInfo = new String[]{BaseColumns._ID, CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER};

    /**
     * Null until setFullAddressBook is first called.
     */
    private UserListModel m_data = null;

    /**
     * Null means contacts have not been loaded, which is exactly what isSystemContactSynced
     * reports.
     */
    private List<EntrySystemContact> m_sysContact = null;

    private int m_userID = -1;

    public static AddressBookManager getInstance()
    {
        return instance;
    }

    public boolean isSystemContactSynced()
    {
        return this.m_sysContact != null;
    }

    public void updateSystemContact(Context ctx)
    {
        // getSystemContacts already fills the cache; this assignment sets the cache to null when
        // neither the database nor the phone has any contacts.
        this.m_sysContact = this.getSystemContacts(ctx);
    }

    /**
     * The database is tried first, and the provider is read only when the database is empty. The
     * cached list is cleared and refilled in place, so callers holding an earlier returned
     * reference see the new contents. Returns null when both sources are empty.
     */
    public synchronized List<EntrySystemContact> getSystemContacts(Context ctx)
    {
        List<EntrySystemContact> contact = EApplication.getDbService().getAllContacts();
        if (contact != null && contact.size() > 0)
        {
            if (this.m_sysContact == null)
            {
                this.m_sysContact = new ArrayList<EntrySystemContact>();
            }
            else
            {
                this.m_sysContact.clear();
            }
            this.m_sysContact.addAll(contact);
            return this.m_sysContact;
        }
        else
        {
            contact = this.readSystemContacts(ctx);
            if (contact != null && contact.size() > 0)
            {
                if (this.m_sysContact == null)
                {
                    this.m_sysContact = new ArrayList<EntrySystemContact>();
                }
                else
                {
                    this.m_sysContact.clear();
                }
                this.m_sysContact.addAll(contact);
                return this.m_sysContact;
            }
        }

        return null;
    }

    /**
     * Uses the same lock as getSystemContacts, which calls it. Every kept entry is also passed to
     * insertContacts, so the next getSystemContacts call is served from the database.
     */
    public synchronized List<EntrySystemContact> readSystemContacts(Context ctx)
    {
        Log.i("start read contact:",""+System.currentTimeMillis());
        ArrayList<EntrySystemContact> result = new ArrayList<EntrySystemContact>();
        CharacterParser characterParser = CharacterParser.getInstance();
        PinyinComparator pinyinComparator = new PinyinComparator();
        EntrySystemContact node;
        ContentResolver resolver = ctx.getContentResolver();
        // PROJECTION 预先定义访问联系人的显示名称,联系人手机号码两个常量,
        // 因为获取这两项内容时需要做查询或者解析
        final String[] PHONES_PROJECTION = new String[]{CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER};
        // 联系人的显示名称
        final int PHONES_DISPLAY_NAME_INDEX = 0;
        // 电话号码
        final int PHONES_NUMBER_INDEX = 1;
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,
                null, null, null);
        if (phoneCursor != null)
        {
            while (phoneCursor.moveToNext())
            {
                try
                {
                    // 拿到手机号码
                    String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                    // Rows with no number are skipped.
                    if (TextUtils.isEmpty(phoneNumber)) continue;
                    // 去除空格 - + 等特殊字符

                    phoneNumber = phoneNumber.trim().replace(" ", "").replace("-", "").replace("+", "");
                    if (TextUtils.isDigitsOnly(phoneNumber))
                    {
                        // Keeps only the last 11 digits, so "+86 138-1234-5678" becomes
                        // "8613812345678" and then "13812345678". A shorter cleaned number makes
                        // substring throw, and the catch below drops that row. An empty one does
                        // the same, because isDigitsOnly accepts it.
                        phoneNumber = phoneNumber.substring(phoneNumber.length() - 11,
                                phoneNumber.length());
                        // 拿到联系人名称
                        String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                        if (TextUtils.isEmpty(contactName)) contactName = "未知用户";
                        // A nameless contact still gets a pinyin sort key, computed from the
                        // placeholder name.
                        String pinyin = characterParser.getSelling(contactName);
                        // 创建联系人实例并加入到联系人组
                        String sortString = pinyin.substring(0, 1).toUpperCase();
                        // The key is the first pinyin letter in upper case, and anything outside
                        // A–Z becomes "{". That character's code is higher than every letter from
                        // 'A' to 'Z'.
                        if (sortString.matches("[A-Z]"))
                            sortString = sortString.toUpperCase();
                        else
                            sortString = "{";

                        node = new EntrySystemContact(contactName, phoneNumber, sortString);
                        result.add(node);
                    }
                }
                catch (Exception e)
                {
                    // A failure on one row is logged and reading moves on, so one bad entry does
                    // not end the import.
                    Log.i("alnoVio", e.toString());
                    continue;
                }

            }
            phoneCursor.close();
        }
        // The list is sorted before it is stored and returned.
        Collections.sort(result, pinyinComparator);

        EApplication.getDbService().insertContacts(result);

        Log.i("end read contact:",""+System.currentTimeMillis());
        Log.i("end read contact size =",""+result.size());
        return result;
    }

    public UserModel getUserById(String id)
    {
        // Linear search comparing each user's id with equals; returns null when none matches.
        for (int i = 0; i < m_data.getDataList().size(); i++)
        {
            UserModel model = m_data.getDataList().get(i);
            if (model.getUserId().equals(id))
                return model;
        }

        return null;
    }


    public List<UserModel> getFullAddressBook()
    {
        return m_data == null ? null : m_data.getDataList();
    }

    public void setFullAddressBook(List<UserModel> data)
    {
        // The holder is created even when data is null, and a null list keeps any earlier data. A
        // non-null list is copied, so later changes to the caller's list don't reach the cache.
        if (m_data == null) m_data = new UserListModel();
        if (data != null)
        {
            List<UserModel> list = new ArrayList<>();
            list.addAll(data);
            m_data.setDataList(list);
        }
    }

    /**
     * Returns a new list of users whose star is 1, in address-book order, or null before any
     * address book is set. The context is not used.
     */
    public List<UserModel> getGroupAddressBook(Context ctx)
    {
        if (m_data == null)
            return null;

        List<UserModel> starList = new ArrayList<>();
        for (int i = 0; i < m_data.getDataList().size(); i++)
        {
            UserModel u = m_data.getDataList().get(i);
            if (u.getStar() == 1)
                starList.add(u);
        }
        return starList;
    }
}
