package net.pellato.android.duxue.entity.response;

import java.io.Serializable;

/**
 * Today's leaves, rows of the class leave list's shape.
 */
public class UsersShowTodayLeavesResponse extends ClassesShowClassLeavesResponse implements Serializable {
    public class Leaves extends Leave {
    }
}
