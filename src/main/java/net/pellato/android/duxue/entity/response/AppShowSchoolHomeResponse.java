package net.pellato.android.duxue.entity.response;

import java.io.Serializable;

/**
 * A school's home page: categories under "categorys", of the same shape as the app home's.
 */
public class AppShowSchoolHomeResponse extends AppShowAppHomeResponse implements Serializable {
}
