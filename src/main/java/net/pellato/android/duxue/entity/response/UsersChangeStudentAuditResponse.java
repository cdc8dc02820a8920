/*
 * Adds no keys, so only InterfaceResponse's error, update_time and is_sync are read.
 */
package net.pellato.android.duxue.entity.response;

import java.io.Serializable;

public class UsersChangeStudentAuditResponse extends InterfaceResponse implements Serializable {
}
