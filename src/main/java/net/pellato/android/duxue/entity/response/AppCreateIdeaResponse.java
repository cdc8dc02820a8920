/*
 * Adds no fields to InterfaceResponse and only marks the type Serializable.
 */
package net.pellato.android.duxue.entity.response;

import java.io.Serializable;

public class AppCreateIdeaResponse extends InterfaceResponse implements Serializable {
}
