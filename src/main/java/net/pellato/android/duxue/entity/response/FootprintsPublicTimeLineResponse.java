package net.pellato.android.duxue.entity.response;

import java.io.Serializable;

/**
 * A class timeline page, of the same shape as the user timeline ("footpoints").
 */
public class FootprintsPublicTimeLineResponse extends FootprintsUserTimelineResponse implements Serializable {
}
