package net.pellato.android.duxue.common.util.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.entity.bean.Contact;

/**
 * Stores a contact in place of the row it replaces: the one with the same app, current user,
 * class, type and contact id. All names do the same.
 */
public class ContactDao {

    private static final String TAG = ContactDao.class.getSimpleName();

    public static synchronized void save(Contact contact) {
        try {
            Dao<Contact, ?> dao = DatabaseHelper.getInstance().getDao(Contact.class);
            DeleteBuilder<Contact, ?> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("app_id", contact.getAppId())
                    .and().eq("current_user_id", contact.getCurrentUserId())
                    .and().eq("class_id", contact.getClassId())
                    .and().eq("type", contact.getType())
                    .and().eq("contact_id", contact.getId());
            deleteBuilder.delete();
            dao.create(contact);
        } catch (SQLException e) {
            LogUtil.logException(TAG, "save", e);
        }
    }

    public static void saveOrUpdate(Contact contact) {
        save(contact);
    }

    public static void saveContact(Contact contact) {
        save(contact);
    }

    public static void createOrUpdate(Contact contact) {
        save(contact);
    }
}
