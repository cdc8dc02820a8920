package net.pellato.android.duxue.entity.response;

import java.io.Serializable;

/**
 * A channel list: categories under "categorys", of the same shape as the home categories.
 */
public class ShowCategorysResponse extends AppShowAppHomeResponse implements Serializable {
}
