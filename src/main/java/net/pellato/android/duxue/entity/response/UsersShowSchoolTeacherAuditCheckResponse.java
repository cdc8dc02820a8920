package net.pellato.android.duxue.entity.response;

import java.io.Serializable;

/**
 * Teachers waiting to join a class, as SchoolTeacherAudit rows like the audit log's.
 */
public class UsersShowSchoolTeacherAuditCheckResponse extends UsersShowSchoolTeacherAuditLogResponse implements Serializable {
}
