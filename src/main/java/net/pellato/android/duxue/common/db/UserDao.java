/*
 * Writes a list of chat users into the im_user table through the ORMLite Dao of the shared
 * DatabaseHelper, calling createOrUpdate once per user in list order.
 */
package net.pellato.android.duxue.common.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import net.pellato.android.duxue.common.domain.User;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;

/**
 * The chat SDK's users, in the app database.
 */
public class UserDao {

    private static final String TAG = UserDao.class.getSimpleName();

    public UserDao(Context context) {
    }

    public void saveContactList(List<User> users) {
        try {
            Dao<User, String> dao = DatabaseHelper.getInstance().getDao(User.class);
            for (User user : users) {
                // The user name is the id column, so a user already stored is updated in place
                // instead of being added again.
                dao.createOrUpdate(user);
            }
        } catch (SQLException e) {
            // Errors are only logged, and the caller is not told.
            LogUtil.logException(TAG, "saveContactList", e);
        }
    }
}
