package net.pellato.android.duxue.entity.response;

import java.io.Serializable;

/**
 * Reports success in "status", like ResultResponse.
 */
public class UsersDestroyPhraseResponse extends ResultResponse implements Serializable {
}
