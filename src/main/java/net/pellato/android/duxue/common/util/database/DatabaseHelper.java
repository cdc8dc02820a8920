package net.pellato.android.duxue.common.util.database;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renvenia.application.MyApplication;

import java.sql.SQLException;

import net.pellato.android.duxue.common.domain.User;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.Notification;

/**
 * The app's local database: contacts, chat messages, notifications, footprints and the chat
 * SDK's users, one table each.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "duxue.db";

    private static final int DATABASE_VERSION = 1;

    private static final Class<?>[] TABLES = {Contact.class, ChatMessage.class, Notification.class, Footprint.class, User.class};

    private static DatabaseHelper instance;

    private DatabaseHelper() {
        super(MyApplication.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    public static DatabaseHelper getHelper() {
        return getInstance();
    }

    /**
     * Callers use the DAO without catching SQLException and with the id type each of them
     * declares, so it is handed out raw and a failure to build it is a runtime error.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public Dao getDao(Class clazz) {
        try {
            return super.getDao(clazz);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The tables only hold copies of server data, so a new version starts them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        onCreate(database, connectionSource);
    }
}
