package net.pellato.android.duxue.entity.response;

import java.io.Serializable;

/**
 * Readers of a class message, listed like the members of an activity ("classMessageUser").
 */
public class ClassesShowClassMessageUserListResponse extends ClassesShowClassActivityUserListResponse implements Serializable {
}
