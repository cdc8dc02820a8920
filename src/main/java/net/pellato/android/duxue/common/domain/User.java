/*
 * ORMLite row of the im_user table, holding a chat user's name, nickname and header, which are
 * filled in through setters.
 */
package net.pellato.android.duxue.common.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chat SDK user, known by user name.
 */
@DatabaseTable(tableName = "im_user")
public class User {

    /**
     * The user name is the primary key, so two users with the same name share one row.
     */
    @DatabaseField(columnName = "username", id = true)
    private String username;

    @DatabaseField(columnName = "nick")
    private String nick;

    @DatabaseField(columnName = "header")
    private String header;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
