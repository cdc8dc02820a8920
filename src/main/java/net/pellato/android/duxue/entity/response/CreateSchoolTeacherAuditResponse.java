package net.pellato.android.duxue.entity.response;

import java.io.Serializable;

/**
 * Reports success in "status", like ResultResponse.
 */
public class CreateSchoolTeacherAuditResponse extends ResultResponse implements Serializable {
}
